/*
 * Pairs a view and presenter for audio effect picking: the presenter loads the list, and the view
 * receives a nullable model.
 */
package com.talvetra.molive.kuso.gui.edit.contract

import com.talvetra.molive.kuso.api.bean.AudioEffectListModel

import unnamed.BaseView

interface ChooseAudioEffectContract {

    interface View: BaseView<Presenter>{

        fun setAudioEffectData(data: AudioEffectListModel?)
    }

    interface Presenter {
        fun loadAudioEffectList()
    }
}
