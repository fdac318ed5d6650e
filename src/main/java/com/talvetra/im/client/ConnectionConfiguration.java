/*
 * Holds the settings for one connection: address, credentials, identity fields, keep-alive timing
 * and the compression and version numbers exchanged with the server. Compression is chosen when
 * the server's supported list is set, by matching it against the client's list. clearCommpression
 * returns compression to the off state.
 */
package com.talvetra.im.client;

/**
 * 〈连接配置类〉
 */
public class ConnectionConfiguration implements Cloneable {

	// 获取当前连接的KeyFieldFlag
	private String KeyFieldFlag = "";

	// 如果该连接使用了压缩
	private boolean usingCompress = false;

	/**
	 * Default is 5; setKeepAliveInterval turns a negative value into 30.
	 */
	private int keepAliveInterval = 5;

	private int clientVersion;
	private int userVersion;

	private int compress;
	/**
	 * Starts empty, so no server list can produce a match until the client list is set.
	 */
	private int[] clientSupportCompress = new int[0];
	private int[] serverSupportCompress;

	/**
	 * Returned by getKeepAliveTimeout; default 60.
	 */
	private int pipoTimeOut = 60;

    private String uid = "";
    private String sessionId = "";

    private String resource;

    private String host;
	private int port;

	private String username;

	private String password;

	private String deviceInfo = "";

	private String cFlag = "";

	private boolean isReconHost = false;
	private boolean isGuest;

	public boolean isReconHost() {
		return isReconHost;
	}

	public void setReconHost(boolean isReconHost) {
		this.isReconHost = isReconHost;
	}

	public boolean isGuest() {
		return isGuest;
	}

	public void setGuest(boolean isGuest) {
		this.isGuest = isGuest;
	}

	private String roomId;
	private int roleType;

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public int getRoleType() {
		return roleType;
	}

	public void setRoleType(int roleType) {
		this.roleType = roleType;
	}

	public String getcFlag() {
		return cFlag;
	}

	public void setcFlag(String flag) {
		cFlag = flag;
	}

	public String getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(String deviceInfos) {
		deviceInfo = deviceInfos;
	}

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getKeyFieldFlag() {
		return KeyFieldFlag;
	}

	public int getKeepAliveTimeout() {
		return pipoTimeOut;
	}

    public String getUID() {
        return this.uid;
    }

    public void setUID(String uid) {
        this.uid = uid;
    }

    public void setKeepAliveTimeout(int timeout) {
		this.pipoTimeOut = timeout;
	}

	public void setKeyFieldFlag(String keyFieldFlag) {
		KeyFieldFlag = keyFieldFlag;
	}

    public String getResource() {
        return this.resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

	public int getUserVersion() {
		return userVersion;
	}

	public void setUserVersion(int userVersion) {
		this.userVersion = userVersion;
	}

	public int getClientVersion() {
		return clientVersion;
	}

	public void setClientVersion(int clientVersion) {
		this.clientVersion = clientVersion;
	}

	public int getCompress() {
		return this.compress;
	}

	public void setCompress(int com) {
		this.compress = com;
	}

	/**
	 * Returns the stored array itself, so a caller that changes its elements changes this
	 * configuration.
	 */
	public int[] getClientSupportCompress() {
		return this.clientSupportCompress;
	}

	public void setClientSupportCompress(int[] clientSupportCompress) {
		this.clientSupportCompress = clientSupportCompress;
	}

	public int[] getServerSupportCompress() {
		return this.serverSupportCompress;
	}

	/**
	 * If nothing matches, or either list is null, compress and usingCompress keep their earlier
	 * values.
	 */
	public void setServerSupportCompress(int[] serverSupportCompress) {
		this.serverSupportCompress = serverSupportCompress;

		if (this.clientSupportCompress != null
				&& this.serverSupportCompress != null) {
			// Later client entries overwrite earlier matches, so the last client type the server
			// also lists wins. Example: client {1,2} and server {2,1}: 1 matches, then 2 matches,
			// so the result is 2.
			for (int i = 0; i < this.clientSupportCompress.length; i++) {
				int csc = this.clientSupportCompress[i];
				for (int j = 0; j < this.serverSupportCompress.length; j++) {
					if (csc != this.serverSupportCompress[j])
						continue;
					this.compress = csc;
					this.usingCompress = true;
				}
			}
		}
	}

	/**
	 * Also empties the server list, so setServerSupportCompress must be called again before
	 * compression can be chosen.
	 */
	public void clearCommpression() {
		this.compress = 0;
		this.usingCompress = false;

		this.serverSupportCompress = new int[0];
	}

	public boolean isUsingCompression() {
		return this.usingCompress;
	}

	/**
	 * 发包时间间隔，设置为负数时使用30
	 */
	public int getKeepAliveInterval() {
		return keepAliveInterval;
	}

	/**
	 * Zero is kept as is; only negative values become 30.
	 */
	public void setKeepAliveInterval(int keepAliveInterval) {
		this.keepAliveInterval = keepAliveInterval;
		if (keepAliveInterval < 0)
			this.keepAliveInterval = 30;
	}
}
