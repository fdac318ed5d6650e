/*
 * Collects one camera frame's metadata and the per-face results held in a VideoFrameInfo.
 * adjustMMCVInfo then turns the faces array into FaceAttributeInfo wrappers plus per-face arrays
 * of rects, model-view matrices and OpenGL projection matrices. The face, rect and matrix getters
 * show the state left by the last adjustMMCVInfo call, so it must run after videoInfo is filled.
 * Before the first call the rect and matrix getters return null and getFaceAttributeInfo returns
 * null. The warp points are shared with videoInfo: the setters write both copies, and
 * adjustMMCVInfo copies videoInfo's values back.
 */
package com.core.glcore.cv;

import com.core.glcore.util.BodyLandData;

import java.util.ArrayList;
import java.util.List;

import unnamed.VideoFrameInfo;

public class MMCVInfo {
    public boolean isFrontCamera;
    public int cameraDegree;
    public int restoreDegree;
    public int width;
    public int height;
    public byte[] frameData;
    public BodyLandData bodyLandData;
    public FaceRigDataInfo singleFaceRigInfo;

    public float[] srcWarpPoints;
    public float[] dstWarpPoints;

    /**
     * Rebuilt from scratch by each adjustMMCVInfo call; position i matches videoInfo.faces[i].
     */
    private List<FaceAttributeInfo> faceAttributeInfoList;
    public VideoFrameInfo videoInfo;
    /**
     * Each row ends up as the face's own array reference, not a copy, so it changes if the face
     * record changes.
     */
    float[][] faceRects;
    float[][] faceModeViewMatrix;
    float[][] faceProjectionMatrixForOpengl;

    public MMCVInfo(){
    	isFrontCamera = false;
        cameraDegree = 0;
        restoreDegree = 0;
        width = 0;
        height = 0;
        faceAttributeInfoList = new ArrayList<>();
        videoInfo = new VideoFrameInfo();
    }
    
    public void setVideoInfo(VideoFrameInfo videoInfo){
        this.videoInfo = videoInfo;
    }

    public FaceRigDataInfo getSingleFaceRigInfo(){
        return singleFaceRigInfo;
    }

    public void setSingleFaceRigInfo(FaceRigDataInfo singleFaceRigInfo){
        this.singleFaceRigInfo = singleFaceRigInfo;
    }

    public BodyLandData getBodyLandData(){
        return bodyLandData;
    }

    public void setBodyLandData(BodyLandData bodyLandData){
        this.bodyLandData = bodyLandData;
    }

    public void setFrontCamera(boolean isFrontCamera) {
        this.isFrontCamera = isFrontCamera;
    }
    
    public void setCameraDegree(int cameraDegree){
        this.cameraDegree = cameraDegree;
    }
    
    public void setRestoreDegree(int degrees){
    	restoreDegree = degrees;
    }
    
    public void setWidth(int width){
        this.width = width;
    }
    
    public void setHeight(int height){
        this.height = height;
    }
    
    public int getWidth(){
    	return width;
    }
    
    public int getHeight(){
    	return height;
    }
    
    public void setFrameData(byte[] frameData){
        this.frameData = frameData;
    }

    public float[] getSrcWarpPoints(){ return srcWarpPoints;}

    /**
     * Writes both copies so videoInfo carries the same array. A later adjustMMCVInfo with faces
     * present reassigns this field from videoInfo.srcWarpPoints.
     */
    public void setSrcWarpPoints(float[] srcWarpPoints){
        this.srcWarpPoints = srcWarpPoints;
        this.videoInfo.srcWarpPoints = srcWarpPoints;
    }

    public float[] getDstWarpPoints(){ return dstWarpPoints;}

    public void setDstWarpPoints(float[] dstWarpPoints){
        this.dstWarpPoints = dstWarpPoints;
        this.videoInfo.dstWarpPoints = dstWarpPoints;
    }

    /**
     * Reads videoInfo directly, so the count is current even before adjustMMCVInfo; a null faces
     * array gives 0.
     */
    public int getMaxFaceCnt(){
        int cnt = 0;
        if(videoInfo.faces != null){
            cnt = videoInfo.faces.length;
        }
        return cnt;
    }

