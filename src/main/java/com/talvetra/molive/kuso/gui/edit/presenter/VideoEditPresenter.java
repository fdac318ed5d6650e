/*
 * Presenter for the video edit screen. It hands itself to the view on construction and fetches
 * original data for a media id. On success it passes the data to the view, and on failure it shows
 * the error message as a toast. While attached, two event subscribers forward pause and finish
 * events to the view, so attachView and detachView must be called in pairs.
 */
package com.talvetra.molive.kuso.gui.edit.presenter;

import com.talvetra.molive.kuso.api.bean.OriginalData;
import com.talvetra.molive.kuso.api.request.GetOriginalRequest;
import com.talvetra.molive.kuso.foundation.eventcenter.event.VideoEditActivityFinishEvent;
import com.talvetra.molive.kuso.foundation.eventcenter.event.VideoPauseEvent;
import com.talvetra.molive.kuso.foundation.eventcenter.eventsubscriber.MainThreadSubscriber;
import com.talvetra.molive.kuso.gui.edit.contract.VideoEditContract;

import unnamed.ApiCallback;
import unnamed.ToastUtils;

public class VideoEditPresenter implements VideoEditContract.Presenter {

    /**
     * Set once in the constructor and shared by both subscribers and the request callback.
     */
    private VideoEditContract.View view;

    // Public named classes: EventBus's reflective call refuses a package-private anonymous one.
    MainThreadSubscriber<VideoPauseEvent> videoPauseSubscriber = new VideoPauseSubscriber();

    /**
     * An inner class, so it can reach the presenter's view.
     */
    public class VideoPauseSubscriber extends MainThreadSubscriber<VideoPauseEvent> {
        @Override
        public void onEventMainThread(VideoPauseEvent videoPauseEvent) {
            view.pauseVideo();
        }
    }

    MainThreadSubscriber<VideoEditActivityFinishEvent> videoEditActivityFinishSubscriber = new VideoEditActivityFinishSubscriber();

    public class VideoEditActivityFinishSubscriber extends MainThreadSubscriber<VideoEditActivityFinishEvent> {
        @Override
        public void onEventMainThread(VideoEditActivityFinishEvent videoEditActivityFinishEvent) {
            view.finishActivity();
        }
    }


    /**
     * The view receives this presenter here, before attachView registers any subscriber.
     */
    public VideoEditPresenter(VideoEditContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
    }


    @Override
    public void attachView() {
        // Without registration, pause and finish events never reach the view.
        videoPauseSubscriber.register();
        videoEditActivityFinishSubscriber.register();
    }

    @Override
    public void detachView() {
        // Mirrors attachView, so events stop reaching the view once it detaches.
        videoPauseSubscriber.unregister();
        videoEditActivityFinishSubscriber.unregister();
    }

    @Override
    public void getOriginal(String mediaId) {
        // The request is tied to the view through tryHoldBy before it runs.
        new GetOriginalRequest(mediaId).tryHoldBy(view).execute(new ApiCallback<OriginalData>() {
            @Override
            public void onSuccess(OriginalData originalData) {
                // The base handling runs first, then the view receives the data.
                super.onSuccess(originalData);
                view.setOriginalData(originalData);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // On failure the view state is left untouched, and only the message is shown.
                super.onError(errorCode, errorMsg);
                ToastUtils.show(errorMsg);
            }
        });
    }
}
