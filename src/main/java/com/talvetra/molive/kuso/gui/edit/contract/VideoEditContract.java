/*
 * Pairs a presenter with a view. The view attaches and detaches the presenter and asks it for a
 * feed's original data. The presenter hands that data back, and can pause the video or close the
 * activity.
 */
package com.talvetra.molive.kuso.gui.edit.contract;

import com.talvetra.molive.kuso.api.bean.OriginalData;

import unnamed.BaseView;

public interface VideoEditContract {

    interface Presenter {

        void attachView();

        void detachView();

        void getOriginal(String feedId);
    }

    interface View extends BaseView<VideoEditContract.Presenter> {

        void setOriginalData(OriginalData data);

        void pauseVideo();

        void finishActivity();
    }
}
