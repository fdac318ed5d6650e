/*
 * Fills an MP2PVodTaskInfo from an on-demand P2P report. Almost every read here uses the opt
 * getters, so a missing key yields a default (0, "" or false) instead of ending the parse. Common
 * fields come first, then connection entries, which can update the shared MTaskStats remote peer.
 * Finally mProfileType selects punching records, tracker results or NAT measurements. A failed
 * cast, or getJSONObject on an array element that is not an object, still throws, and the catch
 * ends parsing there.
 */
package com.dorviria.task;

import com.dorviria.proxy.ITaskInfo;
import com.dorviria.proxy.MP2PVodTaskInfo;
import com.dorviria.proxy.P2PPunchingRecord;
import com.dorviria.proxy.PeerConnectionInfo;
import com.dorviria.proxystat.MTaskStats;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析 P2P 点播数据，填入 MP2PVodTaskInfo。
 * "mProfileType": 0-打洞（读取 punching_record）； 1-tracker链接；2-NatProfile测量结果报告
 * punching_record 每项包含 target_momo_id、status_code、is_connected、is_read_success、
 * local_candidate、remote_candidate、message_rtt_cost。
 */
public class MP2PVodTaskJsonParser {
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd-HH-mm-ss-SSS");

    public static void parse(ITaskInfo taskInfo, JSONObject info) {
        try {
            MP2PVodTaskInfo p2pTaskInfo = (MP2PVodTaskInfo) taskInfo;


            p2pTaskInfo.mReportTime = DATE_FORMAT.format(new Date());
            p2pTaskInfo.mReportCpuTime = System.currentTimeMillis();
            // optInt returns 0 for a missing or non-numeric value. A report without mTaskId
            // therefore gets 0, not -1, and the connection block below runs.
            p2pTaskInfo.mEndReasonCode = info.optInt("mEndReasonCode");
            p2pTaskInfo.mEndReasonSubCode = info.optInt("mEndReasonSubCode");
            p2pTaskInfo.mEndReasonStr = info.optString("mEndReasonStr");
            p2pTaskInfo.mTransferType = info.optInt("mTransferType");
            p2pTaskInfo.mTaskId = info.optInt("mTaskId");
            p2pTaskInfo.mStatus = info.optInt("mStatus");
            p2pTaskInfo.mKey = info.optString("mKey");
            p2pTaskInfo.mUrl = info.optString("mUrl");
            p2pTaskInfo.mPriority = info.optInt("mPriority");
            p2pTaskInfo.mRequireStart = info.optLong("mRequestStart");
            p2pTaskInfo.mRequireSize = info.optLong("mRequestSize");
            p2pTaskInfo.mRequireDuration = info.optLong("mRequestDuration");
            p2pTaskInfo.mDownloadedSize = info.optLong("mDownloadedSize");
            p2pTaskInfo.mCurrentDownloadedSize = info.optLong("mCurrentDownloadedSize");
            // Of the three parsers, only this one reads the upload rate.
            p2pTaskInfo.mUploadRate = info.optLong("mUploadRate");
            p2pTaskInfo.mUploadedSize = info.optLong("mUploadedSize");
            p2pTaskInfo.mDownloadedDuration = info.optLong("mDownloadedDuration");
            p2pTaskInfo.mConnectUsedTime = info.optLong("mConnectUsedTime");
            p2pTaskInfo.mUsedTime = info.optLong("mUsedTime");
            p2pTaskInfo.mCurrentUseTime = info.optLong("mCurrentUseTime");
            p2pTaskInfo.mCompleteTimestamp = info.optLong("mCompleteTimestamp");
            p2pTaskInfo.mDownloadRate = info.optLong("mDownloadRate");
            p2pTaskInfo.mDownloadLimitRate = info.optLong("mDownloadLimitRate");
            p2pTaskInfo.mAverageRate = info.optLong("mAverageRate");
            p2pTaskInfo.mWaitTime = info.optLong("mWaitTime");
            p2pTaskInfo.mAddTimestamp = info.optLong("mAddTimestamp");
            p2pTaskInfo.mExitTimestamp = info.optLong("mExitTimestamp");
            p2pTaskInfo.mSessionID = info.optString("mSessionID");
            p2pTaskInfo.mFirstWriteTimestamp = info.optLong("mFirstWriteTimestamp");
            p2pTaskInfo.mIsFirstNetworkPacket = info.optBoolean("mIsFirstNetworkPacket");
            p2pTaskInfo.mPreloadThreadNumber = info.optInt("mPreloadThreadNumber");
            p2pTaskInfo.mGetFileSizeCost = info.optInt("mGetFileSizeCost");


            // A task ID of -1 skips the connection entries.
            if (p2pTaskInfo.mTaskId != -1) {
                // A nonzero count requires mPeerConnectionArray. If it is absent, optJSONArray
                // gives null and the parse stops before the peer address fields.
                if (info.optInt("mPeerConnectionCount") != 0) {
                    JSONArray array = info.optJSONArray("mPeerConnectionArray");
                    for (int i = 0; i < array.length(); i++) {
                        PeerConnectionInfo peerConnectionInfo = new PeerConnectionInfo();
                        JSONObject object = array.getJSONObject(i);
                        peerConnectionInfo.mTargetMomoID = object.optString("mTargetUserID");
                        int iceConnectionState = object.optInt("mIceConnectionState");
                        // A missing mIceConnectionState reads as 0, which passes this test, so
                        // such an entry counts as connected and updates the shared remote peer.
                        if (iceConnectionState <= 3) {
                            peerConnectionInfo.mConnected = true;
                            MTaskStats.getInstance().setRemotePeer(peerConnectionInfo.mTargetMomoID);
                        }
                        peerConnectionInfo.mConnectMessageTime = object.optLong("mConnectMessageTime");
                        peerConnectionInfo.mState = object.optInt("mState");

                    }
                }
            }
            p2pTaskInfo.setLocalPeerIP(info.optString("mLocalPeerIP"));
            p2pTaskInfo.setRemotePeerIP(info.optString("mRemotePeerIP"));
            p2pTaskInfo.setLocalPeerPort(info.optInt("mLocalPeerPort"));
            p2pTaskInfo.setRemotePeerPort(info.optInt("mRemotePeerPort"));
            p2pTaskInfo.setFileSize(info.optLong("mFileSize"));
            p2pTaskInfo.setBusinessType(info.optInt("mBusinessType"));


            // A report without mProfileType is treated as type 0. A value other than 0, 1 or 2 is
            // still stored but reads none of the branch fields.
            int profileType = info.optInt("mProfileType", 0);
            p2pTaskInfo.setProfileType(profileType);
            if (profileType == 0) {
                // 打洞记录
                JSONArray array = info.optJSONArray("punching_record");
                // optJSONArray gives null when the key is missing or not an array, which leaves
                // the punching records empty.
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        P2PPunchingRecord record = new P2PPunchingRecord();
                        // A strict getter: an element that is not an object throws and skips the
                        // remaining records and the own peer ID.
                        JSONObject object = array.getJSONObject(i);
                        String targetMomoId = object.optString("target_momo_id");
                        record.setTargetMomoID(targetMomoId);
                        boolean connected = object.optBoolean("is_connected", false);
                        record.setConnected(connected);
                        boolean readSuccess = object.optBoolean("is_read_success", false);
                        record.setReadSuccess(readSuccess);
                        // Each record that read successfully overwrites the target peer, so the
                        // last such record wins.
                        if (readSuccess) {
                            p2pTaskInfo.setTargetPeerID(targetMomoId);
                        }
                        record.setStatusCode(object.optString("status_code", ""));

                        JSONArray localCandidateArray = object.optJSONArray("local_candidate");
                        if (localCandidateArray != null) {
                            for (int j = 0; j < localCandidateArray.length(); j++) {
                                String candidate = localCandidateArray.optString(j);
                                record.addLocalCandidate(candidate);
                            }
                        }
                        JSONArray remoteCandidateArray = object.optJSONArray("remote_candidate");
                        if (remoteCandidateArray != null) {
                            for (int j = 0; j < remoteCandidateArray.length(); j++) {
                                String candidate = remoteCandidateArray.optString(j);
                                record.addRemoteCandidate(candidate);
                            }
                        }
                        // When the key is absent, 20000 is stored rather than 0.
                        long cost = object.optLong("message_rtt_cost", 20000);
                        record.setMessageRTTCost(cost);

                        // The record is added only after all of its fields are set.
                        p2pTaskInfo.addP2PPunchingInfo(record);

                    }
                }
            } else if (profileType == 2) {
                // NatProfile 测量结果
                p2pTaskInfo.setStunProberResut(info.optInt("stun_prober_result", 0));
                // Each NAT measurement defaults to 0 when absent.
                p2pTaskInfo.setNumberOfRequestSent(info.optInt("number_request_sent", 0));
                p2pTaskInfo.setNumberOfResponseRecv(info.optInt("number_response_received", 0));
                p2pTaskInfo.setSuccessPercent(info.optInt("success_percent", 0));
                p2pTaskInfo.setAverageRttMs(info.optInt("average_rtt_ms", 0));
                p2pTaskInfo.setNatType(info.optInt("nat_type", 0));
                // Reflexive addresses are added in array order. A missing list adds none.
                JSONArray srflxArray = info.optJSONArray("srflx_list");
                if(srflxArray != null){
                    for(int i=0;i<srflxArray.length();i++){
                        String srflx = srflxArray.optString(i);
                        p2pTaskInfo.addSrflxList(srflx);
                    }
                }

            } else if (profileType == 1) {
                // tracker 链接
                p2pTaskInfo.setTrackerCost(info.optLong("mTrackerCost", 10000));
                // The tracker cost and the peer init time default to 10000 and -2000. A missing
                // value therefore never reads as 0.
                p2pTaskInfo.setTrackerResult(info.optInt("mTrackerResult", 0));
                p2pTaskInfo.setPeersCount(info.optInt("mPeersCount", 0));
                p2pTaskInfo.setTrackerErrorCode(info.optString("mTrackerErrorCode", ""));
                p2pTaskInfo.setPeerInitUseTime(info.optInt("mPeerInitUseTime", -2000));
            }
            // This is read last and defaults to "". It is set only if nothing above threw.
            p2pTaskInfo.setOwnPeerID(info.optString("mOwnPeer", ""));

        } catch (Exception e) {
            // 数据不完整时放弃解析
        }
    }
}
