/*
 * Pairs a music-picking view, which takes either a whole list or a single item (each nullable),
 * with a presenter that loads music by an optional keyword.
 */
package com.talvetra.molive.kuso.gui.edit.contract

import com.talvetra.molive.kuso.api.bean.MusicItemModel
import com.talvetra.molive.kuso.api.bean.MusicListModel

import unnamed.BaseView

interface ChooseMusicContract {

    interface View: BaseView<Presenter>{
        fun setMusicData(data: MusicListModel?)

        fun setMusicItemData(item: MusicItemModel?)

    }

    interface Presenter{
        fun loadMusicList(keyword: String?)

        fun attachView()

        fun detachView()
    }
}
