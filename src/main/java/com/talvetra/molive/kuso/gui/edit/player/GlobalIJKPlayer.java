/*
 * Wraps one ijk VOD player behind IMediaPlayer, turning its callbacks into the idle, buffering,
 * ready and ended states that EventListeners receive. prepare releases any previous player, builds
 * a new one, may swap the URL host through RefereeService, and picks the preloader's proxy URI,
 * the player's own cache or a direct source before starting asynchronous preparation. onPrepared
 * restores a position saved in a static per-URI map and applies playWhenReady; onInfo,
 * onCompletion and onError then move the state. release saves the position, hands the player to
 * PlayerReleaser and resets per-playback fields, so start, pause and seekTo do nothing until the
 * next onPrepared.
 */
package com.talvetra.molive.kuso.gui.edit.player;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.talvetra.mdlog.MDLog;
import com.talvetra.mmutil.NetUtils;
import com.talvetra.mmutil.toast.Toaster;
import com.talvetra.molive.kuso.AppContext;
import com.talvetra.referee.RefereeService;
import com.talvetra.vodcacheproxy.logManger.MediaVodReportLogManger;
import com.talvetra.vodcacheproxy.preload.IJKMediaPreLoader;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.danmaku.ijk.media.momoplayer.IjkMediaMeta;
import tv.danmaku.ijk.media.momoplayer.IjkVodMediaPlayer;
import tv.danmaku.ijk.media.momoplayer.option.format.AvFormatOption_HttpDetectRangeSupport;
import tv.danmaku.ijk.media.momoplayer.pullDetect;

import unnamed.ClientLogger;
import unnamed.EventNames;

public class GlobalIJKPlayer extends BaseTextureReusablePlayer implements tv.danmaku.ijk.media.momoplayer.IMediaPlayer.OnCompletionListener, tv.danmaku.ijk.media.momoplayer.IMediaPlayer.OnErrorListenerWithInfo, tv.danmaku.ijk.media.momoplayer.IMediaPlayer.OnInfoListenerWithInfo, tv.danmaku.ijk.media.momoplayer.IMediaPlayer.OnPreparedListener, tv.danmaku.ijk.media.momoplayer.IMediaPlayer.OnSeekCompleteListener, tv.danmaku.ijk.media.momoplayer.IMediaPlayer.OnVideoSizeChangedListener {

    /**
     * Saved positions keyed by the original URI, before any host swap. The map is static, so the
     * singleton and every instance from getNewInstance share it. release and updatePlayPosition
     * write it, and onPrepared reads it.
     */
    private static LruCache<Uri, Long> playPositionMap = new LruCache<>(20);

    /**
     * Holder idiom: the shared instance is built the first time getInstance touches this class,
     * and JVM class initialization makes that happen once.
     */
    static class SingletonHolder {
        private static final GlobalIJKPlayer ijkPlayer = new GlobalIJKPlayer();

        private SingletonHolder() {

        }
    }

    /**
     * Null until initialPlayer runs inside prepare, and set back to null by release.
     */
    private IjkVodMediaPlayer player;
    private CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Holds one of the IMediaPlayer STATE_ constants. While it is STATE_IDLE, validPlayer is
     * false, which blocks start, pause, seekTo, the immediate effect of setPlayWhenReady and the
     * position and duration getters.
     */
    private int playbackState = STATE_IDLE;
    /**
     * Persistent listeners: release clears listeners but not this list, so these outlive a
     * playback. They receive only the loading changes sent by setLoading.
     */
    private List<StateChangeListener> backupListenerList = new CopyOnWriteArrayList<>();
    private ErrorListener errorListener;
    private boolean isLoading;
    private long cachedFileSize = 0;
    /**
     * Set in prepare from whether the URI path contains "h265"; an empty path leaves the previous
     * value. Reported as params[9].
     */
    private boolean h265Playing = false;
    /**
     * Original URI of the current playback, recorded before the host swap. Used as the
     * position-map key and cleared by release.
     */
    private Uri currentUri;
    /**
     * Replacement host chosen by replaceUri. When it is an IP literal, prepare sends the original
     * host name as a Host header.
     */
    private String playingHost;
    /**
     * Keeps only the path part of videoId, dropping scheme, host and query. initialPlayer hands
     * that path to the player only when it builds one, so call this before prepare.
     */
    public void setMediaLogVideoInfo(String opusId, String videoId) {
        this.opusId = opusId;
        if (!TextUtils.isEmpty(videoId)) {
            Uri uri = Uri.parse(videoId);
            if (null != uri) {
                this.videoId = uri.getPath();
            }
        }
    }

