/*
 * Builds one parameter object for a chosen detector kind and exposes it through typed fields that
 * may point at the same instance. The constructor's type picks the concrete object. baseParams
 * points at it for every known type, and for the video type faceParams points at the same
 * VideoFrame. Each setter writes straight to one field, so each group needs a matching type: face
 * setters need video, face or basic; video setters need video; setReset and setSegmentDebugOn need
 * segment; setBodyLandDebugOn needs body. Any other pairing throws NullPointerException.
 */
package com.core.glcore.cv;

import unnamed.BaseParams;
import unnamed.FaceInfo;
import unnamed.WarpLevelGroup;
import unnamed.BodyLandmarkParams;
import unnamed.SegmentationParams;
import unnamed.VideoFrame;

public class MMParamsInfo {
    /**
     * Type codes accepted by the constructor; each selects one branch in the constructor and in
     * getParams.
     */
    public static final int VIDEO_PARAMS_TYPE = 1;
    public static final int FACE_PARAMS_TYPE = 2;
    public static final int BASIC_PARAMS_TYPE = 3;
    public static final int SEGMENT_PARAMS_TYPE = 4;
    public static final int BODY_PARAMS_TYPE = 5;

    /**
     * Common view of whichever concrete object was built; the rotate, restore and flip setters
     * write here.
     */
    BaseParams baseParams = null;

    VideoFrame videoParams = null;
    FaceInfo faceParams = null;
    SegmentationParams segmentationParams = null;
    BodyLandmarkParams bodyLandmarkParams = null;

    /**
     * Kept as given, even for an unknown type, so getParams falls to its default and returns null.
     */
    int paramType = VIDEO_PARAMS_TYPE;

    /**
     * Equivalent to MMParamsInfo(VIDEO_PARAMS_TYPE).
     */
    public MMParamsInfo(){
        videoParams = new VideoFrame();
        // One VideoFrame backs three fields, so base, face and video setters all modify the same
        // object.
        baseParams = videoParams;
        faceParams = videoParams;
        paramType = VIDEO_PARAMS_TYPE;
    }

    public MMParamsInfo(int type){
        paramType = type;
        switch (type){
            case VIDEO_PARAMS_TYPE:
                videoParams = new VideoFrame();
                baseParams = videoParams;
                faceParams = videoParams;
                break;
            case FACE_PARAMS_TYPE:
                faceParams = new FaceInfo();
                baseParams = faceParams;
                break;
            // Builds a FaceInfo exactly as FACE_PARAMS_TYPE does; getParams returns that same
            // object through baseParams.
            case BASIC_PARAMS_TYPE:
                faceParams = new FaceInfo();
                baseParams = faceParams;
                break;
            case SEGMENT_PARAMS_TYPE:
                segmentationParams = new SegmentationParams();
                baseParams = segmentationParams;
                break;
            case BODY_PARAMS_TYPE:
                bodyLandmarkParams = new BodyLandmarkParams();
                baseParams = bodyLandmarkParams;
                break;
            // An unknown type such as 0 or 6 leaves every field null, so every setter throws
            // NullPointerException.
            default:
                break;
        }
    }

    /**
     * For each known type this returns the same object as getBaseParams. The typed getters, such
     * as getVideoParams, return null for other types.
     */
    public BaseParams getParams(){
        switch (paramType){
            case VIDEO_PARAMS_TYPE:
                return videoParams;
            case FACE_PARAMS_TYPE:
                return faceParams;
            case BASIC_PARAMS_TYPE:
                return baseParams;
            case SEGMENT_PARAMS_TYPE:
                return segmentationParams;
            case BODY_PARAMS_TYPE:
                return bodyLandmarkParams;
            default:
                return null;
        }
    }

    public BaseParams getBaseParams(){
        return baseParams;
    }

    public VideoFrame getVideoParams(){
        return videoParams;
    }

    public FaceInfo getFaceParams(){
        return faceParams;
    }

    public BodyLandmarkParams getBodyLandmarkParams(){
        return bodyLandmarkParams;
    }

    /**
     * Needs a type that assigned baseParams: video, face, basic, segment or body.
     */
    public void setRotateDegree(int degrees){
        baseParams.rotateDegree = degrees;
    }

