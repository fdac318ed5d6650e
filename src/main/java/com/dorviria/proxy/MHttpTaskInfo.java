/*
 * Stores the result and timings of one HTTP download task and renders them as a JSON log string.
 * Fields inherited from ITaskInfo supply the task identity, end reason and rate. Per-phase costs,
 * byte counts and waits are added only when debug logs are requested.
 */
package com.dorviria.proxy;

import org.json.JSONObject;

public class MHttpTaskInfo extends ITaskInfo
{
	public int mHttpCode;
	public String mHttpHeader;
	public long mDnsUsedTime;
	public long mTcpConnectUsedTime;
	public long mHttpHeaderTime;
	public long mHttpBodyTime;
	public String mDNSServers;
	public String mCdnIp;

	/**
	 * bIsShortLog is not read. Any exception from put is swallowed, so the string keeps whichever
	 * keys were added before it. With org.json, a null value such as an unset header leaves its
	 * key out.
	 */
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
			logObject.put("http_status_code", mHttpCode);
			logObject.put("key", mKey);
			logObject.put("url", mUrl);
			logObject.put("http_header",mHttpHeader);
			logObject.put("cdn_ip",mCdnIp);
			logObject.put("dns_ip",mDNSServers);
			logObject.put("download_byterate", mAverageRate);

			// use_p2p is written as the number 1 or 0, not as a JSON boolean.
			if (bSupportP2P)
				logObject.put("use_p2p", 1);
			else
				logObject.put("use_p2p", 0);

			if (bPrintDebugLogs)
			{
				logObject.put("dns_cost", mDnsUsedTime);
				logObject.put("tcp_connect_cost", mTcpConnectUsedTime);
				logObject.put("http_header_cost", mHttpHeaderTime);
				logObject.put("first_packet_cost", mHttpBodyTime);
				logObject.put("downloaded_bytes", mDownloadedSize);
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

	@Override
	public void addP2PPunchingInfo(P2PPunchingRecord record) {

	}
}