    public void setUploadMediaLog(boolean uploadMediaLog) {
        // Read by the log callback each time it fires. release resets it to false when a player
        // existed.
        this.isUploadMediaLog = uploadMediaLog;
    }

    /**
     * Cleared by release. The upload callback reads it when a log is sent, not when the callback
     * is created.
     */
    private String opusId = null;
    private String videoId = null;
    private boolean isUploadMediaLog = false;
    private MediaVodReportLogManger.LogUploadCallBack logUploadCallBack = null;
    /**
     * Hash code of the activity that owns playback. resume(int) and the activity-taking
     * prepareAndSeek set it; pause(int) and the release overloads compare against it.
     */
    private int playingActivity;
    /**
     * Whether the live player uses hardware decoding. It is forced false below Lollipop, and it
     * picks the PlayerReleaser path in release.
     */
    private boolean currentMediaCodec;
    /**
     * When true, onCompletion starts the player again. release turns it back on.
     */
    private boolean isLoopPlay = true;
    /**
     * Applied when onPrepared fires. release resets it to true.
     */
    private boolean playWhenReady = true;
    private boolean useProxyOrCache = true;
    private boolean canBuffering = false;
    private boolean supportMediaCodec = false;
    private boolean useSmartCache = true;
    /**
     * Surface made by setSurfaceToPlayer(SurfaceTexture), kept so it can be released once the next
     * one replaces it.
     */
    private Surface playerSurface;

    private GlobalIJKPlayer() {

    }

    public void setSupportMediaCodec(boolean supportMediaCodec) {
        this.supportMediaCodec = supportMediaCodec;
    }

    /**
     * Ignored while idle, so a loading flag cannot be raised before onPrepared or after release.
     * Otherwise every persistent listener is told, even when the value did not change.
     */
    public void setLoading(boolean loading) {
        if (playbackState == STATE_IDLE) {
            return;
        }

        isLoading = loading;

        for (StateChangeListener stateChangeListener : backupListenerList) {
            stateChangeListener.onLoadingChanged(loading);
        }
    }

    public void setLoopPlay(boolean loopPlay) {
        isLoopPlay = loopPlay;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public static GlobalIJKPlayer getInstance() {
        return SingletonHolder.ijkPlayer;
    }

    /**
     * Separate player with its own fields; it shares only the static position map with the
     * singleton.
     */
    public static GlobalIJKPlayer getNewInstance() {
        return new GlobalIJKPlayer();
    }

    /**
     * Does nothing if a player exists, so these options reach only a freshly built player; prepare
     * releases the old one first to make sure of that. The argument turns hardware decoding on,
     * except below Lollipop where it is forced off, and the outcome is stored in the field for
     * release.
     */
    private void initialPlayer(boolean currentMediaCodec) {
        if (player == null) {
            player = new IjkVodMediaPlayer(AppContext.getInstance().getApplication());
            player.setOption(4, "overlay-format", 842225234L);
            // Frame skipping
            player.setOption(4, "framedrop", 12L);
            player.setOption(1, "http-detect-range-support", 0);
            player.setOption(2, "skip_loop_filter", 0);

            player.setOption(4, "ignore-duration-first-video", 1);

            player.setOption(4, "enable_cache_duration", useSmartCache ? 1 : 0);
            player.setOption(4, "max_cache_duration_inms", 3000);
            player.setOption(4, "min_watch_time_in_ms", 3100);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                player.setMediaCodecEnabled(false);
                this.currentMediaCodec = false;
            } else {
                player.setMediaCodecEnabled(currentMediaCodec);
                this.currentMediaCodec = currentMediaCodec;
            }
            player.setAvOption(AvFormatOption_HttpDetectRangeSupport.Disable);
            player.setOnErrorListener(this);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnInfoListener(this);
            player.setOnVideoSizeChangedListener(this);
            player.setOnSeekCompleteListener(this);
            if (!TextUtils.isEmpty(videoId))
                player.setVideoID(videoId);
            // The callback reads isUploadMediaLog and opusId each time it fires, so later setter
            // calls take effect without rebuilding. release detaches it.
            logUploadCallBack = new MediaVodReportLogManger.LogUploadCallBack() {
                @Override
                public void LogUpload(String opId, String param) {
                    if (isUploadMediaLog)
                        ClientLogger.INSTANCE.uploadMediaLog(opusId, opId, param);
                }
            };
            player.setLogUploadCallBack(0, 0, logUploadCallBack);
        }
    }

