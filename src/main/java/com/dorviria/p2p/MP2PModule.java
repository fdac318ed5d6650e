/*
 * Holds one shared MP2PModule whose network type starts as WIFI and is read and changed through
 * synchronized accessors; the class also defines integer codes for network types, transfer modes
 * and signal clients.
 */
package com.dorviria.p2p;

public class MP2PModule
{
	public static final int NETWORK_TYPE_UNKNOWN = 0;
	public static final int NETWORK_TYPE_WIFI = 1;
	public static final int NETWORK_TYPE_3G = 2;
	public static final int NETWORK_TYPE_4G = 3;

	private int mNetworkType;

	public static final int TRANSFER_MODE_P2P = 0;
	public static final int TRANSFER_MODE_HTTP = 1;
	public static final int TRANSFER_MODE_HTTP_FIRST = 2;
	public static final int TRANSFER_MODE_P2P_FIRST = 3;
	public static final int TRANSFER_MODE_P2P_START = 4;

	/**
	 * The instance is built when getInstance first loads this holder, and class initialization
	 * makes that happen once.
	 */
	static class SingletonHolder
	{
		private static final MP2PModule mP2PModule = new MP2PModule();

		private SingletonHolder()
		{
		}
	}

	private MP2PModule()
	{
		mNetworkType = NETWORK_TYPE_WIFI;
	}

	public static MP2PModule getInstance()
	{
		return SingletonHolder.mP2PModule;
	}

	/**
	 * Any int is stored unchecked.
	 */
	public synchronized void setNetworkType(int nNetworkType)
	{
		mNetworkType = nNetworkType;
	}

	public synchronized int getNetworkType()
	{
		return mNetworkType;
	}

	public interface SignalClientMethod
	{
		int SIGNAL_CLIENT_MOMO_IM = 1;
		int SIGNAL_CLIENT_LIVE_IM = 2;
	}

}
