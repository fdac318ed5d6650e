/*
 * Holds one process-wide set of transfer statistics: running byte totals for upload, HTTP download
 * and P2P download, the current rates, and the local and remote peer, IP and port. The lazily
 * created singleton from getInstance is the only instance, so every caller reads and writes the
 * same fields. The byte totals only grow, through the add methods. Every other value is simply
 * replaced by its setter; the P2P parsers, for example, write the remote peer while they parse
 * connection entries.
 */
package com.dorviria.proxystat;

public class MTaskStats {
    /**
     * Totals change only through the add methods, which ignore zero and negative amounts:
     * addUploadBytes(500) then addUploadBytes(-20) leaves 500.
     */
    private long mUploadBytes = 0;
    private long mHttpDownloadBytes = 0;
    private long mP2PDownloadBytes = 0;

    /**
     * Rates are stored exactly as passed to their setters; nothing in this class derives them from
     * the byte totals.
     */
    private int mUploadRate = 0;
    private int mHttpDownloadRate = 0;
    private int mP2PDownloadRate = 0;

    /**
     * "--" is returned until a setter replaces it.
     */
    private String mLocalPeer = "--";
    private String mFarPeer = "--";
    private String mLocalIP = "--";
    private String mRemoteIP = "--";
    private int mLocalPort = 0;
    private int mRemotePort = 0;


    /*以下是计算速率用的临时变量*/

    /*上一次计算时，时间戳 */
    private long mLastUpTimeStamp = 0;
    /* 上一次计算时，上传字节数*/
    private long mLastUpBytes = 0;
    private long mLastHttpTimeStamp = 0;
    private long mLastHttpBytes = 0;
    private long mLastP2PTimeStamp = 0;
    private long mLastP2PBytes = 0;

    /**
     * Private so that LazyHolder holds the only instance.
     */
    private MTaskStats() {
    }

    /**
     * LazyHolder is initialised on the first call, and the JVM initialises a class once, so each
     * call returns the same object.
     */
    public static final MTaskStats getInstance() {
        return LazyHolder.INSTANCE;
    }

    public void addUploadBytes(long b) {
        if (b > 0) {
            this.mUploadBytes += b;
        }
    }

    public long getUploadBytes() {
        return this.mUploadBytes;
    }

    public void addP2PDownloadBytes(long b) {
        if (b > 0) {
            this.mP2PDownloadBytes += b;
        }

    }

    public long getP2PDownloadBytes() {
        return this.mP2PDownloadBytes;
    }

    public void addHttpDownloadBytes(long b) {
        if (b > 0) {
            this.mHttpDownloadBytes += b;
        }

    }

    public long getHttpDownloadBytes() {
        return mHttpDownloadBytes;
    }

    public int getUploadRate() {
        return mUploadRate;
    }

    public void setUploadRate(int uploadRate) {
        this.mUploadRate = uploadRate;
    }


    public int getHttpDownloadRate() {
        return mHttpDownloadRate;
    }

    public void setHttpDownloadRate(int httpDownloadRate) {
        this.mHttpDownloadRate = httpDownloadRate;
    }

    public int getP2PDownloadRate() {
        return mP2PDownloadRate;
    }

    public void setP2PDownloadRate(int p2PDownloadRate) {
        this.mP2PDownloadRate = p2PDownloadRate;
    }


    public void setLocalPeer(String localPeer) {
        this.mLocalPeer = localPeer;
    }

    public String getLocalPeer() {
        return mLocalPeer;
    }

    /**
     * Both P2P parsers call this for each connected peer entry, so the peer they wrote last is the
     * one kept.
     */
    public void setRemotePeer(String farPeer) {
        this.mFarPeer = farPeer;
    }

    public String getRemotePeer() {
        return mFarPeer;
    }

    public void setLocalIP(String localIP) {
        this.mLocalIP = localIP;
    }

    public String getLocalIP() {
        return mLocalIP;
    }

    public void setRemoteIP(String remoteIP) {
        this.mRemoteIP = remoteIP;
    }

    public String getRemoteIP() {
        return mRemoteIP;
    }

    public void setLocalPort(int localPort) {
        this.mLocalPort = localPort;
    }

    public int getLocalPort() {
        return mLocalPort;
    }

    public void setRemotePort(int remotePort) {
        this.mRemotePort = remotePort;
    }

    public int getRemotePort() {
        return mRemotePort;
    }

    static class LazyHolder {
        private static final MTaskStats INSTANCE = new MTaskStats();

        private LazyHolder() {
        }
    }
}