    /**
     * Stores the live position for the current URI so a later prepareAndSeek resumes there. Does
     * nothing while idle.
     */
    public void updatePlayPosition() {
        if (currentUri != null && validPlayer()) {
            playPositionMap.put(currentUri, player.getCurrentPosition());
        }
    }

    public void clearPlayPosition() {
        // Empties the shared map, which affects every instance.
        playPositionMap.evictAll();
    }

    public void prepareAndSeek(Uri uri, int playingActivity, String playingHost, boolean h265Playing, String stage, String boxType) {
        // Records the owning activity first so that pause(int) and release(int) from it match.
        this.playingActivity = playingActivity;
        prepareAndSeek(uri, playingHost, h265Playing, stage, boxType);
    }

    public void prepareAndSeek(Uri uri) {
        prepareAndSeek(uri, null, false, null, null);
    }

    /**
     * Keeps any stored position. The seek itself happens in onPrepared, because seekTo is ignored
     * until the state leaves STATE_IDLE.
     */
    public void prepareAndSeek(Uri uri, String playingHost, boolean h265Playing, String stage, String boxType) {
        if (prepare(uri, playingHost, h265Playing, stage, boxType, true, supportMediaCodec) && playPositionMap.containsKey(uri)) {
            long position = playPositionMap.get(uri);
        }
    }

    @Override
    public void prepare(Uri uri) {
        // Drops any stored position for uri, so playback starts from the beginning, and uses
        // supportMediaCodec as the hardware-decoding choice.
        prepare(uri, null, false, null, null, false, supportMediaCodec);
    }

    @Override
    public void prepare(Uri uri, boolean useSurface) {
        // useSurface is passed through as the hardware-decoding flag.
        prepare(uri, null, false, null, null, false, useSurface);
    }

