/*
 * Copies one HTTP task's JSON report into an MHttpTaskInfo, stamps it with the local report time
 * and attaches the device's DNS servers. Each key is read with a strict getter, so a missing or
 * wrongly typed key throws. The catch then ends parsing at that key: fields assigned before it
 * keep their new values, and the rest keep whatever they held. The caller must pass an
 * MHttpTaskInfo.
 */
package com.dorviria.task;

import com.dorviria.network.NetworkHelper;
import com.dorviria.proxy.ITaskInfo;
import com.dorviria.proxy.MHttpTaskInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class MHttpTaskJsonParser {
    /**
     * One formatter is shared by every call. It writes date, hours, minutes, seconds and
     * milliseconds, joined by hyphens.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd-HH-mm-ss-SSS");

    public static void parse(ITaskInfo taskInfo, JSONObject info) {
        try {
            // Any other ITaskInfo type throws ClassCastException here, and the catch turns the
            // call into a no-op.
            MHttpTaskInfo httpTaskInfo = (MHttpTaskInfo) taskInfo;


            // Both report times come from the local clock at parse time, not from the JSON, and
            // they are read separately.
            httpTaskInfo.mReportTime = DATE_FORMAT.format(new Date());
            httpTaskInfo.mReportCpuTime = System.currentTimeMillis();
            httpTaskInfo.mEndReasonCode = info.getInt("mEndReasonCode");
            httpTaskInfo.mEndReasonSubCode = info.getInt("mEndReasonSubCode");
            httpTaskInfo.mEndReasonStr = info.getString("mEndReasonStr");
            httpTaskInfo.mTransferType = info.getInt("mTransferType");
            httpTaskInfo.mTaskId = info.getInt("mTaskId");
            httpTaskInfo.mStatus = info.getInt("mStatus");
            httpTaskInfo.mKey = info.getString("mKey");
            httpTaskInfo.mPriority = info.getInt("mPriority");
            // The JSON keys are spelled mRequest* while the fields are mRequire*. Keep the key
            // spelling, because a missing key aborts the rest of the parse.
            httpTaskInfo.mRequireStart = info.getLong("mRequestStart");
            httpTaskInfo.mRequireSize = info.getLong("mRequestSize");
            httpTaskInfo.mRequireDuration = info.getLong("mRequestDuration");
            httpTaskInfo.mDownloadedSize = info.getLong("mDownloadedSize");
            httpTaskInfo.mCurrentDownloadedSize = info.getLong("mCurrentDownloadedSize");
            httpTaskInfo.mDownloadedDuration = info.getLong("mDownloadedDuration");
            httpTaskInfo.mConnectUsedTime = info.getLong("mConnectUsedTime");
            httpTaskInfo.mUsedTime = info.getLong("mUsedTime");
            httpTaskInfo.mCurrentUseTime = info.getLong("mCurrentUseTime");
            httpTaskInfo.mCompleteTimestamp = info.getLong("mCompleteTimestamp");
            httpTaskInfo.mDownloadRate = info.getLong("mDownloadRate");
            httpTaskInfo.mDownloadLimitRate = info.getLong("mDownloadLimitRate");
            httpTaskInfo.mAverageRate = info.getLong("mAverageRate");
            httpTaskInfo.mWaitTime = info.getLong("mWaitTime");
            httpTaskInfo.mAddTimestamp = info.getLong("mAddTimestamp");
            httpTaskInfo.mExitTimestamp = info.getLong("mExitTimestamp");
            httpTaskInfo.mSessionID = info.getString("mSessionID");
            httpTaskInfo.mFirstWriteTimestamp = info.getLong("mFirstWriteTimestamp");
            // org.json's getBoolean accepts a JSON boolean or the strings "true" and "false" and
            // throws on anything else.
            httpTaskInfo.mIsFirstNetworkPacket = info.getBoolean("mIsFirstNetworkPacket");
            httpTaskInfo.mPreloadThreadNumber = info.getInt("mPreloadThreadNumber");
            httpTaskInfo.mGetFileSizeCost = info.getInt("mGetFileSizeCost");

            httpTaskInfo.mUrl = info.getString("mUrl");
            httpTaskInfo.mHttpHeader = info.getString("mHttpHeader");
            httpTaskInfo.mTcpConnectUsedTime = info.getLong("mTcpConnectUsedTime");
            httpTaskInfo.mDnsUsedTime = info.getLong("mDnsUsedTime");
            httpTaskInfo.mHttpHeaderTime = info.getLong("mHttpHeaderTime");
            httpTaskInfo.mHttpBodyTime = info.getLong("mHttpBodyTime");
            httpTaskInfo.mHttpCode = info.getInt("mHttpCode");
            httpTaskInfo.mCdnIp = info.getString("mCdnIp");
            // This value is taken from NetworkHelper rather than the report, but it is set only if
            // every key above was present.
            httpTaskInfo.mDNSServers = NetworkHelper.getDNS();
            // This is the last step, so a set business type shows that every earlier read
            // succeeded.
            httpTaskInfo.setBusinessType(info.getInt("mBusinessType"));


        } catch (Exception e) {
            // 数据不完整时放弃解析
        }
    }
}
