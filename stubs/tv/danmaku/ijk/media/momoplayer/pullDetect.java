// Stands in for the player fork's per-connection pull record.
package tv.danmaku.ijk.media.momoplayer;

public class pullDetect {
    public long timestamp;
    public long dnsTime;
    public long tcpConnectTime;
    public long httpTime;
    public int httpResponseCode;
    public long firstPacketTime;
    public long firstIFrameTime;
    public String cdnIp;
    public int unixErrno;
    public int ffmpegErrno;
    public String url;
}
