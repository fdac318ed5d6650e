/*
 * Records one live P2P task's summary and its peer connection attempts, and serializes both into a
 * single JSON log object. The PunchingRecord array gets one entry per PeerConnectionInfo, in
 * peerList order.
 */
package com.dorviria.proxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MP2PLiveTaskInfo extends IP2PTaskInfo
{
	public String mUrl;
	public List<PeerConnectionInfo> peerList = new ArrayList<>();
	public int mPeerCount;
	public String mUsedPeer;
	public List<String> mPeerIDArray = new ArrayList<>();

	/**
	 * None of the three flags is read, so the output has the same keys on every call. If an
	 * exception is thrown mid-way it is swallowed, and keys not yet added, PunchingRecord
	 * included, are missing.
	 */
	@Override
	public String toJsonString(boolean bIsShortLog, boolean bPrintDebugLogs, boolean bSupportP2P)
	{
		JSONObject logObject = new JSONObject();
		try
		{
			logObject.put("session_id", mSessionID);
			logObject.put("task_end_code", mEndReasonCode);
			logObject.put("task_end_reason", mEndReasonStr);
			logObject.put("task_id", mTaskId);
			logObject.put("key", mKey);
			logObject.put("url", mUrl);
			logObject.put("downloaded_bytes", mDownloadedSize);
			logObject.put("downloaded_duration", mDownloadedDuration);
			logObject.put("task_add_timestamp", mAddTimestamp);
			logObject.put("task_wait_time", mWaitTime);
			logObject.put("task_use_cost", mUsedTime);
			logObject.put("download_byterate", mAverageRate);
			logObject.put("get_file_cost", mGetFileSizeCost);

			// An empty peerList still gives PunchingRecord as an empty array.
			JSONArray punchingRecordArray = new JSONArray();
			for (PeerConnectionInfo peerInfo : peerList)
			{
				// Key names mix cases as written here, and readers must match them exactly.
				JSONObject recordInfo = new JSONObject();
				recordInfo.put("TargetMomoID", peerInfo.mTargetMomoID);
				recordInfo.put("Connected", peerInfo.mConnected);
				recordInfo.put("connect_message_time", peerInfo.mConnectMessageTime);
				recordInfo.put("state", peerInfo.mState);
				punchingRecordArray.put(recordInfo);
			}
			logObject.put("PunchingRecord", punchingRecordArray);
		}
		catch (Throwable t)
		{
			// do nothing
		}
		return logObject.toString();
	}

	@Override
	public void addP2PPunchingInfo(P2PPunchingRecord record) {

	}
}
