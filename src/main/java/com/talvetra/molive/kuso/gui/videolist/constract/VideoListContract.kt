/*
 * MVP contract for a video list screen. View receives loaded lists (feed, opus, topic list),
 * follow results, deleted items, errors and refresh requests. Presenter loads lists by source and
 * sends follow, like, unlike and view-count actions. List data and ids are nullable.
 */
package com.talvetra.molive.kuso.gui.videolist.constract

import com.talvetra.molive.kuso.api.bean.VideoItemModel
import com.talvetra.molive.kuso.api.bean.VideoListModel

import unnamed.BaseView

interface VideoListContract {

    interface View : BaseView<Presenter> {
        fun setFeedData(data: VideoListModel?)

        fun setOpusData(data: VideoListModel?)

        fun setTopicListData(data: VideoListModel?)

        fun netHasChange()

        fun followSuccess(id: String?)

        fun followEvent(eventType: String?, id: Int)

        fun onError()

        fun deleteOpusSuccess(item: VideoItemModel?)

        fun scrollTopAndRefreshEvent()
    }

    interface Presenter {

        /**
         * cursor carries the paging position for the next page; the topic request is the only one
         * that also takes an explicit pageSize.
         */
        fun loadLikeVideoList(userId: String?, cursor: String?)

        fun loadOriginalOpusList(userId: String?, cursor: String?)

        fun loadMyVideoList(userId: String?, cursor: String?)

        fun loadOpusList(cursor: String?)

        fun loadFeedOneVideo(opusId: String?)

        fun loadSearchList(keyword: String?, cursor: String?)

        fun loadTopicListRequest(topicId: String?, cursor: String?, pageSize: Int)

        /**
         * attachView and detachView link the presenter to, and unlink it from, the view that
         * receives its results.
         */
        fun attachView()

        fun detachView()

        fun follow(id: String?)

        fun like(vId: String?)

        fun unLike(vId: String?)

        fun incViewCount(vId: String?)
    }
}
