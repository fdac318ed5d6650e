package com.dorviria.proxy;

/**
 * Fields shared by the p2p task kinds: upload counters and the peers on both ends. The peer
 * strings start empty, since the stats update skips empty values.
 */
public abstract class IP2PTaskInfo extends ITaskInfo
{
	public long mUploadedSize;
	public long mUploadRate;
	private String mOwnPeerID = "";
	private String mTargetPeerID = "";
	private String mLocalPeerIP = "";
	private String mRemotePeerIP = "";
	private int mLocalPeerPort;
	private int mRemotePeerPort;
	protected long mFileSize;

	public String getOwnPeerID() { return mOwnPeerID; }

	public void setOwnPeerID(String id) { mOwnPeerID = id; }

	public String getTargetPeerID() { return mTargetPeerID; }

	public void setTargetPeerID(String id) { mTargetPeerID = id; }

	public String getLocalPeerIP() { return mLocalPeerIP; }

	public void setLocalPeerIP(String ip) { mLocalPeerIP = ip; }

	public String getRemotePeerIP() { return mRemotePeerIP; }

	public void setRemotePeerIP(String ip) { mRemotePeerIP = ip; }

	public int getLocalPeerPort() { return mLocalPeerPort; }

	public void setLocalPeerPort(int port) { mLocalPeerPort = port; }

	public int getRemotePeerPort() { return mRemotePeerPort; }

	public void setRemotePeerPort(int port) { mRemotePeerPort = port; }

	public void setFileSize(long fileSize) { mFileSize = fileSize; }
}
