/*
 * Wraps one tracked face's detection record and its attribute record, and reads their fields
 * through on every call. Values and arrays are whatever the wrapped objects hold at that moment,
 * returned by reference without copying. MMCVInfo.adjustMMCVInfo builds one wrapper per face. It
 * always calls setInfo, but calls setAttribute only when the frame carries attribute data.
 */
package com.core.glcore.cv;

import unnamed.FaceAttribute;
import unnamed.FaceTrackInfo;

/**
 * 脸属性封装，其成员都是从FaceTrackInfo和FaceAttribute对象中提取得到。
 */

public class FaceAttributeInfo {

    /**
     * Backs every tracking, geometry and landmark getter; until setInfo is called, those getters
     * throw NullPointerException.
     */
    private FaceTrackInfo info;
    /**
     * Backs the eye, expression, skin and warped landmark getters. It stays null when the frame
     * carried no attributes, and those getters then throw NullPointerException.
     */
    private FaceAttribute attribute;

    public void setInfo(FaceTrackInfo info){
        this.info = info;
    }

    public void setAttribute(FaceAttribute attribute) {
        this.attribute = attribute;
    }

    public int getTrackingId() {
        return info.trackingId;
    }

    public float getFaceProb() {
        return info.faceProb;
    }

    /**
     * Returns the raw int flag as stored, not a boolean.
     */
    public int isGoodQuality() {
        return info.goodQuality;
    }

    public float getOrigFaceRotateDegree2D(){
        return info.origFaceRotateDegree2D;
    }

    public float[] getOrigFaceRect() {
        return info.origFaceRect;
    }

    public float[] getOriglandmarks_68() {
        return info.origLandmarks68;
    }

    public float[] getOriglandmarks_96() {
        return info.origLandmarks96;
    }

    /**
     * adjustMMCVInfo sets this to the detector's landmarks104 array before any warped swap, so it
     * keeps the unwarped points.
     */
    public float[] getOriglandmarks_104() {
        return info.origLandmarks104;
    }

    public float  getFaceRotateDegree_2d(){
        return info.faceRotateDegree2d;
    }

    public float[] getFaceRect() {
        return info.faceRect;
    }

    public float[] getLandmarks68() {
        return info.landmarks68;
    }

    public float[] getLandmarks96() {
        return info.landmarks96;
    }

    /**
     * After adjustMMCVInfo runs with a nonzero lmdUpdate, this can be the attribute record's
     * warped 104-point array instead of the detector's.
     */
    public float[] getLandmarks104() {
        return info.landmarks104;
    }

    public byte[] getFeatures() {
        return info.features;
    }

    public int isFeaturesGoodQuality() {
        return info.featuresGoodQuality;
    }

    public float[] getEulerAngles() {
        return info.eulerAngles;
    }

    public float[] getCameraMatrix(){
        return info.cameraMatrix;
    }

    public float[] getRotationMatrix() {
        return info.rotationMatrix;
    }

    public float[] getRotationVector() {
        return info.rotationVector;
    }

    public float[] getTranslationVector() {
        return info.translationVector;
    }

    public float[] getProjectionMatrix() {
        return info.projectionMatrix;
    }

    public float[] getModelviewMatrix(){
        return info.modelviewMatrix;
    }

    public float[] getProjectionMatrixOpengl() {
        return info.projectionMatrixOpengl;
    }

    public float getLeftEyeCloseProb(){
        return attribute.leftEyeCloseProb;
    }

    public float getRightEyeCloseProb(){
        return attribute.rightEyeCloseProb;
    }

    public int getExpression() {
        return attribute.expression;
    }

    public int[] getSkinThreshold(){ return attribute.skinThreshold; }
    public float[] getWarpedLandmarks68(){ return attribute.warpedLandmarks68; }
    public float[] getWarpedLandmarks96(){ return attribute.warpedLandmarks96; }
    public float[] getWarpedLandmarks104(){ return attribute.warpedLandmarks104; }
}