    /**
     * Like setRotateDegree, this writes into the shared base object, so for the video type the
     * value is also visible through getVideoParams.
     */
    public void setRestoreDegree(int degrees){
        baseParams.restoreDegree = degrees;
    }

    public void setFlipedShow(boolean flip){
        baseParams.flipedShow = flip;
    }

    /**
     * This and the face setters through setDebugOutput write into faceParams, which is null for
     * the segment and body types.
     */
    public void setMaxFaces(int maxFaces){
        faceParams.maxFaces = maxFaces;
    }

    public void setKeypoints_stable_coef(float keypoints_stable_coef){
        faceParams.keypointsStableCoef = keypoints_stable_coef;
    }

    public void setPose_estimation_type(int pose_estimation_type){
        faceParams.poseEstimationType = pose_estimation_type;
    }

    public void setPose_stable_coef(float pose_stable_coef){
        faceParams.poseStableCoef = pose_stable_coef;
    }

    public void setDetect_single_frame(boolean detect_single_frame){
        faceParams.detectSingleFrame = detect_single_frame;
    }

    public void setImage_quality_controller(boolean image_quality_controller){
        faceParams.imageQualityController = image_quality_controller;
    }

    public void setUse_npd(boolean use_npd ){
        faceParams.useNpd = use_npd;
    }

    public void setNpdAccelerate(boolean npdAccelerate) {
        faceParams.npdAccelerate = npdAccelerate;
    }

    public void setAsynchronousFaceDetect(boolean asynchronousFaceDetect){
        faceParams.asynchronousFaceDetect = asynchronousFaceDetect;
    }

    public void setSupperStableMode(boolean supperStableMode) {
        faceParams.supperStableMode = supperStableMode;
    }


    public void setFov(double prov){
        faceParams.fov = prov;
    }

    public void setzFar(double pzFar){
        faceParams.zFar = pzFar;
    }

    public void setzNear(double pzNear){
        faceParams.zNear = pzNear;
    }

    public void setSaveFeatures(boolean psaveFeatures){
        faceParams.saveFeatures = psaveFeatures;
    }

    public void setAsynchronousSaveFeatures(boolean pasynchronousSaveFeatures){
        faceParams.asynchronousSaveFeatures = pasynchronousSaveFeatures;
    }

    public void setFaceDetectDebugOn(boolean pfaceDetectDebugOn){
        faceParams.faceDetectDebugOn = pfaceDetectDebugOn;
    }

    public void setDebugOutput(String pdebugOutput){
        faceParams.debugOutput = pdebugOutput;
    }

    /**
     * Video-only setters: for the face or basic types videoParams is null, so these throw
     * NullPointerException.
     */
    public void setExpressionSwitch(boolean pswitch){
        videoParams.expressionSwitch = pswitch;
    }

    public void setEyeClassifySwitch(boolean pswitch){
        videoParams.eyeClassifySwitch = pswitch;
    }

    public void setBeautySwitch(boolean pswitch){
        videoParams.beautySwitch = pswitch;
    }

    public void setWarpType(int ptype){
        videoParams.warpType = ptype;
    }

    public void setMultifacesSwitch(boolean psw){
        videoParams.multifacesSwitch = psw;
    }

    public void setWarpLevel1(float warpLevel1){ videoParams.warpLevel1 = warpLevel1; }

    public void setWarpLevel2(float warpLevel2){ videoParams.warpLevel2 = warpLevel2; }

    public void setWarpLevelGroup(WarpLevelGroup group){ videoParams.warpLevelGroup = group; }

    public void setSkinSwitch(boolean psw){videoParams.skinSwitch = psw;}

    public void setFaceWarpGradualSwitch(boolean psw){videoParams.faceWarpGradualSwitch = psw;}

    /**
     * Needs SEGMENT_PARAMS_TYPE; every other type leaves segmentationParams null.
     */
    public void setReset(boolean reset){ segmentationParams.reset = reset; }

    public void setSegmentDebugOn(boolean bebugOn){ segmentationParams.segmentDebugOn = bebugOn; }

    /**
     * Needs BODY_PARAMS_TYPE; every other type leaves bodyLandmarkParams null.
     */
    public void setBodyLandDebugOn(boolean bebugOn){ bodyLandmarkParams.bodyLandDebugOn = bebugOn; }

}