    /**
     * Returns false below Jelly Bean or when setting up the data source throws. Otherwise it
     * returns true.
     */
    private boolean prepare(Uri uri, String playingHost, boolean canHevc, String stage, String boxType, boolean keepPostion, boolean useSurface) {
        if (!isPlayableVersion()) {
            return false;
        }
        // Releasing here saves the old position, notifies listeners of STATE_IDLE and then clears
        // them. When a player already existed, EventListeners and the ErrorListener must therefore
        // be added after prepare, not before.
        if (player != null) {
            release();
        }
        //first cancel connection
        IJKMediaPreLoader.getInstance(AppContext.getInstance().getApplication()).cancelLoad(uri);
        // This runs after release has just stored the old position. If the same URI was playing,
        // plain prepare still restarts it from zero.
        if (!keepPostion)
            playPositionMap.remove(uri);

        String uriPath = uri.getPath();
        if (!TextUtils.isEmpty(uriPath))
            h265Playing = uriPath.contains("h265");
        canBuffering = false;
        initialPlayer(useSurface);
        String requestHost = null;
        try {
            // requestHost stays null for schemes other than http and https. replaceUri then
            // returns the URI unchanged, and no Host header is sent.
            String scheme = uri.getScheme();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                requestHost = uri.getHost();
            }
            // Set before the rewrite below, so position lookups and getCurrentUri use the original
            // URI.
            this.currentUri = uri;
            //replace referee host
            uri = replaceUri(uri, requestHost);
            // When the swapped-in host is an IP address, the server still needs the original name,
            // which goes in the Host header.
            if (!TextUtils.isEmpty(this.playingHost) && NetUtils.isIPHost(this.playingHost) && !TextUtils.isEmpty(requestHost)) {
                player.setOption(1, "headers", "Host: " + requestHost + "\r\n");
            }
            // The player key comes from the original path, not from the rewritten URL.
            player.setPlayerKey(uriPath);
            if (uri.toString().startsWith("http") || uri.toString().startsWith("https")) {
                // When the preloader reports method 1, the player's own cache is off. With
                // useProxyOrCache it reads through the preloader's proxy URI, and cachedFileSize
                // records the preloader's answer for the original URI.
                if (IJKMediaPreLoader.getInstance(AppContext.getInstance().getApplication()).getPreloadMethod() == 1) {
                    if (useProxyOrCache) {
                        player.setOption(4, "enable_ijk_cache", 0);
                        Uri proxyUri = IJKMediaPreLoader.getInstance(AppContext.getInstance().getApplication()).getProxyUri(uri, requestHost);
                        player.setDataSource(proxyUri.toString());
                        cachedFileSize = IJKMediaPreLoader.getInstance(AppContext.getInstance().getApplication()).isCache(currentUri);
                    } else {
                        player.setOption(4, "enable_ijk_cache", 0);
                        player.setDataSource(uri.toString());
                    }
                } else {
                    // Otherwise the player reads the rewritten URL directly, and useProxyOrCache
                    // switches its built-in cache.
                    if (!useProxyOrCache) {
                        player.setOption(4, "enable_ijk_cache", 0);
                    } else {
                        player.setOption(4, "enable_ijk_cache", 1);
                    }
                    player.setDataSource(uri.toString());
                }
            } else {
                player.setDataSource(uri.toString());
            }
            // Preparation is asynchronous and finishes in onPrepared or onError. Until then the
            // state stays STATE_IDLE, so controls called in between are ignored; only
            // playWhenReady is applied later.
            player.prepareAsync();
        } catch (Throwable t) {
            // Any failure here, including one from the preloader, is logged and shown as a toast.
            // The player stays assigned until the next prepare or release.
            Log.e("ijkPlayer", "prepare failed", t);
            reportPlayerError(t);
            return false;
        }
        return true;
    }

    /**
     * 利用referee替换host
     */
    private Uri replaceUri(Uri uri, String requestHost) {
        // Without a host, the URI is returned as is. Otherwise RefereeService is asked for a
        // usable host for the full URL. If it returns a different one, String.replace swaps every
        // occurrence of the old host text in the URL, not only the authority, and playingHost
        // records the new host.
        if (TextUtils.isEmpty(requestHost)) {
            return uri;
        }
        if (!TextUtils.isEmpty(requestHost)) {
            String url = uri.toString();
            String replaceUrl = RefereeService.getInstance().getUseableHost(url);
            if (!TextUtils.isEmpty(replaceUrl) && !TextUtils.equals(replaceUrl, requestHost)) {
                playingHost = replaceUrl;
                url = url.replace(requestHost, replaceUrl);
                MDLog.d("ijkPlayer", "referee-replace-video:%s-->%s", requestHost, replaceUrl);
                uri = Uri.parse(url);
            } else {
                MDLog.d("ijkPlayer", "no-replace-video:%s-->%s", requestHost, replaceUrl);
            }
        }
        return uri;
    }

    private boolean isPlayableVersion() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return true;
        }
        return false;
    }

    public void pause(int activityHashCode) {
        // Only the activity that last claimed playback can pause it; calls from any other activity
        // are ignored.
        if (playingActivity != activityHashCode) {
            return;
        }

        pause();
    }

    public void resume(int activityHashCode) {
        // Claims ownership for this activity before starting, so its later pause(int) and
        // release(int) take effect.
        playingActivity = activityHashCode;
        start();
    }

    @Override
    public void resume() {
        start();
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        // The flag is stored even while idle so that onPrepared can apply it. With a prepared
        // player it starts or pauses at once and notifies listeners.
        this.playWhenReady = playWhenReady;
        if (validPlayer()) {
            if (playWhenReady) {
                player.start();
            } else {
                player.pause();
            }
            callbackStateChanged();
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void setSilentMode(boolean silentMode) {
        // Needs only an existing player, so it works before preparation ends, unlike the controls
        // gated by validPlayer.
        if (player != null) {
            player.setVolume(silentMode ? 0.0f : 1.0f, silentMode ? 0.0f : 1.0f);
        }
    }

    @Override
    @UiThread
    public void seekTo(long position) {
        if (validPlayer()) {
            player.seekTo(position);
        }
    }

    public void addPersistentEventListener(StateChangeListener listener) {
        backupListenerList.add(listener);
    }

    public void removePersistentEventListener(StateChangeListener listener) {
        backupListenerList.remove(listener);
    }

    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    @Override
    @UiThread
    public long getCurrentPosition() {
        // Returns 0 while the state is STATE_ENDED. onCompletion sets that state even when it
        // restarts the player for looping.
        if (playbackState == STATE_ENDED) {
            return 0;
        }

        return validPlayer() ? (int) player.getCurrentPosition() : 0;
    }

    @Override
    @UiThread
    public long getDuration() {
        return validPlayer() ? (int) player.getDuration() : 0;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    public boolean validPlayer() {
        // True from onPrepared until the next release or onError; onError sets the state to idle
        // but leaves the player assigned.
        return playbackState != STATE_IDLE && player != null;
    }

    public void release(Uri uri, ExoTextureLayout exoTextureLayout, int activityHashCode) {
        // Releases only when the URI, texture layout and owning activity all match the current
        // playback, so a view recycled for another video cannot stop this one. uri and
        // exoTextureLayout must be non-null because equals is called on them.
        if (uri.equals(currentUri) && exoTextureLayout.equals(currentTextureLayout) && playingActivity == activityHashCode) {
            release();
        }
    }

    public void release(int activityHashCode) {
        if (playingActivity != activityHashCode) {
            return;
        }

        release();
    }

    @Override
    @UiThread
    public void release() {
        opusId = null;
        setLoopPlay(true);
        playbackState = STATE_IDLE;
        playWhenReady = true;
        // Listeners are told about STATE_IDLE before they are cleared below, so the final state
        // reaches them.
        callbackStateChanged();
        if (player != null) {
            player.setLogUploadCallBack(0, 0, null);
            isUploadMediaLog = false;
            if (currentUri != null) {
                // Saves the position before the player is torn down, so this URI can resume later.
                playPositionMap.put(currentUri, player.getCurrentPosition());
            }
            // A software-decoding player goes through the superclass release. A hardware-decoding
            // one hands its texture layout and saved SurfaceTexture to PlayerReleaser, and this
            // object drops its references to both.
            if (!currentMediaCodec) {
                PlayerReleaser.releasePlayer(player);
                super.release();
            } else {
                PlayerReleaser.releasePlayer(player, currentTextureLayout, savedSurfaceTexture);
                savedSurfaceTexture = null;
                currentTextureLayout = null;
            }

            player = null;
        }

        currentUri = null;
        listeners.clear();
        errorListener = null;
        isLoading = false;
    }

    @Override
    public Uri getCurrentUri() {
        return currentUri;
    }

    private void reportPlayerError(Throwable throwable) {
        Toaster.showInvalidate("视频播放错误, 请重试");
    }

    @Override
    public void setSurfaceToPlayer(SurfaceTexture surfaceTexture) {
        // No effect until prepare has built a player. The new Surface is attached before the old
        // one is released, so the player never holds a released Surface.
        if (player != null) {
            // A new Surface wraps the texture on each call. The previous one is released once
            // replaced.
            Surface surface = new Surface(surfaceTexture);
            player.setSurface(surface);
            if (playerSurface != null) {
                playerSurface.release();
            }
            playerSurface = surface;
        }
    }

    @Override
    public void setSurfaceToPlayer(Surface surface) {
        // The caller keeps ownership of this Surface. It is not stored in playerSurface, so this
        // object never releases it.
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSeekComplete(tv.danmaku.ijk.media.momoplayer.IMediaPlayer iMediaPlayer) {
        if (listeners != null) {
            for (EventListener listener : listeners) {
                listener.onSeekComplete();
            }
        }
        Log.e("getCurrentPosition", "onSeekComplete: " + iMediaPlayer.getCurrentPosition());
    }

    @Override
    public void addListener(EventListener eventListener) {
        if (listeners != null) {
            listeners.add(eventListener);
        }
    }

    @Override
    public void removeListener(EventListener eventListener) {
        if (listeners != null) {
            listeners.remove(eventListener);
        }
    }

    @Override
    public boolean onError(tv.danmaku.ijk.media.momoplayer.IMediaPlayer iMediaPlayer, int what, int extra, String errorMsg) {
        if (errorListener != null) {
            errorListener.onPlayerError(what, extra);
        }

        playbackState = STATE_IDLE;
        Toaster.show(getErrorString(what, extra));
        if (currentMediaCodec && what == -2005) {
            release();
        }

        return true;
    }

    @Override
    public boolean onError(tv.danmaku.ijk.media.momoplayer.IMediaPlayer iMediaPlayer, int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared(tv.danmaku.ijk.media.momoplayer.IMediaPlayer iMediaPlayer) {
        playbackState = STATE_BUFFERING;
        callbackStateChanged();
        if (playPositionMap.containsKey(currentUri)) {
            Long position = playPositionMap.get(currentUri);
            seekTo(position);
        }
        if (player != null) {
            if (playWhenReady) {
                player.start();
            } else {
                player.pause();
            }
        }
    }

    @Override
    public void onCompletion(tv.danmaku.ijk.media.momoplayer.IMediaPlayer iMediaPlayer) {
        EventNames.Companion.trackEvent(EventNames.Companion.getEVENT_PLAY_VIDEO_TO_END());
        playbackState = STATE_ENDED;
        callbackStateChanged();
        if (player != null && isLoopPlay) {
            player.start();
        }
    }

    @Override
    public boolean onInfo(tv.danmaku.ijk.media.momoplayer.IMediaPlayer iMediaPlayer, int what, int extra, String message) {
        if (701 == what) {
            playbackState = STATE_BUFFERING;
        } else if (702 == what) {
            playbackState = STATE_READY;
        } else if (3 == what) {
            //视频第一帧渲染完成
            canBuffering = true;
            getMediaParams();
            playbackState = STATE_READY;
        } else if (4 == what) {
            long currentPosition = 0;
            if (player != null) {
                currentPosition = getCurrentPosition();
            }
        }
        callbackStateChanged();
        return false;
    }

    @Override
    public boolean onInfo(tv.danmaku.ijk.media.momoplayer.IMediaPlayer iMediaPlayer, int what, int extra) {
        return false;
    }

    @Override
    public void onVideoSizeChanged(tv.danmaku.ijk.media.momoplayer.IMediaPlayer iMediaPlayer, int width, int height, int sar_num, int sar_den) {
        if (listeners != null) {
            for (EventListener listener : listeners) {
                listener.onVideoSizeChanged(width, height, sar_num, sar_den);
            }
        }
    }

    /**
     * CopyOnWriteArrayList iterates over a snapshot, so a listener may remove itself inside the
     * callback without breaking the loop.
     */
    private void callbackStateChanged() {
        if (listeners != null) {
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, playbackState);
            }
        }
    }

    /**
     * Returns 11 slots, all 0 while idle: 0 audio bitrate; 1, 2, 3 video bitrate, width and
     * height; 4 datasize; 5 connection time; 6 connection time plus first-packet time; 7 cached
     * flag; 8 hardware support; 9 h265; 10 smart cache. Each group is read in its own try block,
     * so a missing audio stream leaves slot 0 at 0 while the video slots are still filled.
     */
    public long[] getMediaParams() {
        long[] params = new long[11];
        if (validPlayer()) {
            try {
                params[0] = player.getMediaInfo().mMeta.mAudioStream.mBitrate;
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                IjkMediaMeta mediaMeta = player.getMediaInfo().mMeta;
                params[1] = mediaMeta.mVideoStream.mBitrate;
                params[2] = mediaMeta.mVideoStream.mWidth;
                params[3] = mediaMeta.mVideoStream.mHeight;
                params[4] = mediaMeta.getInt("datasize");
                params[7] = mediaMeta.isCached;
                params[8] = supportMediaCodec ? 1 : 0;
                params[9] = h265Playing ? 1 : 0;
                params[10] = useSmartCache ? 1 : 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                pullDetect[] pullDetects = player.getPullDetectStatus();
                if (pullDetects != null && pullDetects.length > 0) {
                    //连接建立时间
                    params[5] = pullDetects[0].timestamp;
                    //第一包音视频到达时间
                    params[6] = pullDetects[0].timestamp + pullDetects[0].firstPacketTime;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return params;
    }

    public void start() {
        // Ignored before onPrepared; use setPlayWhenReady to start once preparation finishes. Each
        // call that is accepted records a play event.
        if (validPlayer()) {
            EventNames.Companion.trackEvent(EventNames.Companion.getEVENT_PLAY_VIDEO());
            player.start();
        }
    }

    @Override
    public void pause() {
        if (validPlayer()) {
            player.pause();
        }
    }

    public boolean isPlaying() {
        // Checks only that a player exists, not the playback state.
        if (player != null) {
            return player.isPlaying();
        }
        return false;
    }

    /**
     * 是否要使用ijk自带的缓存
     */
    public void setUseProxyOrCache(boolean useProxyOrCache) {
        // Takes effect at the next prepare. With preload method 1 it chooses the proxy URI over a
        // direct source; otherwise it switches the player's own cache.
        this.useProxyOrCache = useProxyOrCache;
    }

    public void setVolume(float silentVolume) {
        if (player != null) {
            player.setVolume(silentVolume, silentVolume);
        }
    }

    /**
     * extra is not used. The listed codes (-1001 to -1007 and -1010) give the network-connection
     * message, and any other code keeps the generic retry message.
     */
    private String getErrorString(int what, int extra) {
        String errorString = "视频播放错误, 请重试 ";
        switch (what) {
            case -1010:
            case -1007:
            case -1006:
            case -1005:
            case -1004:
            case -1003:
            case -1002:
            case -1001:
                errorString = "网络连接错误，请检查网络后重试";
                break;
        }
        return errorString;
    }
}
