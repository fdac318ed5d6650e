// Stand-in for the 3D engine's face data holder (the fields the engine bridge reads).
package com.dorviria.xeengine.bean;

public class XEFaceInfo {
    public int meType;
    public int trackId;
    public float pitch, yaw, roll;
    public float[] faceBounds;
    public float[] landmarks96;
    public float[] landmarks68;
    public int expression;
    public float[] cameraMatrix;
    public float[] rotationMatrix;
    public float[] rotationVector;
    public float[] translationVector;
    public float[] projectionMatrix;
    public float[] modelViewMatrix;
    public float[] facerigStates;
}
