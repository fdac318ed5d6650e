package com.dorviria.proxy;

/**
 * One finished proxy task as the native side reports it. The task parsers fill the fields, and
 * each transfer type writes its own log form.
 */
public abstract class ITaskInfo
{
	public int mEndReasonCode;
	public int mEndReasonSubCode;
	public String mEndReasonStr;
	public int mTransferType;
	public int mTaskId;
	public int mStatus;
	public String mKey;
	public String mUrl;
	public int mPriority;
	public long mRequireStart;
	public long mRequireSize;
	public long mRequireDuration;
	public long mDownloadedSize;
	public long mCurrentDownloadedSize;
	public long mDownloadedDuration;
	public long mConnectUsedTime;
	public long mUsedTime;
	public long mCurrentUseTime;
	public long mCompleteTimestamp;
	public long mDownloadRate;
	public long mDownloadLimitRate;
	public long mAverageRate;
	public long mWaitTime;
	public long mAddTimestamp;
	public long mExitTimestamp;
	public String mSessionID;
	public long mFirstWriteTimestamp;
	public boolean mIsFirstNetworkPacket;
	public int mPreloadThreadNumber;
	public int mGetFileSizeCost;
	public String mReportTime;
	public long mReportCpuTime;
	private int mBusinessType;

	public int getBusinessType() {
		return mBusinessType;
	}

	public void setBusinessType(int businessType) {
		mBusinessType = businessType;
	}

	public abstract String toJsonString(boolean bIsShortLog, boolean bPrintDebugLogs, boolean bSupportP2P);

	public abstract void addP2PPunchingInfo(P2PPunchingRecord record);
}
