/*
 * Copies a list of tracked faces into native code once per call. Each face is built by chaining
 * native setters: the first returns a handle, and each later setter takes the current handle and
 * returns the one to use next. The last handle of each face goes into the array passed to
 * nativeSetFaces. Optional fields are sent only when present and long enough. A mouth open or
 * closed expression is worked out from the 68-point landmarks with a static hysteresis state
 * before it is sent.
 */
package com.dorviria.xeengine.xnative;

import com.dorviria.xeengine.bean.XEFaceInfo;

import java.util.List;

public class XEFace {
    /**
     * landmarks68 holds 68 x values followed by 68 y values, so the y value of point i is at index
     * i + 68.
     */
    private static final int POINTS_LENGTH = 68;
    private static final int STATE_CLOSE = 2;
    private static final int STATE_OPEN = 1;
    /**
     * Not assigned, so it is 0. The distance between this point and INDEX_FACE_RIGHT is used as
     * the face width.
     */
    private static int INDEX_FACE_LEFT;
    private static int INDEX_FACE_RIGHT = 16;
    //上下嘴角点
    private static int INDEX_MOUSE_DOWN = 66;          // Lower lip, middle point.
    private static int INDEX_MOUSE_UP = 62;         // Upper lip, middle point.
    /**
     * Static, so the open or closed state carries over between faces in one list and between
     * calls.
     */
    private static int mouseOpenState = STATE_CLOSE;

    public static void setFaceInfo(List<XEFaceInfo> infos) {
        // A null or empty list clears the native faces by passing null.
        if (null == infos || infos.isEmpty()) {
            nativeSetFaces(null);
            return;
        }
        final int L = infos.size();
        long[] pres = new long[L];
        for (int i = 0; i < L; i++) {
            XEFaceInfo info = infos.get(i);
            long nativePre = 0;
            int proxy = infos.get(i).meType;
            // The type call starts the chain; every later setter returns the handle the next one
            // must receive.
            nativePre = nativeSetType(proxy);
            nativePre = nativeSetTrackId(nativePre, info.trackId);
            nativePre = nativeSetEuler(nativePre, info.pitch, info.yaw, info.roll);
            float[] bounds = info.faceBounds;
            // Bounds need four values, the 3x3 matrices nine, the 4x4 matrices sixteen and the
            // facerig states thirty-six; shorter arrays are skipped.
            if (null != bounds && bounds.length >= 4) {
                nativePre = nativeBounds(nativePre, bounds[0], bounds[1], bounds[2], bounds[3]);
            }
            if (null != info.landmarks96 && info.landmarks96.length > 0) {
                nativePre = nativeLandMarks(nativePre, info.landmarks96);
            }
            // The expression is recomputed on every call and also written back into the caller's
            // XEFaceInfo.
            info.expression = updateMouseState(info.landmarks68);
            nativePre = nativEexpression(nativePre,info.expression);
            if (null != info.cameraMatrix && info.cameraMatrix.length >= 9) {
                nativePre = nativeCameraMatrix(nativePre, info.cameraMatrix);
            }
            if(null != info.rotationMatrix && info.rotationMatrix.length >= 9){
                nativePre = nativeRotationMatrix(nativePre,info.rotationMatrix);
            }
            // Only a null check guards this read, and three elements are read.
            if(null!= info.rotationVector){
                nativePre = nativeRotationVector(nativePre,info.rotationVector[0],info.rotationVector[1],info.rotationVector[2]);
            }
            if(null != info.translationVector){
                nativePre = nativeTranslationVector(nativePre,info.translationVector[0],info.translationVector[1],info.translationVector[2]);
            }
            if(null != info.projectionMatrix && info.projectionMatrix.length >= 16){
                nativePre = nativeProjectionMatrix(nativePre,info.projectionMatrix);
            }
            if(null != info.modelViewMatrix && info.modelViewMatrix.length >= 16){
                nativePre = nativeModelViewMatrix(nativePre,info.modelViewMatrix);
            }
            if(null != info.facerigStates && info.facerigStates.length >= 36) {
                nativePre = nativeFacerigStates(nativePre,info.facerigStates);
            }
            pres[i] = nativePre;
        }

        nativeSetFaces(pres);
    }
    //计算嘴型检测
    private static int updateMouseState(float[] landmarks) {
        // Without landmarks the previous state is returned unchanged. Otherwise two thresholds
        // make a hysteresis: with a face width of 140, the mouth opens when the lip gap is over 14
        // (width/10) and closes only when it falls under 10 (width/14). A gap of 12 keeps the
        // current state when the mouth is open and reads as closed when it is closed.
        if (null == landmarks) {
            return mouseOpenState;
        }
        float faceLeftX = landmarks[INDEX_FACE_LEFT];
        float faceLeftY = landmarks[INDEX_FACE_LEFT + POINTS_LENGTH];
        float faceRightX = landmarks[INDEX_FACE_RIGHT];
        float faceRightY = landmarks[INDEX_FACE_RIGHT + POINTS_LENGTH];
        float mouseDownX = landmarks[INDEX_MOUSE_DOWN];
        float mouseDownY = landmarks[INDEX_MOUSE_DOWN + POINTS_LENGTH];
        float mouseUpX = landmarks[INDEX_MOUSE_UP];
        float mouseUpY = landmarks[INDEX_MOUSE_UP + POINTS_LENGTH];

        float faceWidth = (float) Math.hypot(faceLeftX - faceRightX, faceLeftY - faceRightY);
        float mouseDis = (float) Math.hypot(mouseUpX - mouseDownX, mouseUpY - mouseDownY);
        if (mouseOpenState == STATE_OPEN) {
            if (mouseDis < (faceWidth * 1.0f / 14.0)) {
                mouseOpenState = STATE_CLOSE;
            }
        } else {
            if (mouseDis > (faceWidth * 1f / 10)) {
                mouseOpenState = STATE_OPEN;
            } else {
                mouseOpenState = STATE_CLOSE;
            }
        }
        return mouseOpenState;
    }

    private static native void nativeSetFaces(long[] faces);

    private static native long nativeSetType(int type);

    private static native long nativeBounds(long nativePre, float Left, float Top, float Right, float Bottom);

    private static native long nativeSetEuler(long nativePre, float Pitch, float Yaw, float Roll);

    private static native long nativeLandMarks(long nativePre, float[] LandMarks);

    private static native long nativeSetTrackId(long nativePre, int TrackId);

    private static native long nativeCameraMatrix(long nativePre, float[] CameraMatrix);

    private static native long nativEexpression(long nativePre,int expression);

    private static native long nativeRotationMatrix(long nativePre, float[] rotation);

    private static native long nativeRotationVector(long nativePre, float x, float y, float z);

    private static native long nativeTranslationVector(long nativePre, float x, float y, float z);

    private static native long nativeProjectionMatrix(long nativePre, float[] matrix);

    private static native long nativeModelViewMatrix(long nativePre, float[] matrix);

    private static native long nativeFacerigStates(long nativePre, float[] states);
}
