/*
 * Fetches the audio effect list from the server for the choose-audio-effect view and hands the
 * result back to it, showing the error message as a toast on failure.
 */
package com.talvetra.molive.kuso.gui.edit.presenter

import com.talvetra.molive.kuso.api.bean.AudioEffectListModel
import com.talvetra.molive.kuso.api.request.GetAudioEffectListRequest
import com.talvetra.molive.kuso.gui.edit.contract.ChooseAudioEffectContract

import unnamed.ApiCallback
import unnamed.ToastUtils

class ChooseAudioEffectPresenter(private val mView: ChooseAudioEffectContract.View) : ChooseAudioEffectContract.Presenter {

    /**
     * Registering with the view at construction means the view holds this presenter from the
     * moment it is built.
     */
    init {
        mView.setPresenter(this)
    }

    override fun loadAudioEffectList() {
        GetAudioEffectListRequest()
                .tryHoldBy(mView)
                .execute(object : ApiCallback<AudioEffectListModel>() {
                    override fun onSuccess(data: AudioEffectListModel?) {
                        mView.setAudioEffectData(data)
                    }

                    override fun onError(code: Int, message: String?) {
                        super.onError(code, message)
                        ToastUtils.show(message)
                    }
                })
    }
}
