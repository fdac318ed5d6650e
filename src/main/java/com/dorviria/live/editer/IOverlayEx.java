/*
 * Reports overlay progress, completion, or an OverlayExType error with a message.
 */
package com.dorviria.live.editer;

public interface IOverlayEx {

    public void onOverlayProgress(int progress);

    public void onOverlayFinish();

    public void onOverlayError(OverlayExType overlayExType, String msg);
}
