package com.dorviria.proxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A p2p vod task. mProfileType says which report it carries: 0 punching records, 1 tracker
 * connection, 2 NAT profile.
 */
public class MP2PVodTaskInfo extends IP2PTaskInfo
{
	public int mProfileType;
	public List<P2PPunchingRecord> mPunchingRecords = new ArrayList<>();
	public int mStunProberResult;
	public int mNumberOfRequestSent;
	public int mNumberOfResponseRecv;
	public int mSuccessPercent;
	public int mAverageRttMs;
	public int mNatType;
	public List<String> mSrflxList = new ArrayList<>();
	public long mTrackerCost;
	public int mTrackerResult;
	public int mPeersCount;
	public String mTrackerErrorCode;
	public int mPeerInitUseTime;

	public void setProfileType(int profileType) { mProfileType = profileType; }

	public void setStunProberResut(int result) { mStunProberResult = result; }

	public void setNumberOfRequestSent(int count) { mNumberOfRequestSent = count; }

	public void setNumberOfResponseRecv(int count) { mNumberOfResponseRecv = count; }

	public void setSuccessPercent(int percent) { mSuccessPercent = percent; }

	public void setAverageRttMs(int rttMs) { mAverageRttMs = rttMs; }

	public void setNatType(int natType) { mNatType = natType; }

	public void addSrflxList(String srflx) { mSrflxList.add(srflx); }

	public void setTrackerCost(long cost) { mTrackerCost = cost; }

	public void setTrackerResult(int result) { mTrackerResult = result; }

	public void setPeersCount(int count) { mPeersCount = count; }

	public void setTrackerErrorCode(String errorCode) { mTrackerErrorCode = errorCode; }

	public void setPeerInitUseTime(int useTime) { mPeerInitUseTime = useTime; }

	@Override
	public void addP2PPunchingInfo(P2PPunchingRecord record) {
		mPunchingRecords.add(record);
	}

	@Override
	public String toJsonString(boolean bIsShortLog, boolean bPrintDebugLogs, boolean bSupportP2P)
	{
		JSONObject logObject = new JSONObject();
		try
		{
			logObject.put("session_id", mSessionID);
			logObject.put("task_id", mTaskId);
			logObject.put("transfer_type", mTransferType);
			logObject.put("task_end_code", mEndReasonCode);
			logObject.put("task_end_reason", mEndReasonStr);
			logObject.put("key", mKey);
			logObject.put("url", mUrl);
			logObject.put("profile_type", mProfileType);
			logObject.put("own_peer", getOwnPeerID());
			logObject.put("target_peer", getTargetPeerID());
			logObject.put("file_size", mFileSize);
			logObject.put("downloaded_bytes", mDownloadedSize);
			logObject.put("uploaded_bytes", mUploadedSize);
			logObject.put("download_byterate", mAverageRate);
			logObject.put("upload_byterate", mUploadRate);
			logObject.put("use_p2p", bSupportP2P ? 1 : 0);

			if (mProfileType == 1)
			{
				logObject.put("tracker_cost", mTrackerCost);
				logObject.put("tracker_result", mTrackerResult);
				logObject.put("peers_count", mPeersCount);
				logObject.put("tracker_error_code", mTrackerErrorCode);
				logObject.put("peer_init_use_time", mPeerInitUseTime);
			}
			else if (mProfileType == 2)
			{
				logObject.put("stun_prober_result", mStunProberResult);
				logObject.put("number_request_sent", mNumberOfRequestSent);
				logObject.put("number_response_received", mNumberOfResponseRecv);
				logObject.put("success_percent", mSuccessPercent);
				logObject.put("average_rtt_ms", mAverageRttMs);
				logObject.put("nat_type", mNatType);
				logObject.put("srflx_list", new JSONArray(mSrflxList));
			}
			// The first flag is the caller's upload_punching_record switch.
			else if (bIsShortLog)
			{
				JSONArray punchingRecordArray = new JSONArray();
				for (P2PPunchingRecord record : mPunchingRecords)
				{
					JSONObject recordInfo = new JSONObject();
					recordInfo.put("target_momo_id", record.mTargetMomoID);
					recordInfo.put("status_code", record.mStatusCode);
					recordInfo.put("is_connected", record.mConnected);
					recordInfo.put("is_read_success", record.mReadSuccess);
					recordInfo.put("local_candidate", new JSONArray(record.mLocalCandidates));
					recordInfo.put("remote_candidate", new JSONArray(record.mRemoteCandidates));
					recordInfo.put("message_rtt_cost", record.mMessageRTTCost);
					punchingRecordArray.put(recordInfo);
				}
				logObject.put("punching_record", punchingRecordArray);
			}

			if (bPrintDebugLogs)
			{
				logObject.put("local_peer", getLocalPeerIP() + ":" + getLocalPeerPort());
				logObject.put("remote_peer", getRemotePeerIP() + ":" + getRemotePeerPort());
				logObject.put("downloaded_duration", mDownloadedDuration);
				logObject.put("task_add_timestamp", mAddTimestamp);
				logObject.put("task_wait_time", mWaitTime);
				logObject.put("task_use_cost", mUsedTime);
				logObject.put("get_file_cost", mGetFileSizeCost);
			}
		}
		catch (Throwable t)
		{
			// do nothing
		}
		return logObject.toString();
	}
}
