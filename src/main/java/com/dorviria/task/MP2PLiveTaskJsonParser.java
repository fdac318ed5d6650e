/*
 * Fills an MP2PLiveTaskInfo from a live P2P report using strict getters, except mUploadedSize. It
 * adds peer IDs and connection entries to the task info's collections without clearing them first.
 * Each connected peer is also pushed into the shared MTaskStats singleton. A read that fails ends
 * the parse at that point. Everything assigned before it stays, including partly filled
 * collections, and the fields read after it are skipped.
 */
package com.dorviria.task;

import com.dorviria.proxy.ITaskInfo;
import com.dorviria.proxy.MP2PLiveTaskInfo;
import com.dorviria.proxy.PeerConnectionInfo;
import com.dorviria.proxystat.MTaskStats;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析 P2P 直播数据，填入 MP2PLiveTaskInfo。
 * mPeerCount 大于 0 时读取 mPeerIDArray；
 * mPeerConnectionCount 不为 0 时读取 mPeerConnectionArray，
 * 其中每项包含 mTargetUserID、mIceConnectionState、mConnectMessageTime、mState。
 */
public class MP2PLiveTaskJsonParser {
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd-HH-mm-ss-SSS");

    public static void parse(ITaskInfo taskInfo, JSONObject info) {
        try {
            MP2PLiveTaskInfo p2pTaskInfo = (MP2PLiveTaskInfo) taskInfo;


            p2pTaskInfo.mReportTime = DATE_FORMAT.format(new Date());
            p2pTaskInfo.mReportCpuTime = System.currentTimeMillis();
            p2pTaskInfo.mEndReasonCode = info.getInt("mEndReasonCode");
            p2pTaskInfo.mEndReasonSubCode = info.getInt("mEndReasonSubCode");
            p2pTaskInfo.mEndReasonStr = info.getString("mEndReasonStr");
            p2pTaskInfo.mTransferType = info.getInt("mTransferType");
            p2pTaskInfo.mTaskId = info.getInt("mTaskId");
            p2pTaskInfo.mStatus = info.getInt("mStatus");
            p2pTaskInfo.mKey = info.getString("mKey");
            p2pTaskInfo.mPriority = info.getInt("mPriority");
            p2pTaskInfo.mRequireStart = info.getLong("mRequestStart");
            p2pTaskInfo.mRequireSize = info.getLong("mRequestSize");
            p2pTaskInfo.mRequireDuration = info.getLong("mRequestDuration");
            p2pTaskInfo.mDownloadedSize = info.getLong("mDownloadedSize");
            p2pTaskInfo.mCurrentDownloadedSize = info.getLong("mCurrentDownloadedSize");
            // optLong yields 0 when the key is absent, so reports without an upload size still
            // parse.
            p2pTaskInfo.mUploadedSize = info.optLong("mUploadedSize");
            p2pTaskInfo.mDownloadedDuration = info.getLong("mDownloadedDuration");
            p2pTaskInfo.mConnectUsedTime = info.getLong("mConnectUsedTime");
            p2pTaskInfo.mUsedTime = info.getLong("mUsedTime");
            p2pTaskInfo.mCurrentUseTime = info.getLong("mCurrentUseTime");
            p2pTaskInfo.mCompleteTimestamp = info.getLong("mCompleteTimestamp");
            p2pTaskInfo.mDownloadRate = info.getLong("mDownloadRate");
            p2pTaskInfo.mDownloadLimitRate = info.getLong("mDownloadLimitRate");
            p2pTaskInfo.mAverageRate = info.getLong("mAverageRate");
            p2pTaskInfo.mWaitTime = info.getLong("mWaitTime");
            p2pTaskInfo.mAddTimestamp = info.getLong("mAddTimestamp");
            p2pTaskInfo.mExitTimestamp = info.getLong("mExitTimestamp");
            p2pTaskInfo.mSessionID = info.getString("mSessionID");
            p2pTaskInfo.mFirstWriteTimestamp = info.getLong("mFirstWriteTimestamp");
            p2pTaskInfo.mIsFirstNetworkPacket = info.getBoolean("mIsFirstNetworkPacket");
            p2pTaskInfo.mPreloadThreadNumber = info.getInt("mPreloadThreadNumber");
            p2pTaskInfo.mGetFileSizeCost = info.getInt("mGetFileSizeCost");

            // The count only decides whether the array is read; the loop follows the array's
            // length. A count of 2 with three IDs adds three. If the count is positive but
            // mPeerIDArray is missing, getJSONArray throws and everything below is skipped.
            p2pTaskInfo.mPeerCount = info.getInt("mPeerCount");
            if (p2pTaskInfo.mPeerCount > 0) {
                JSONArray array = info.getJSONArray("mPeerIDArray");
                for (int i = 0; i < array.length(); i++) {
                    String momoId_i = array.getString(i);
                    p2pTaskInfo.mPeerIDArray.add(momoId_i);
                }
            }
            // A task ID of -1 skips the connection entries entirely.
            if (p2pTaskInfo.mTaskId != -1) {
                // The has() check lets a report without mPeerConnectionCount skip this block
                // rather than abort the parse.
                if (info.has("mPeerConnectionCount") && info.getInt("mPeerConnectionCount") != 0) {
                    JSONArray array = info.getJSONArray("mPeerConnectionArray");
                    for (int i = 0; i < array.length(); i++) {
                        PeerConnectionInfo peerConnectionInfo = new PeerConnectionInfo();
                        JSONObject object = array.getJSONObject(i);
                        peerConnectionInfo.mTargetMomoID = object.getString("mTargetUserID");
                        int iceConnectionState = object.getInt("mIceConnectionState");
                        // Any state of 3 or less, negatives included, counts as connected and
                        // overwrites the shared remote peer, so with several such entries the last
                        // one wins.
                        if (iceConnectionState <= 3) {
                            peerConnectionInfo.mConnected = true;
                            MTaskStats.getInstance().setRemotePeer(peerConnectionInfo.mTargetMomoID);
                        }
                        // This runs for every entry, connected or not, so the target peer ends as
                        // the last entry's ID.
                        p2pTaskInfo.setTargetPeerID(peerConnectionInfo.mTargetMomoID);
                        peerConnectionInfo.mConnectMessageTime = object.getLong("mConnectMessageTime");
                        peerConnectionInfo.mState = object.getInt("mState");
                        // An entry is added only after all its fields are read, so a failure
                        // inside an entry drops that entry and every later one.
                        p2pTaskInfo.peerList.add(peerConnectionInfo);

                    }
                }
            }
            // These address fields are reached only if the peer collections parsed fully.
            // Otherwise they keep their earlier values.
            p2pTaskInfo.setOwnPeerID(info.getString("mOwnPeer"));
            p2pTaskInfo.setLocalPeerIP(info.getString("mLocalPeerIP"));
            p2pTaskInfo.setRemotePeerIP(info.getString("mRemotePeerIP"));
            p2pTaskInfo.setLocalPeerPort(info.getInt("mLocalPeerPort"));
            p2pTaskInfo.setRemotePeerPort(info.getInt("mRemotePeerPort"));
            p2pTaskInfo.mUsedPeer = info.getString("mUsedPeer");
            p2pTaskInfo.setFileSize(info.getLong("mFileSize"));
            p2pTaskInfo.setBusinessType(info.getInt("mBusinessType"));


        } catch (Exception e) {
            // 数据不完整时放弃解析
        }
    }
}
