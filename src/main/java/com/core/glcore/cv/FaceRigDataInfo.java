/*
 * Exposes one face-rig result's return state, scores, feature bytes and mean state. info starts as
 * an empty FaceResult, so the getters work before setInfo; setInfo then swaps in the caller's
 * object by reference.
 */
package com.core.glcore.cv;

import unnamed.FaceResult;

public class FaceRigDataInfo {
    public FaceResult info = new FaceResult();

    public void setInfo(FaceResult info){
        this.info = info;
    }

    public int getRetState(){
        return info.retState;
    }

    public float[] getFacerigScores(){
        return info.facerigScores;
    }

    public byte[] getFacerigFeature(){
        return info.facerigFeature;
    }

    public int getMeanState(){
        return info.meanState;
    }
}
