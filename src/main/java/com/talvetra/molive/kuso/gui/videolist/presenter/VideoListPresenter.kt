/*
 * Presenter that connects a video list screen to network requests and app-wide events. The
 * constructor hands itself to the view and builds four main-thread subscribers that forward
 * video-deletion, tab-refresh, follow and network-hint events to view methods; they receive events
 * only after attachView registers them, and detachView unregisters them. Each load method builds a
 * request, ties it to the view with tryHoldBy, executes it, and passes the result to setOpusData,
 * setTopicListData or setFeedData depending on the source. Like, unlike, view-count and follow
 * calls report back only through toasts or followSuccess.
 */
package com.talvetra.molive.kuso.gui.videolist.presenter

import android.text.TextUtils
import com.talvetra.molive.kuso.api.bean.BaseApiBean
import com.talvetra.molive.kuso.api.bean.VideoItemModel
import com.talvetra.molive.kuso.api.bean.VideoListModel
import com.talvetra.molive.kuso.api.request.FollowUserRequest
import com.talvetra.molive.kuso.api.request.GetTopicListRequest
import com.talvetra.molive.kuso.api.request.IncViewCountRequest
import com.talvetra.molive.kuso.api.request.LikeVideoListRequest
import com.talvetra.molive.kuso.api.request.MineVideoListRequest
import com.talvetra.molive.kuso.api.request.OpusGetRequest
import com.talvetra.molive.kuso.api.request.OpusLikeRequest
import com.talvetra.molive.kuso.api.request.OpusListRequest
import com.talvetra.molive.kuso.api.request.OpusUnLikeRequest
import com.talvetra.molive.kuso.api.request.SearchOpusListRequest
import com.talvetra.molive.kuso.foundation.eventcenter.event.OpusDeleteSuccessEvent
import com.talvetra.molive.kuso.foundation.eventcenter.eventsubscriber.MainThreadSubscriber
import com.talvetra.molive.kuso.gui.maintab.event.MainTabRefreshEvent
import com.talvetra.molive.kuso.gui.profile.event.FollowEvent
import com.talvetra.molive.kuso.gui.profile.model.FollowUserModel
import com.talvetra.molive.kuso.gui.videolist.constract.VideoListContract
import com.talvetra.molive.kuso.gui.videolist.event.NetHintEvent
import unnamed.ApiCallback
import unnamed.ToastUtils

/**
 * Apart from the view, the only state is the four subscriber fields, which are created in init and
 * stay the same for the presenter's lifetime.
 */
class VideoListPresenter(private val mView: VideoListContract.View) : VideoListContract.Presenter {
    var opusDeleteSuccessEvent: MainThreadSubscriber<OpusDeleteSuccessEvent>
    var scrollTopAndRefreshEvent: MainThreadSubscriber<MainTabRefreshEvent>
    var followEvent: MainThreadSubscriber<FollowEvent>
    var netChangeEvent: MainThreadSubscriber<NetHintEvent>

    init {
        // The view gets its presenter reference before any subscriber exists, so the view can call
        // back into this presenter as soon as construction starts.
        mView.setPresenter(this)

        opusDeleteSuccessEvent = object : MainThreadSubscriber<OpusDeleteSuccessEvent>() {
            override fun onEventMainThread(event: OpusDeleteSuccessEvent?) {
                // A null event is still forwarded, so deleteOpusSuccess can receive a null item.
                mView.deleteOpusSuccess(event?.videoItemModel)
            }
        }

        scrollTopAndRefreshEvent = object : MainThreadSubscriber<MainTabRefreshEvent>() {
            override fun onEventMainThread(event: MainTabRefreshEvent?) {
                mView.scrollTopAndRefreshEvent()
            }
        }

        followEvent = object : MainThreadSubscriber<FollowEvent>() {
            override fun onEventMainThread(event: FollowEvent?) {
                // A null follow event is dropped without reaching the view.
                if (null != event){
                    // A missing relation falls back to 0, so an event with uid set and relation
                    // null reaches the view as (uid, 0).
                    mView.followEvent(event.uid,event.relation?.toInt()?:0)
                }
            }
        }

        netChangeEvent = object : MainThreadSubscriber<NetHintEvent>() {
            override fun onEventMainThread(event: NetHintEvent?) {
                mView.netHasChange()
            }
        }
    }