    public VideoFrameInfo getVideoInfo(){
        return videoInfo;
    }

    /**
     * Same as passing lmdUpdate 0, so the landmarks are never swapped for warped ones.
     */
    public void adjustMMCVInfo(){
        adjustMMCVInfo(0);
    }

    /**
     * A nonzero lmdUpdate replaces each face's 68, 96 and 104 landmarks with the attribute
     * record's warped arrays, skipping any that are null. That branch indexes attributes[index]
     * without a null check, so with a nonzero lmdUpdate attributes must have an entry for every
     * face.
     */
    public void adjustMMCVInfo(int lmdUpdate){
        // When faces is null only this list is reset; faceRects, the matrix arrays and the warp
        // points are reassigned only inside the branch below.
        faceAttributeInfoList.clear();
        if(this.videoInfo.faces != null){
            // The fixed inner sizes 4 and 16 are only placeholders: the loop replaces each row
            // with the face's own array reference.
            faceRects = new float[this.videoInfo.faces.length][4];
            faceModeViewMatrix = new float[this.videoInfo.faces.length][16];
            faceProjectionMatrixForOpengl = new float[this.videoInfo.faces.length][16];

            srcWarpPoints = videoInfo.srcWarpPoints;
            dstWarpPoints = videoInfo.dstWarpPoints;

            for(int index = 0; index < this.videoInfo.faces.length; index++){
                FaceAttributeInfo faceAttributeInfo = new FaceAttributeInfo();
                faceAttributeInfo.setInfo(videoInfo.faces[index]);
                // Attributes are attached only if the array is non-null and non-empty. When they
                // are attached, the array must be at least as long as faces, or this index throws.
                if(videoInfo.attributes != null && videoInfo.attributes.length > 0) {
                    faceAttributeInfo.setAttribute(videoInfo.attributes[index]);
                }
                // Since the list was just cleared, add(index, ...) appends in order; for example,
                // two faces give positions 0 and 1.
                faceAttributeInfoList.add(index, faceAttributeInfo);

                faceModeViewMatrix[index] = videoInfo.faces[index].modelviewMatrix;
                faceProjectionMatrixForOpengl[index] = videoInfo.faces[index].projectionMatrixOpengl;
                faceRects[index] = videoInfo.faces[index].faceRect;

                // Must run before the warped swap below so the original points survive. It runs on
                // every call regardless of lmdUpdate.
                videoInfo.faces[index].origLandmarks104 = videoInfo.faces[index].landmarks104;
                if(lmdUpdate != 0){
                    if(videoInfo.attributes[index].warpedLandmarks68 != null){
                        videoInfo.faces[index].landmarks68 = videoInfo.attributes[index].warpedLandmarks68;
                    }
                    if(videoInfo.attributes[index].warpedLandmarks96 != null){
                        videoInfo.faces[index].landmarks96 = videoInfo.attributes[index].warpedLandmarks96;
                    }
                    if(videoInfo.attributes[index].warpedLandmarks104 != null){
                        videoInfo.faces[index].landmarks104 = videoInfo.attributes[index].warpedLandmarks104;
                    }
                }
            }
        }
    }

    /**
     * 获取脸的信息，其中若为空，则表明当前没有脸
     * @param index
     * @return
     */
    public FaceAttributeInfo getFaceAttributeInfo(int index){
        // An index past the end falls back to face 0. For example, with 2 faces, index 5 returns
        // face 0. A negative index is not remapped, and get throws for it.
        int trueIndex = (index >= faceAttributeInfoList.size()) ? 0 : index;
        // An empty list gives null, meaning there is currently no face.
        return faceAttributeInfoList.size() > 0 ? faceAttributeInfoList.get(trueIndex) : null;
    }

    public float[][] getFaceModeViewMatrix(){
        return faceModeViewMatrix;
    }

    public float[][] getFaceProjectionMatrixForOpengl(){
        return faceProjectionMatrixForOpengl;
    }

    public float[][] getFaceRects(){
        return faceRects;
    }
}
