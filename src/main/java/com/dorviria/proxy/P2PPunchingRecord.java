package com.dorviria.proxy;

import java.util.ArrayList;
import java.util.List;

/**
 * One hole-punching attempt towards a peer, as read from punching_record.
 */
public class P2PPunchingRecord
{
	public String mTargetMomoID;
	public boolean mConnected;
	public boolean mReadSuccess;
	public String mStatusCode;
	public List<String> mLocalCandidates = new ArrayList<>();
	public List<String> mRemoteCandidates = new ArrayList<>();
	public long mMessageRTTCost;

	public void setTargetMomoID(String targetMomoID) { mTargetMomoID = targetMomoID; }

	public void setConnected(boolean connected) { mConnected = connected; }

	public void setReadSuccess(boolean readSuccess) { mReadSuccess = readSuccess; }

	public void setStatusCode(String statusCode) { mStatusCode = statusCode; }

	public void addLocalCandidate(String candidate) { mLocalCandidates.add(candidate); }

	public void addRemoteCandidate(String candidate) { mRemoteCandidates.add(candidate); }

	public void setMessageRTTCost(long cost) { mMessageRTTCost = cost; }
}