    override fun loadOpusList(offset: String?) {
        // Passing null as the first argument loads the general list; loadOriginalOpusList uses the
        // same request with an id there.
        OpusListRequest(null,offset).tryHoldBy(mView).execute(object : ApiCallback<VideoListModel>() {
            override fun onSuccess(model: VideoListModel?) {
                super.onSuccess(model)
                mView.setOpusData(model)
            }

            override fun onError(code: Int, msg: String?) {
                super.onError(code, msg)
                // The toast is skipped for a null or empty message, but mView.onError still runs
                // so the view hears of every failure.
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.show(msg)
                }
                mView.onError()
            }
        })
    }

    override fun loadOriginalOpusList(originalId:String?, offset: String?) {
        // A null originalId sends no request and leaves the view unchanged.
        if(originalId != null) {
            // Only onSuccess is overridden here, so the view is never told of a failure through
            // onError.
            OpusListRequest(originalId, offset).tryHoldBy(mView)
                    .execute(object : ApiCallback<VideoListModel>() {
                        override fun onSuccess(model: VideoListModel?) {
                            super.onSuccess(model)
                            mView.setOpusData(model)
                        }
                    })
        }
    }

    override fun loadTopicListRequest(timestamp: String?, offset: String?,topicId:Int) {
        GetTopicListRequest(timestamp, offset,topicId).tryHoldBy(mView).execute(object : ApiCallback<VideoListModel>() {
            override fun onSuccess(model: VideoListModel?) {
                super.onSuccess(model)
                // Topic results go to setTopicListData, the same setter that loadSearchList uses.
                mView.setTopicListData(model)
            }

            override fun onError(code: Int, msg: String?) {
                super.onError(code, msg)
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.show(msg)
                }
                mView.onError()
            }
        })
    }

    override fun loadSearchList(offset: String?, keyword: String?) {
        SearchOpusListRequest(offset, keyword).tryHoldBy(mView).execute(object : ApiCallback<VideoListModel>() {
            override fun onSuccess(model: VideoListModel?) {
                super.onSuccess(model)
                // Search results reuse setTopicListData rather than setOpusData.
                mView.setTopicListData(model)
            }

            override fun onError(code: Int, msg: String?) {
                super.onError(code, msg)
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.show(msg)
                }
                mView.onError()
            }
        })
    }

    override fun loadFeedOneVideo(vid: String?) {
        // Only one video is fetched here, but the view's feed setter expects a list model.
        OpusGetRequest(vid).tryHoldBy(mView).execute(object : ApiCallback<VideoItemModel>() {
            override fun onSuccess(model: VideoItemModel?) {
                super.onSuccess(model)
                // Wrap the single video in a list model for the feed
                val videoListModel = VideoListModel()
                val list = ArrayList<VideoItemModel>()
                // If the server returns no item, an empty list is still delivered, so setFeedData
                // gets a list of size 0 instead of size 1.
                if(model != null){
                    list.add(model)
                }
                videoListModel.list = list
                mView.setFeedData(videoListModel)

            }

            override fun onError(code: Int, msg: String?) {
                super.onError(code, msg)
                ToastUtils.show(msg)
            }
        })
    }

    override fun loadMyVideoList(uid: String?,offset: String?) {
        if (uid != null) {
            // A null uid sends nothing; a null offset is sent as an empty string, e.g. offset null
            // becomes "".
            MineVideoListRequest(uid, offset ?: "").tryHoldBy(mView).execute(object : ApiCallback<VideoListModel>() {
                override fun onSuccess(model: VideoListModel?) {
                    super.onSuccess(model)
                    mView.setFeedData(model)
                }
            })
        }
    }
    override fun loadLikeVideoList(uid:String?,offset: String?) {
        if (uid != null) {
            // This works like loadMyVideoList, with the same null handling, and both fill the view
            // through setFeedData.
            LikeVideoListRequest(uid, offset ?: "").tryHoldBy(mView)
                    .execute(object : ApiCallback<VideoListModel>() {
                        override fun onSuccess(model: VideoListModel?) {
                            super.onSuccess(model)
                            mView.setFeedData(model)
                        }
                    })
        }
    }

    override fun like(vid: String?) {
        OpusLikeRequest(vid).tryHoldBy(mView).execute(object : ApiCallback<BaseApiBean?>() {
            // The response body is not used, and the view gets no notice of success.
            override fun onSuccess(bean: BaseApiBean?) {
                super.onSuccess(bean)
            }

            override fun onError(code: Int, msg: String?) {
                super.onError(code, msg)
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.show(msg)
                }
            }
        })
    }

    override fun unLike(vid: String?) {
        // This works like like(): errors with a message show a toast and success changes nothing
        // here.
        OpusUnLikeRequest(vid).tryHoldBy(mView).execute(object : ApiCallback<BaseApiBean?>() {
            override fun onSuccess(bean: BaseApiBean?) {
                super.onSuccess(bean)
            }

            override fun onError(code: Int, msg: String?) {
                super.onError(code, msg)
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.show(msg)
                }
            }
        })
    }

    override fun incViewCount(vid: String?) {
        // The empty callback means the response and any error get no handling beyond the
        // ApiCallback defaults.
        IncViewCountRequest(vid).tryHoldBy(mView).execute(object : ApiCallback<BaseApiBean?>() {
        })
    }

    override fun follow(uid: String?) {
        FollowUserRequest(uid).tryHoldBy(mView).execute(object : ApiCallback<FollowUserModel?>() {
            override fun onSuccess(model: FollowUserModel?) {
                super.onSuccess(model)
                // The view receives the uid that was sent, not data taken from the returned
                // FollowUserModel.
                mView.followSuccess(uid)
            }

            override fun onError(code: Int, msg: String?) {
                super.onError(code, msg)
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.show(msg)
                }
            }
        })
    }

    /**
     * The subscribers deliver nothing until this runs; it should be paired with detachView so they
     * do not keep calling a view that is gone.
     */
    override fun attachView() {
        followEvent.register()
        netChangeEvent.register()
        opusDeleteSuccessEvent.register()
        scrollTopAndRefreshEvent.register()
    }

    override fun detachView() {
        // This unregisters the same four subscribers that attachView registers.
        followEvent.unregister()
        netChangeEvent.unregister()
        opusDeleteSuccessEvent.unregister()
        scrollTopAndRefreshEvent.unregister()
    }

}
