/*
 * Decodes a video's audio track and any added recordings into in-memory 16-bit mono 44100 Hz PCM,
 * places each piece on one shared sample timeline, and mixes them for live playback or for writing
 * into an MP4. setVideoUrl must come first: it creates the origin track and starts a decode
 * thread, and the origin frame count it sets caps every mix length and how much of each recording
 * is decoded. Recordings then go through addAudioTrack, addAudioFragment and addFragmentPcm, which
 * decode on their own threads and pass each fragment through its track's effect processor. A
 * long-lived play thread and a per-save thread both walk the timeline in 1024-sample blocks. In
 * each block they sum the recording fragments and use the origin audio only when no recording
 * covers that block. Progress, completion and errors reach the caller through the listener set by
 * setExtrackListener.
 */
package com.dorviria.live.editer;

import android.util.Log;

import com.core.glcore.config.PacketData;
import com.talvetra.mediacore.audio.AudioProcess;
import com.talvetra.moment.config.MRecorderActions;
import com.talvetra.moment.mediautils.AudioDecoder;
import com.talvetra.moment.mediautils.AudioPlayer;
import com.talvetra.moment.mediautils.MP4Fast;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * All buffers use the fixed format declared further down, 44100 Hz, 16 bits and one channel. One
 * sample is therefore two bytes, which the mixers rely on when they turn sample offsets into byte
 * offsets by multiplying by 2.
 */
public class AudioExtrackPCM implements IAudioExtrackInterface {
    private final static String TAG = "AudioExtrackPCM";
    /**
     * Gates most of the logging below; showLog changes it at runtime.
     */
    private boolean mVerbose = true;

    /**
     * Kept so that a later save can hand the source video to Mp4Wrapper along with the mixed
     * audio.
     */
    private String mSrcURL = "";//原始URL地址

    /**
     * Used as both track id and fragment owner for the audio decoded from the video. After
     * setVideoUrl runs, addAudioTrack with this id returns -1 because the id already exists.
     */
    public final int ORIGIN_TRACK = -1;//原始视频音轨的ID

    /**
     * A span of decoded PCM placed on the timeline by sample indices. It holds the raw bytes, a
     * short copy and, for recordings, the effect output. The play and save loops read recording
     * fragments through mEffectBuf and origin fragments through mPCMBuf.
     */
    class PCMFragment {
        private int mTrackId;                            //所属音轨的Id
        private int mFragmentId;                         //Fragment的Id
        private boolean isOriginTrack;                   //是否原始音轨的Fragment对象
        private int mStartPts;                          //开始分段在混合过程中，从什么时间开始。单位为毫秒。
        private boolean bEndofDuration = false;        //在原始音轨中，是否延长到结尾
        private ByteBuffer mPCMBuf;                        //PCM缓冲区,原始PCM
        protected short[] shortPcm;                                //转换为short值，原始PCM
        private ShortBuffer mShortBuf;                        //PCM Short格式的缓冲区
        private volatile ByteBuffer mEffectBuf;                        //特效处理以后的PCM格式的Buf
        private int mEndSampleIndexOfEffect;           //总得采样率个数,可能和原始PCM的采样率个数不同
        private int mBeginSampleIndex;                  //开始采样率的位置，在总的PCM采样率别序列中的位置
        private int mEndSampleIndex;                   //结束采样率的位置，在总的PCM采样率别序列中的位置
        private int mEffectId = 0;                     //对当前音轨进行特效处理，默认不进行。
        private float fVolume = 1.0f;                   //音量的权重。
        private ShortBuffer mEffectShortBuf;                    //特效处理以后的Short格式的Buff
        private short[] effectShortPcm;                            //特效处理以后的Short格式的PCM

        /**
         * Only the track id is stored here. addAudioFragment assigns mFragmentId after
         * construction, while the origin fragment built in setVideoUrl keeps the default 0.
         */
        PCMFragment(int trackId, int fragmentId) {
            mTrackId = trackId;
        }

        /**
         * Copies the whole backing array of the argument into a new buffer of the same capacity,
         * ignoring the source's position and limit, then flips so the limit equals that capacity.
         * The argument must therefore be array-backed. The start index and end index are trusted
         * as given.
         */
        public void setPCMBuffer(int startPts, int startIndex, int endIndex, ByteBuffer buffer) {
            mStartPts = startPts;
            mBeginSampleIndex = startIndex;
            mEndSampleIndex = endIndex;
            mPCMBuf = ByteBuffer.allocate(buffer.capacity());
            mPCMBuf.put(buffer.array());
            mPCMBuf.flip();
        }
    }

    /**
     * Groups the fragments of one track under a shared effect id, mute flag and volume. Each track
     * owns its own effect processor. The class is Runnable so that applyEffect can reprocess every
     * fragment on a background thread.
     */
    class PCMTrack implements Runnable {

        private int mTrackId;                        //音轨的id
        private boolean isOriginTrack;               //是否原视频音轨
        private boolean bMute = false;                //是否静音此音轨。
        private int mEffectId = 0;                      //特效ID
        private TRACKTYPE mTrackType;              //音轨类型
        ArrayList<PCMFragment> arrFragments;      //分段列表
        private PCMSample mSampleInfo;              //音轨的采样率等信息
        private Thread effectThread = null;          //在单独一个线程处理音频特效
        /**
         * Polled by run between fragments and by effectOnFragment between 2048-byte blocks, so a
         * running pass can be ended early by stopEffectThread.
         */
        private boolean stopThread = false;
        private float fVolume = 1.0f;                //音量的权重0.0~1.0

        private AudioProcess audioProcess;                //音频特效处理接口

        /**
         * Each track opens its own processor with the file-wide sample rate and one channel, so
         * effect state is never shared between tracks.
         */
        PCMTrack() {
            arrFragments = new ArrayList<PCMFragment>();
            audioProcess = new AudioProcess();
            audioProcess.openSabineEf(SAMPLE_RATE, 1, 1024);
            mSampleInfo = new PCMSample(SAMPLE_RATE, SAMPLE_BITS, CHANNEL_COUNT);
        }

        @Override
        public void run() {

            Log.e(TAG, "Effect Process start, EffectId: " + mEffectId);
            audioProcess.adjustAef(mEffectId, true);
            for (PCMFragment fragment : arrFragments) {
                if (stopThread) {
                    break;
                }
                effectOnFragment(fragment);
            }
            Log.e(TAG, "Effect Process finish");
        }

        /**
         * Called from setAudioEffect after mEffectId changes. The old pass is joined before
         * stopThread is cleared. If it were cleared first, the old thread would not see the
         * request and could keep running next to the new one.
         */
        public void applyEffect() {
            audioProcess.adjustAef(mEffectId, true);
            stopEffectThread();
            // stopEffectThread leaves the flag true, so it has to be reset here or the new pass
            // would stop before its first fragment.
            stopThread = false;
            effectThread = new Thread(this);
            effectThread.start();
        }

        /**
         * This waits for the running pass to end, which it does before its next fragment, so no
         * two passes share the processor.
         */
        protected void stopEffectThread() {

            if (effectThread != null) {
                try {
                    stopThread = true;
                    effectThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                effectThread = null;
            }
        }

        /**
         * Has four outcomes. With no decoded PCM it does nothing. With effect 0 it points the
         * effect fields at the original buffers. When output for the current id already exists it
         * reuses it. Otherwise it reprocesses the PCM in 2048-byte blocks. It is called from run
         * and from decodeUrl once a recording finishes decoding.
         */
        public void effectOnFragment(PCMFragment fragment) {
            if (fragment.mPCMBuf == null || fragment.mPCMBuf.limit() <= 0) {
                return;
            }

            // With no effect, the effect fields alias the raw buffers, so mixing reads the
            // unprocessed audio without a copy.
            if (mEffectId == 0) {
                fragment.mEffectId = mEffectId;
                fragment.mEffectBuf = fragment.mPCMBuf;
                fragment.mEndSampleIndexOfEffect = fragment.mEndSampleIndex;
                fragment.mEffectShortBuf = fragment.mShortBuf;
                fragment.effectShortPcm = fragment.shortPcm;
                return;
            }
            // Cache check. A fragment is only redone when its recorded effect id differs or its
            // output buffers are missing or empty.
            if (fragment.mEffectId == mEffectId && fragment.mEffectBuf != null && fragment.mEffectShortBuf != null && fragment.mEffectBuf.limit() > 0 && fragment.mEffectShortBuf.limit() > 0) {
                return;
            }
            fragment.mEffectId = mEffectId;
            fragment.mEffectShortBuf = null;
            fragment.effectShortPcm = null;

            // Effect 0 shares the original buffer, so a new effect needs its own buffer. It is
            // filled privately and published only once complete.
            ByteBuffer effectBuf = ByteBuffer.allocate(fragment.mPCMBuf.limit());
            fragment.mPCMBuf.rewind();
            int bytelen = fragment.mPCMBuf.limit();
            byte[] sourcePcm = fragment.mPCMBuf.array();
            // Sized in shorts to the byte length, which is twice the number of samples, so it
            // normally does not need to grow.
            fragment.mEffectShortBuf = ShortBuffer.allocate(bytelen);
            fragment.effectShortPcm = fragment.mEffectShortBuf.array();
            byte[] processAudioData;
            byte[] one = new byte[2048];
            short[] two;
            // Only whole blocks are processed. For example, 5000 bytes gives 2 blocks, and the
            // last 904 bytes are left out of the effect output.
            int frames = bytelen / 2048;
            for (int i = 0; i < frames; i++) {
                // Clearing the effect fields on stop makes the cache check above fail next time,
                // so an interrupted fragment is processed again in full.
                if (stopThread) {
                    fragment.mEffectBuf = null;
                    fragment.effectShortPcm = null;
                    fragment.mEffectShortBuf = null;
                    return;
                }
                System.arraycopy(sourcePcm, i * 2048, one, 0, 2048);
                processAudioData = audioProcess.processAudioData(one, one.length);

                // bufferPutCheck may return a larger replacement, so the local reference is
                // reassigned before every put.
                effectBuf = bufferPutCheck(effectBuf, processAudioData.length);//处理后的数据可能更长，所以放在循环里检查
                effectBuf.put(processAudioData, 0, processAudioData.length);

                // Only the first 2048 bytes of the processed block, which is 1024 samples, are
                // converted into the short copy.
                two = byteToShort(processAudioData, 2048);
                fragment.mEffectShortBuf = bufferPutCheck(fragment.mEffectShortBuf, two.length);//处理后的数据可能更长，所以放在循环里检查
                // Read again because bufferPutCheck may have swapped in a new ShortBuffer with a
                // different backing array.
                fragment.effectShortPcm = fragment.mEffectShortBuf.array();

                fragment.mEffectShortBuf.put(two, 0, two.length);
            }

            // Flipping sets each limit to the amount actually written. The mixers compare read
            // offsets against that limit.
            effectBuf.flip();
            fragment.mEffectShortBuf.flip();
            fragment.mEffectBuf = effectBuf;

            if (fragment.mEffectShortBuf.array() != fragment.effectShortPcm) {
                Log.e(TAG, "effectOnFragment: ......");
            }

            // Converts the output length back to samples. For example, 88200 bytes over 1 channel
            // and 2 bytes per sample gives 44100 samples, so a begin index of 66150 yields an
            // effect end of 110250.
            fragment.mEndSampleIndexOfEffect = fragment.mBeginSampleIndex + fragment.mEffectBuf.limit() / CHANNEL_COUNT / (SAMPLE_BITS / 8);
            Log.e(TAG, "*************effectOnFragment: " + fragment.mFragmentId + " Effect ID: " + fragment.mEffectId);

            // The listener hears about each fragment that was actually processed, with the track
            // id and the effect id.
            if (mStatusListener != null) {
                mStatusListener.onSefEffectFinish(mTrackId, mEffectId);
            }
        }
    }

    /**
     * Sample format of a track. addPcmBuffer reads it to convert milliseconds and byte counts into
     * sample indices.
     */
    class PCMSample {
        private int mSampleRate;
        private int mSampleBits;
        private int mChannel;

        PCMSample(int sampleRate, int sampleBits, int channelcount) {
            mSampleRate = sampleRate;
            mSampleBits = sampleBits;
            mChannel = channelcount;
        }
    }

    /**
     * Static and built lazily, so every instance and the static getAudioEffectList share one map.
     */
    private static Map<String, Integer> mEffectMap;

    /**
     * The PlayThread constructor starts the thread itself, so each instance owns a waiting
     * playback thread until release is called.
     */
    public AudioExtrackPCM() {
        initEffectMap();
        mArrTracks = new ArrayList<PCMTrack>();
        mPlayThread = new PlayThread();
    }

    public enum TRACKTYPE {
        TRACK_ORIGIN,           //原始视频文件的音频数据
        TRACK_BACKGROUNDMUSIC,  //加载用户添加的背景音乐文件
        TRACK_RECORD,           //用户实时录音进行合成
        TRACK_EFFECT,           //用户创建的特效音轨
    }

    /**
     * Only the playback thread is told to exit. Decode, effect and save threads that are already
     * running carry on.
     */
    @Override
    public void release() {
        mPlayThread.exitPlay();
    }

    @Override
    public void setExtrackListener(final IAudioExtrackListener listener) {
        mStatusListener = listener;
    }

    /**
     * Creates the origin track with a single fragment, id 0, and starts decoding the whole source
     * on a separate thread. The call returns before any PCM is available; completion is reported
     * through onLoadComplete.
     */
    @Override
    public void setVideoUrl(final String srcUrl) {  //第一步，先设置URL
        mOrginTrack = new PCMTrack();
        mOrginTrack.mTrackId = ORIGIN_TRACK;
        mOrginTrack.mTrackType = TRACKTYPE.TRACK_ORIGIN;
        PCMFragment fragment = new PCMFragment(ORIGIN_TRACK, 0);
        fragment.isOriginTrack = true;
        mOrginTrack.arrFragments.add(fragment);
        if (mVerbose) {
            Log.e(TAG, "setVideoUrl: add frament, ID:0");
        }
        mOrginTrack.isOriginTrack = true;
        mArrTracks.add(mOrginTrack);

        //在解码线程中从URL地址载入PCM数据。
        mSrcURL = srcUrl;
        // A start of 0 places the origin at sample 0. Because the origin branch of decodeUrl
        // ignores the end argument for its frame count, the length is taken from the file's full
        // duration.
        decodePcmFromUrl(srcUrl, ORIGIN_TRACK, 0, 0, 0, 0);
    }

    /**
     * 添加一个录音的音轨
     *
     * @param trackID 音轨的ID
     * @return 若成功返回1，音轨已存在返回-1
     */
    @Override
    public int addAudioTrack(int trackID, TRACKTYPE type) {//第二步 添加录音司轨道
        // Duplicate ids are refused with -1, so a track id is unique among tracks added through
        // this method.
        if (isExistAudioTrack(trackID)) {
            return -1;
        }

        PCMTrack track = new PCMTrack();
        track.mTrackId = trackID;
        // The track flag only affects CalcMaxFrame. The mixers decide whether audio is origin
        // audio by each fragment's own isOriginTrack, set in addAudioFragment.
        track.isOriginTrack = (type == TRACKTYPE.TRACK_ORIGIN ? true : false);
        track.mTrackType = type;

        synchronized (mArrTracks) {
            mArrTracks.add(track);
        }
        return 1;
    }

    @Override
    public int delAudioTrack(int trackID) {
        Iterator<PCMTrack> iterator = mArrTracks.iterator();
        while (iterator.hasNext()) {
            PCMTrack track = iterator.next();
            if (trackID == track.mTrackId) {
                iterator.remove();
                break;
            }
        }
        return 0;
    }

    /**
     * 开始添加/录制一段音轨
     *
     * @param trackID 音轨的ID
     * @return 若成功返回1，失败返回-1
     */
    @Override
    public int addAudioFragment(int trackID, int fragmentId, boolean isOrigin) {//先添加一段音轨，若需要添加音频文件就添加，若需要录音就处理录音数据
        // Fails with -1 when the track is missing or already holds this fragment id. The new
        // fragment is empty; PCM arrives later through addFragmentPcm or addPcmBuffer.
        PCMTrack track = getAudioTrackById(trackID);
        if (track == null) {
            return -1;
        }

        for (PCMFragment fragment : track.arrFragments) {
            if (fragment.mFragmentId == fragmentId) {
                return -1;
            }
        }

        PCMFragment fragment = new PCMFragment(trackID, fragmentId);
        fragment.isOriginTrack = isOrigin;
        fragment.mFragmentId = fragmentId;
        fragment.mTrackId = trackID;

        synchronized (track.arrFragments) {
            track.arrFragments.add(fragment);
            if (mVerbose) {
                Log.e(TAG, "addAudioFragment: ID:" + fragmentId);
            }
        }
        if (mVerbose) {
            Log.i(TAG, "addAudioFragment: <trackID>:" + trackID + "<fragmentId>:" + fragmentId + "<isOrigin>:" + isOrigin);
        }
        return 1;
    }

    @Override
    public int delAudioFragment(int trackId, int fragmentId) {
        PCMTrack track = getAudioTrackById(trackId);
        if (track == null) {
            return -1;
        }
        Iterator<PCMFragment> iterator = track.arrFragments.iterator();
        while (iterator.hasNext()) {
            PCMFragment fragment = iterator.next();
            if (fragment.mFragmentId == fragmentId) {
                iterator.remove();
                break;
            }
        }
        if (mVerbose) {
            Log.i(TAG, "delAudioFragment: <trackID>:" + trackId + "<fragmentId>:" + fragmentId);
        }
        return 1;
    }

    /**
     * 往指定的音轨分段中添加一段PCM音频
     *
     * @param trackID       音轨的id
     * @param fragmentID    音轨的分段id
     * @param oldFragmentid 音轨Fragment在混音的过程中应该从PTS的哪个位置插入。用千分之一秒单位，以整个的原始视频开始位置为起始。
     * @param pcmURL        需要混音的音频文件位置。
     * @param startPos      从音频文件的哪个位置开始解码，单位毫秒
     * @param endPos        解码到音频文件的哪个位置结束，单位毫秒
     * @return 若成功返回1，分段不存在返回-1
     */
    @Override
    public int addFragmentPcm(int trackID, int fragmentID, int oldFragmentid, String pcmURL, int startPos, int endPos) {
        // A return of 1 only means a decode thread was started. Decoding results and errors are
        // reported later through the listener.
        if (getFragmentById(trackID, fragmentID) == null) {
            if (mVerbose) {
                Log.e(TAG, String.format("addPcm: Fragment Not Exitsts track:%d, fragment:%d", trackID, fragmentID));
            }
            return -1;
        }

        decodePcmFromUrl(pcmURL, trackID, fragmentID, oldFragmentid, startPos, endPos);
        return 1;
    }

    /**
     * 添加一段PCM音频到对应的录音音轨中。
     *
     * @param trackID       添加到指定的音轨id
     * @param fragmentID    音轨的分段id
     * @param oldFragmentid 音轨Fragment在混音的过程中插入的位置，单位毫秒
     * @param pcmURL        需要混音的音频文件位置。
     * @param endOfDuration 此fragment的结束PTS是否为此音轨的最后一个时间戳。如果设置为true的话，就以这个音轨作为整个混音音频文件的结束，忽略原始音轨的时长。
     * @param startPos      从音频文件的哪个位置开始解码，单位毫秒
     * @param endPos        解码到音频文件的哪个位置结束，单位毫秒
     * @return 若成功返回1，分段不存在返回-1
     */
    @Override
    public int addFragmentPcm(int trackID, int fragmentID, int oldFragmentid, String pcmURL, boolean endOfDuration, int startPos, int endPos) {
        PCMFragment fragment = getFragmentById(trackID, fragmentID);
        if (fragment == null) {
            if (mVerbose) {
                Log.e(TAG, String.format("addPcm: Fragment Not Exitsts track:%d, fragment:%d", trackID, fragmentID));
            }
            return -1;

        }
        // Makes CalcMaxFrame ignore the origin track's end when choosing the mix length, so this
        // recording can set where the mix stops.
        fragment.bEndofDuration = endOfDuration;

        decodePcmFromUrl(pcmURL, trackID, fragmentID, oldFragmentid, startPos, endPos);
        return 1;
    }

    /**
     * 设置音轨是否静音
     *
     * @param trackID 音轨的id。要和addAudioTrack的trackID对应
     * @return 总是返回0
     */
    @Override
    public int muteTrack(int trackID, boolean isMute) {
        // Unknown ids are ignored and 0 is still returned. The play and save loops check the flag
        // on every block, so muting takes effect during playback.
        PCMTrack track = getAudioTrackById(trackID);

        if (track != null) {
            track.bMute = isMute;
        }
        return 0;
    }

    /**
     * 此音频解析类支持的音频特效列表。
     *
     * @return 字符串与音频EffectId的映射表，例如:
     * HashMap<String, Integer>
     * ("原声", 0);
     * ("怪兽", 1);
     * ("Papi", 2);
     * ("变形金刚", 3);
     * ("机器人", 4);
     */
    @Override
    public Map<String, Integer> getAudioEffect() {

        return getAudioEffectList();
    }

    /**
     * Returns the shared static map rather than a copy, so every caller gets the same instance.
     */
    public static Map<String, Integer> getAudioEffectList() {
        if (mEffectMap == null || mEffectMap.size() <= 0) {
            initEffectMap();
        }
        return mEffectMap;
    }

    /**
     * 设置音轨的音效
     *
     * @param trackID  音轨的id。要和addAudioTrack的trackID对应
     * @param effectId 音效的id。对应的列表参见  getAudioEffect ()
     */
    @Override
    public void setAudioEffect(int trackID, int effectId) {
        // Ids outside 0 to 4 are logged and ignored. Setting the current id again does nothing. A
        // change starts a background pass that rewrites every fragment's effect output.
        final PCMTrack track = getAudioTrackById(trackID);

        if (track == null) {
            if (mVerbose) {
                Log.e(TAG, "setAudioEffect: Track not Exists");
            }
            return;
        }

        // The accepted range matches the five ids registered in initEffectMap.
        if (effectId < 0 || effectId > 4) {
            if (mVerbose) {
                Log.e(TAG, "setAudioEffect: EffectId not Valid, shoud be 0~4");
            }
        } else if (track.mEffectId != effectId) {
            track.mEffectId = effectId;
            track.applyEffect();
        }
    }

    /**
     * 添加一段PCM到对应的录音音轨的分段中。
     *
     * @return 若成功返回1，失败返回-1
     */
    public int addPcmBuffer(int trackID, int fragmentID, int position, ByteBuffer pcmData) {
        // Returns -1 when the track or fragment is missing. This fills only mPCMBuf. The play and
        // save loops read recordings through mEffectBuf, which effectOnFragment fills.
        PCMTrack track = getAudioTrackById(trackID);
        if (track == null) {
            return -1;
        }
        int sampleRate = track.mSampleInfo.mSampleRate;
        int sampleBits = track.mSampleInfo.mSampleBits;
        int channels = track.mSampleInfo.mChannel;

        for (PCMFragment fragment : track.arrFragments) {
            if (fragment.mFragmentId == fragmentID) {
                float samplesPerMs = sampleRate * 1.0f / 1000.0f;
                // Milliseconds to samples. For example, position 1500 at 44.1 samples per ms gives
                // 66150, and 88200 bytes over 1 channel and 2 bytes gives 44100 samples, so the
                // end index is 110250.
                int startIndex = (int) (position * samplesPerMs);
                int endIndex = startIndex + pcmData.limit() / channels / (sampleBits / 8);
                fragment.setPCMBuffer(position, startIndex, endIndex, pcmData);
                return 1;
            }
        }
        return -1;
    }

    @Override
    public int playAudioTracks(int[] trackIds, int startPts) {
        mPlayThread.playTracks(trackIds, startPts);
        return 0;
    }

//===================================================================音频播放==================================================================================

    class PlayThread extends Thread {
        private int mPlayTrackIds[] = null;
        private int mStartPts = 0;
        private boolean mExit = false;
        /**
         * This field shadows the outer volatile mStopPlay. Play and stop requests use this one.
         */
        private volatile boolean mStopPlay = false;
        private AudioPlayer mAudioPlayer = null;
        /**
         * run holds this lock only just before await and just after it returns; await releases it
         * while waiting, so playTracks can take it and signal.
         */
        private Lock mPlayLock = new ReentrantLock();
        private Condition mPlayCondition = mPlayLock.newCondition();

        public PlayThread() {
            start();
        }

        @Override
        protected void finalize() throws Throwable {
            exitPlay();
            super.finalize();
        }

        /**
         * Copies the ids so later changes to the caller's array do not affect playback. It clears
         * the stop flag before signalling, so the loop starts without stopping at once.
         */
        public void playTracks(int[] trackIds, int startPts) {
            if (mPlayLock.tryLock()) {
                mPlayTrackIds = Arrays.copyOf(trackIds, trackIds.length);
                mStartPts = startPts;
                mStopPlay = false;
                mPlayCondition.signalAll();
                mPlayLock.unlock();
            } else {
                Log.e(TAG, "Now is playing, should be stop first");
            }
        }

        /**
         * Sets the flag under the lock. The play loop checks it once per 1024-sample block, then
         * pauses and resets the player.
         */
        public void stopPlay() {
            if (mPlayLock.tryLock()) {
                mStopPlay = true;
                mPlayLock.unlock();
            } else {
                Log.e(TAG, "not play at now");
            }
        }

        /**
         * Both flags are set even when the lock is busy; the wake-up signal is sent only if
         * tryLock succeeds.
         */
        public void exitPlay() {
            mStopPlay = true;
            mExit = true;
            if (mPlayLock.tryLock()) {
                mPlayCondition.signalAll();
                mPlayLock.unlock();
            }
        }

        @Override
        public void run() {
            //循环进行播放，播放结束以后 再等待新播放任务。线程不结束。
            mAudioPlayer = new AudioPlayer();
            mAudioPlayer.prepare(SAMPLE_RATE, SAMPLE_BITS, CHANNEL_COUNT);
            while (!mExit) {
                mPlayLock.lock();
                try {
                    Log.e(TAG, "***********Playthread:wait play task***************");
                    // Any exception from await, including interruption, is swallowed, and the loop
                    // goes on to whatever ids are stored.
                    mPlayCondition.await();
                    Log.e(TAG, "***********PlayThread:wait Signal*******************");
                } catch (Exception e) {

                } finally {
                    mPlayLock.unlock();
                }
                Log.e(TAG, "==============PlayThread: PlayJob PlayStart================");
                // Nothing plays until playTracks has stored a non-empty id list.
                if (mPlayTrackIds != null && mPlayTrackIds.length > 0) {
                    int[] trackIds = mPlayTrackIds;
                    int startPts = mStartPts;

                    // Ids with no matching track leave null entries, which are skipped below.
                    PCMTrack[] pcmTrackGroups = getEffectiveTrack(trackIds);

                    // Converts ms to a sample index: 2000 ms gives 88200. The product is long
                    // arithmetic, so it does not wrap for long start positions.
                    int startIndex = (int) ((long) SAMPLE_RATE * startPts / 1000);
                    // playframes is a count from startIndex, already capped by the origin frame
                    // count, so endIndex is an absolute sample index.
                    int playframes = CalcMaxFrame(pcmTrackGroups, startIndex);
                    int endIndex = startIndex + playframes;
                    if (mVerbose) {
                        Log.i(TAG, "=====PlayThread: Play <startPos>:" + startPts + "<Index>:" + startIndex + "<total frams>:" + playframes + "====");
                    }

                    // Origin fragments are always kept. Recording fragments are kept only if they
                    // end after the start point, since earlier ones can never cover a block.
                    ArrayList<PCMFragment> arrOriginPcmFragments = new ArrayList<PCMFragment>();
                    ArrayList<PCMFragment> arrRecordPcmFragments = new ArrayList<PCMFragment>();

                    for (PCMTrack track : pcmTrackGroups) {
                        if (track == null || track.arrFragments == null) {
                            continue;
                        }
                        for (PCMFragment fragment : track.arrFragments) {
                            if (fragment.isOriginTrack) {
                                arrOriginPcmFragments.add(fragment);
                                if (mVerbose) {
                                    Log.i(TAG, "###MixPcm: Origin PCM :<trackID>:" + track.mTrackId + "<fragmentID>:" + fragment.mFragmentId + "<beginIndex>:" + fragment.mBeginSampleIndex + "<endIndex>:" + fragment.mEndSampleIndex);
                                }
                            } else {
                                if (fragment.mEndSampleIndex > startIndex) {
                                    arrRecordPcmFragments.add(fragment);
                                    if (mVerbose) {
                                        Log.i(TAG, "$$$MixPcm: <Record> PCM :<trackID>:" + track.mTrackId + "<fragmentID>:" + fragment.mFragmentId + "<beginIndex>:" + fragment.mBeginSampleIndex + "<endIndex>:" + fragment.mEndSampleIndex);
                                    }
                                }
                            }
                        }
                    }

                    // The player is reset and resumed before the first write so that audio left
                    // from the previous request is not played.
                    mAudioPlayer.reset();
                    mAudioPlayer.resume();
                    while (true) {                       //本地记录当前的PCM位置
                        // Stops near the end of the range. For example, with start 0 and end 4000,
                        // blocks 0, 1024 and 2048 carry audio. Block 3072 fails the endIndex test
                        // below and is written as silence, then 4096 ends the loop.
                        if (startIndex >= endIndex - 1) {
                            mAudioPlayer.pause();
                            mAudioPlayer.reset();
                            Log.e(TAG, "===============PlayThread: break ===============");
                            break;
                        }
                        if (mStopPlay) {
                            mAudioPlayer.pause();
                            mAudioPlayer.reset();
                            if (mVerbose) {
                                Log.e(TAG, "===============PlayThread: StopPlay ===============");
                            }
                            break;
                        }
                        boolean isPcmEnough = false;//是否所有音轨上都有数据。是否进行抄原始音轨。
                        // Each block is 2048 bytes, which is 1024 16-bit samples, matching the
                        // 1024-sample step at the end of the loop.
                        byte[] pcmData = new byte[2048];
                        short[] shortPcm = new short[1024];
                        for (int i = 0; i < shortPcm.length; i++) {
                            shortPcm[i] = 0;
                        }
                        //获取录音音轨的PCM数据并累加。
                        for (int i = 0; i < arrRecordPcmFragments.size(); i++) {
                            PCMFragment fragment = arrRecordPcmFragments.get(i);
                            // Muted tracks are skipped before isPcmEnough can be set, so a block
                            // covered only by muted recordings falls back to the origin audio.
                            if (getAudioTrackById(fragment.mTrackId).bMute) {
                                continue;
                            }
                            int volTrackPos = startIndex;

                            // A block is mixed only if all 1024 samples lie inside both the mix
                            // range and the fragment. For example, a fragment spanning 66150 to
                            // 110250 covers a block at 109000 but not one at 109500, so its last
                            // partial block is not mixed.
                            if (endIndex > volTrackPos + 1024 && fragment.mEndSampleIndex > volTrackPos + 1024 && fragment.mBeginSampleIndex <= volTrackPos) {
                                // If the buffer is missing or holds too few decoded bytes for this
                                // block, the read is skipped. isPcmEnough is still set below, so the
                                // block stays silent instead of falling back to the origin audio.
                                ByteBuffer effectBuf = fragment.mEffectBuf;
                                // The duplicate has its own position, so reading does not move the
                                // shared buffer. Reading the field once also means a concurrent
                                // publish cannot swap the buffer mid-read.
                                effectBuf = effectBuf == null ? null : effectBuf.duplicate();
                                // The byte offset is twice the sample offset, and the buffer must
                                // hold more than that offset plus 2048 bytes for a full block to
                                // be read.
                                if (effectBuf == null || effectBuf.limit() <= (volTrackPos - fragment.mBeginSampleIndex) * 2 + pcmData.length) {
                                    if (mVerbose) {
                                        Log.e(TAG, "ProcessTracks: 时间戳超出范围，可能出错了");
                                    }
                                } else {
                                    effectBuf.position((volTrackPos - fragment.mBeginSampleIndex) * 2);
                                    effectBuf.get(pcmData, 0, pcmData.length);

                                    PCMTrack track = getAudioTrackById(fragment.mTrackId);
                                    // The fragment's volume is used, not the track's.
                                    // setTrackVolume writes both.
                                    float fVolume = fragment.fVolume;
                                    if (track != null) {
                                        short[] pcm = byteToShort(pcmData, pcmData.length);
                                        for (int index = 0; index < shortPcm.length; index++) {
                                            // shortPcm starts at zero and mixPcm of 0 and x
                                            // returns x, so the first fragment passes through
                                            // scaled, and later fragments are summed into it.
                                            shortPcm[index] = mixPcm(shortPcm[index], 1.0f, pcm[index], fVolume);
                                        }
                                    }
                                }

                                isPcmEnough = true;
                            }
                        }

                        //如果有某个Index没有录音数据,就从原始音轨中获取音频数据
                        if (!isPcmEnough && !mMuteOrigin) {
                            Arrays.fill(shortPcm, (short) 0);
                            for (int i = 0; i < arrOriginPcmFragments.size(); i++) {
                                PCMFragment fragment = arrOriginPcmFragments.get(i);
                                int volTrackPos = startIndex;

                                if (endIndex > volTrackPos + 1024 && fragment.mEndSampleIndex > volTrackPos + 1024 && fragment.mBeginSampleIndex <= volTrackPos) {
                                    // Origin fragments too short for this block are skipped
                                    // without marking anything, leaving the block silent.
                                    if (fragment.mPCMBuf.limit() <= (volTrackPos - fragment.mBeginSampleIndex) * 2 + pcmData.length) {
                                        continue;
                                    }

                                    // Unlike the recording path, this reads the fragment's own
                                    // buffer, moving its position directly.
                                    fragment.mPCMBuf.position((volTrackPos - fragment.mBeginSampleIndex) * 2);
                                    fragment.mPCMBuf.get(pcmData, 0, pcmData.length);

                                    short[] pcm = byteToShort(pcmData, pcmData.length);
                                    for (int index = 0; index < shortPcm.length; index++) {
                                        shortPcm[index] = mixPcm(shortPcm[index], 1.0f, pcm[index], fragment.fVolume);
                                    }
                                }
                            }
                        }

                        // Converts back to little-endian bytes for the player; the write carries
                        // the 2048 bytes of one block.
                        ByteBuffer mixData = shortToByteBuffer(shortPcm);
                        mAudioPlayer.writeAudio(mixData.array(), mixData.limit());
                        startIndex += 1024;
                    }
                }
            }

            mAudioPlayer.release();
            mAudioPlayer = null;
            if (mVerbose) {
                Log.i(TAG, "==================PlayThread: Exit==================");
            }
        }
    }

//===================================================================视频生成==================================================================================

    class SaveThread extends Thread {
        private String mDstURL;

        public SaveThread() {

        }

        /**
         * Returns right after starting the thread. The mixing, muxing and completion reports all
         * happen in run.
         */
        public void saveFile(String dstPath) {

            IntBuffer trackArrays = IntBuffer.allocate(mArrTracks.size());
            for (PCMTrack track : mArrTracks) {
                trackArrays.put(track.mTrackId);
            }
            trackArrays.flip();
            mDstURL = dstPath;
            start();
            Log.e(TAG, "MuxFile: Finish");
        }

        @Override
        public void run() {
            // saveFile refuses new saves while this is true. It is set on the save thread and
            // cleared once the stream is closed.
            mSaving = true;
            // The wrapper is kept in the outer field. doMux is called before any PCM is queued
            // through addPcmData.
            wrapper = new Mp4Wrapper(mSrcURL, null, mDstURL, SAMPLE_RATE, CHANNEL_COUNT, SAMPLE_BITS);
            wrapper.setMp4WrapperListener(mStatusListener);
            wrapper.doMux();

            IntBuffer trackArrays = IntBuffer.allocate(mArrTracks.size());
            for (PCMTrack track : mArrTracks) {
                trackArrays.put(track.mTrackId);
            }
            trackArrays.flip();

            // With no tracks registered nothing is mixed and no packets are sent.
            if (trackArrays.limit() <= 0) {
                return;
            }

            PCMTrack[] pcmTrackGroups = getEffectiveTrack(trackArrays.array());

            int startIndex = 0;                 //总数据的起始
            // Starting from 0, the length is the largest relevant fragment end, capped by the
            // origin frame count.
            int playframes = CalcMaxFrame(pcmTrackGroups, startIndex);
            int endIndex = startIndex + playframes;
            if (mVerbose) {
                Log.i(TAG, "MixPcm: Play <startPos>:" + 0 + "<Index>:" + startIndex + "<total frams>:" + playframes);
            }

            ArrayList<PCMFragment> arrOriginPcmFragments = new ArrayList<PCMFragment>();
            ArrayList<PCMFragment> arrRecordPcmFragments = new ArrayList<PCMFragment>();
            for (PCMTrack track : pcmTrackGroups) {
                if (track == null || track.arrFragments == null) {
                    continue;
                }
                for (PCMFragment fragment : track.arrFragments) {
                    if (fragment.isOriginTrack) {
                        arrOriginPcmFragments.add(fragment);
                        if (mVerbose) {
                            Log.i(TAG, "###MixPcm: Origin PCM :<trackID>:" + track.mTrackId + "<fragmentID>:" + fragment.mFragmentId + "<beginIndex>:" + fragment.mBeginSampleIndex + "<endIndex>:" + fragment.mEndSampleIndex);
                        }
                    } else {
                        // Every recording fragment with a positive end index takes part, since the
                        // save always starts at sample 0.
                        if (fragment.mEndSampleIndex > 0) {
                            arrRecordPcmFragments.add(fragment);
                            if (mVerbose) {
                                Log.i(TAG, "$$$MixPcm: <Record> PCM :<trackID>:" + track.mTrackId + "<fragmentID>:" + fragment.mFragmentId + "<beginIndex>:" + fragment.mBeginSampleIndex + "<endIndex>:" + fragment.mEndSampleIndex);
                            }
                        }
                    }
                }
            }

            mMixComplete = false;
            while (startIndex < endIndex) {                                //本地记录当前的PCM位置
                byte[] pcmData = new byte[2048];
                short[] shortPcm = new short[1024];
                for (int i = 0; i < shortPcm.length; i++) {
                    shortPcm[i] = 0;
                }
                boolean isPcmEnough = false;//是否所有音轨上都有数据。是否进行抄原始音轨。
                //获取录音音轨的PCM数据并累加。
                for (int i = 0; i < arrRecordPcmFragments.size(); i++) {
                    PCMTrack track = getAudioTrackById(arrRecordPcmFragments.get(i).mTrackId);
                    if (track.bMute) {
                        continue;
                    }

                    PCMFragment fragment = arrRecordPcmFragments.get(i);
                    int volTrackPos = startIndex;
                    // The same full-block test as in playback, so the last partial block of a
                    // fragment and of the range are skipped here too.
                    if (endIndex > volTrackPos + 1024 && fragment.mEndSampleIndex > volTrackPos + 1024 && fragment.mBeginSampleIndex <= volTrackPos) {
                        // Recording audio comes from the effect output here as well, so the saved
                        // file carries the same effects that were heard in playback.
                        if (fragment.mEffectBuf.limit() <= (volTrackPos - fragment.mBeginSampleIndex) * 2 + pcmData.length) {
                            if (mVerbose) {
                                Log.e(TAG, "ProcessTracks: 时间戳超出范围，可能出错了");
                            }
                        } else {
                            fragment.mEffectBuf.position((volTrackPos - fragment.mBeginSampleIndex) * 2);
                            fragment.mEffectBuf.get(pcmData, 0, pcmData.length);

                            if (getAudioTrackById(fragment.mTrackId) != null) {
                                short[] pcm = byteToShort(pcmData, pcmData.length);
                                for (int index = 0; index < shortPcm.length; index++) {
                                    shortPcm[index] = mixPcm(shortPcm[index], 1.0f, pcm[index], fragment.fVolume);
                                }
                            }
                        }

                        isPcmEnough = true;
                    }
                }

                //如果有某个Index没有录音数据,就从原始音轨中获取音频数据
                if (!isPcmEnough && !mMuteOrigin) {
                    Arrays.fill(shortPcm, (short) 0);
                    for (int i = 0; i < arrOriginPcmFragments.size(); i++) {
                        PCMFragment fragment = arrOriginPcmFragments.get(i);
                        int volTrackPos = startIndex;
                        if (endIndex > volTrackPos + 1024 && fragment.mEndSampleIndex > volTrackPos + 1024 && fragment.mBeginSampleIndex <= volTrackPos) {
                            if (fragment.mPCMBuf.limit() <= (volTrackPos - fragment.mBeginSampleIndex) * 2 + pcmData.length) {
                                continue;
                            }
                            fragment.mPCMBuf.position((volTrackPos - fragment.mBeginSampleIndex) * 2);
                            fragment.mPCMBuf.get(pcmData, 0, pcmData.length);

                            short[] pcm = byteToShort(pcmData, pcmData.length);
                            for (int index = 0; index < shortPcm.length; index++) {
                                shortPcm[index] = mixPcm(shortPcm[index], 1.0f, pcm[index], fragment.fVolume);
                            }
                        }
                    }
                }

                ByteBuffer mixData = shortToByteBuffer(shortPcm);
                if (wrapper != null) {
                    // Each packet holds one 2048-byte block. Its timestamp comes from the wall
                    // clock through nanoTime divided by 1000, not from the sample position.
                    PacketData packetData = new PacketData(2048);
                    packetData.getFrameBuffer().put(mixData);
                    packetData.getFrameBuffer().rewind();
                    packetData.setBuffInfo(2048, 0, 0,
                            System.nanoTime() / 1000, 0);
                    wrapper.addPcmData(packetData);
                }
                startIndex += 1024;
            }

            // Two empty packets follow the last block. The log lines treat the second one as the
            // end of the stream.
            PacketData packetData = new PacketData(null);
            packetData.setBuffInfo(0, 0, 4, System.nanoTime() / 1000, 0);
            wrapper.addPcmData(packetData);

            if (mVerbose) {
                Log.i(TAG, "MixPcm: Complete, send End of Stream to Mp4Mux");
            }

            if (wrapper != null) {
                PacketData endOfSteamData = new PacketData(null);
                endOfSteamData.setBuffInfo(-1, 0, 4, System.nanoTime() / 1000, 0);
                wrapper.addPcmData(endOfSteamData);
                Log.e(TAG, "SaveFile, Send EndOfStream to Mp4Wrapper");
            }
            // Marks the mix as finished, after the closing packets have been queued.
            mMixComplete = true;
            mSaving = false;
            if (mVerbose) {
                Log.i(TAG, "==================MixPcm: Complete==================");
            }
        }
    }

//===================================================================录制和音频混合==================================================================================

    class DecodeUrlThread extends Thread {
        private AudioExtrackPCM mExtrackPcm = null;
        private String mURL;
        private int mTrackId, mFragmentId, mStartPts, mBeginPts, mEndPts;

        public DecodeUrlThread(AudioExtrackPCM extrackPcm, String url, int trackId, int fragmentId, int startPts, int beginPts, int endPts) {
            mExtrackPcm = extrackPcm;
            mURL = url;
            mTrackId = trackId;
            mFragmentId = fragmentId;
            mStartPts = startPts;
            mBeginPts = beginPts;
            mEndPts = endPts;
        }

        @Override
        public void run() {
            if (mExtrackPcm != null) {
                mExtrackPcm.decodeUrl(mURL, mTrackId, mFragmentId, mStartPts, mBeginPts, mEndPts);
            }
        }
    }

    /**
     * These fix the block arithmetic: 2 bytes per sample, so 1024 samples fill 2048 bytes.
     */
    private final int SAMPLE_RATE = 44100;         //声音采样率
    private final int SAMPLE_BITS = 16;            //采样精度
    private final int CHANNEL_COUNT = 1;           //采样到的声道个数
    /**
     * Accumulates the frame count of every non-origin decode.
     */
    private int maxAudioFrameCount = 0;          //录制的音频文件的最大帧数
    /**
     * Zero until the origin decode sets it. CalcMaxFrame caps every mix length at this value, and
     * decodeUrl uses it to limit how much of each recording is decoded.
     */
    private int originAudioFrameCount = 0;         //原始音频文件的帧数

    private boolean mMixComplete;                  //是否完成混音

    /**
     * Shared by SaveThread, ProcessTracks and MuxFile. Each save or mux replaces it with a new
     * wrapper.
     */
    private Mp4Wrapper wrapper = null;

    private PCMTrack mOrginTrack;                  //原始音轨
    private ArrayList<PCMTrack> mArrTracks;   //存储所有的音轨
    private IAudioExtrackListener mStatusListener = null;
    /**
     * Cleared at the start of every decode and set at its end. Since all decode threads share it,
     * the last one to finish decides its value. ProcessTracks and MuxFile refuse to run while it
     * is false.
     */
    private boolean mLoadFinish = false;
    private Thread mDecodeThread = null;
    private boolean mStopDecodeUrl = false;
    private boolean mSaving = false;
    private long lastTick = 0;

    @Override
    public void setTrackVolume(int trackID, float volume) {
        PCMTrack track = getAudioTrackById(trackID);
        if (track == null) {
            return;
        }

        track.fVolume = volume;
        for (PCMFragment fragment : track.arrFragments) {
            fragment.fVolume = volume;
        }
    }

    @Override
    public void setFragmentVolume(int trackId, int fragmentId, float volume) {
        PCMFragment fragment = getFragmentById(trackId, fragmentId);
        if (fragment != null) {
            fragment.fVolume = volume;
        }
    }

    @Override
    public void mp4Fast(String sourcePath) {
        File fileSource = new File(sourcePath);
        if (!fileSource.exists()) {
            Log.e(TAG, "MP4 Fast, File not exists " + sourcePath);
            return;
        }
        String path = sourcePath.substring(0, sourcePath.lastIndexOf(".")) + "_t.mp4";
        Log.e(TAG, "mp4Fast: " + path);
        MP4Fast.getInstance().mp4Fast(sourcePath, path);
        File fileDst = new File(path);
        if (!fileDst.exists()) {
            return;
        }
        // The results of delete and renameTo are not checked.
        fileSource.delete();
        fileDst.renameTo(fileSource);
    }

    /**
     * Mixes one sample into a running sum with v1 + v - v1*v/32767 when both inputs share a sign,
     * which stays inside the 16-bit range, and with plain v1 + v when the signs differ. Example:
     * 16000 and 16000 give 32000 - 7812 = 24188.
     * Mixing 0 with x returns x. Only vol2 scales anything. The products fit in int, since shorts
     * widen before multiplying. A vol2 above 1.0 can push v2*vol2 past the short range, and the
     * narrowing cast then wraps instead of clamping.
     */
    protected short mixPcm(short v1, float vol1, short v2, float vol2) {
        short v = (short) (v2 * vol2);
        if (v1 < 0 && v < 0) {
            v = (short) (v1 + v - v1 * v / (-32767));
        } else if (v1 > 0 && v > 0) {
            v = (short) (v1 + v - v1 * v / (32767));
        } else {
            v = (short) (v1 + v);
        }
        return v;
    }

    /**
     * First checks whether any fragment has the end-of-duration flag. It then takes the largest
     * fragment end, skipping background music and effect tracks, and also the origin track when
     * the flag is set. For example, origin end 441000 and a flagged recording ending at 300000
     * give 300000; without the flag the result is 441000.
     */
    protected int CalcMaxFrame(PCMTrack[] pcmTrackGroups, int startIndex) {
        boolean bExistsEndTrack = false;
        //寻找并计算是否有音轨中有结束的标识
        for (PCMTrack track : pcmTrackGroups) {
            if (track == null || track.arrFragments == null) {
                continue;
            }
            for (PCMFragment fragment : track.arrFragments) {
                if (fragment.bEndofDuration) {
                    bExistsEndTrack = true;
                    Log.e(TAG, "CalcMaxFrame: 有录音到达文件末尾, 忽略原始文件的时长");
                    break;
                }
            }
        }
        int maxIndex = startIndex;
        for (PCMTrack track : pcmTrackGroups) {
            //对于背景音乐和特效轨道。时间戳不带入计算。不改变。
            if (track == null || track.arrFragments == null || track.mTrackType == TRACKTYPE.TRACK_BACKGROUNDMUSIC || track.mTrackType == TRACKTYPE.TRACK_EFFECT) {
                continue;
            }

            for (PCMFragment fragment : track.arrFragments) {
                if (bExistsEndTrack && track.isOriginTrack) {
                    //如果存在延长到结尾的音轨。就不去计算原始音轨的时间戳。对原始音轨不改变。
                    continue;
                }
                if (fragment.mEndSampleIndex > maxIndex) {
                    maxIndex = fragment.mEndSampleIndex;
                }
            }
        }

        int maxcount = maxIndex - startIndex;
        // Clamps the result. With originAudioFrameCount 441000 and start 220500, a maximum end of
        // 441000 gives 220500. A result of zero or less falls back to the full origin count, and
        // so does everything while the origin count is still 0.
        if (maxcount > originAudioFrameCount || maxcount <= 0) {
            maxcount = originAudioFrameCount;
        }
        return maxcount;//计算出最长时间
    }

    /**
     * Like CalcMaxFrame but uses the effect end indices, with no filtering by track type or end
     * flag and no clamping to the origin length.
     */
    protected int CalcMaxFrame_Effect(PCMTrack[] pcmTrackGroups, int startIndex) {

        int maxIndex = startIndex;
        for (PCMTrack track : pcmTrackGroups) {
            if (track == null || track.arrFragments == null) {
                continue;
            }

            for (PCMFragment fragment : track.arrFragments) {

                if (fragment.mEndSampleIndexOfEffect > maxIndex) {
                    maxIndex = fragment.mEndSampleIndexOfEffect;
                }
            }
        }

        int maxcount = maxIndex - startIndex;
        return maxcount;
    }

    protected boolean isExistAudioTrack(int trackId) {
        for (PCMTrack track : mArrTracks) {
            if (track.mTrackId == trackId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear search that returns the first track with the id, or null.
     */
    protected PCMTrack getAudioTrackById(int trackId) {
        for (PCMTrack track : mArrTracks) {
            if (track.mTrackId == trackId) {
                return track;
            }
        }
        return null;
    }

    protected PCMFragment getFragmentById(int trackId, int fragmentId) {
        PCMTrack track = getAudioTrackById(trackId);
        if (track != null) {
            for (PCMFragment fragment : track.arrFragments) {
                if (fragment.mFragmentId == fragmentId) {
                    return fragment;
                }
            }
        }
        return null;
    }

    /**
     * Returns an array parallel to the ids, with null where no track matches. An id listed twice
     * yields the same track twice, so its fragments are mixed twice.
     */
    protected PCMTrack[] getEffectiveTrack(int[] trackIds) {
        PCMTrack[] pcmTrackGroups = new PCMTrack[trackIds.length];

        for (int i = 0; i < trackIds.length; i++) {
            for (PCMTrack track : mArrTracks) {
                if (trackIds[i] == track.mTrackId) {
                    pcmTrackGroups[i] = track;
                    break;
                }
            }
        }

        return pcmTrackGroups;
    }

    /**
     * With true it waits for the thread to finish without interrupting it. With false it sets the
     * stop flag, interrupts and waits up to 500 ms. A thread still alive after that is interrupted
     * again, and the reference is dropped in every case.
     */
    protected void stopDecodeUrl(boolean immidate) {
        if (mDecodeThread != null) {
            if (!immidate) {
                mStopDecodeUrl = true;
                mDecodeThread.interrupt();
            }
            try {
                if (immidate) {
                    mDecodeThread.join();
                } else {
                    mDecodeThread.join(500);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                if (mVerbose) {
                    Log.e(TAG, "stopDecodeUrl: Exception: " + e.toString());
                }
            }
            if (mDecodeThread.isAlive()) {
                mDecodeThread.interrupt();
                Log.e(TAG, "stopDecodeUrl: Decode Thread not exit normal, Interrupt");
            }
            mDecodeThread = null;
        }
    }

    /**
     * Each call starts a new thread and overwrites mDecodeThread, so stopDecodeUrl reaches only
     * the most recent decode.
     */
    protected void decodePcmFromUrl(String url, int trackId, int fragmentID, int oldFragmentId, int startPos, int endPos) {
        mDecodeThread = new DecodeUrlThread(this, url, trackId, fragmentID, oldFragmentId, startPos, endPos);
        mDecodeThread.start();
    }

    /**
     * Runs on a decode thread. It looks up the fragment, opens the decoder, works out how many
     * samples to decode, sizes and positions the buffers, reads until the decoder is exhausted,
     * then runs the track effect for recordings. Every early failure reports through onLoadError
     * and returns false.
     */
    protected boolean decodeUrl(String url, int trackId, int fragmentId, int oldFragmentId, int startPos, int endPos) {
        PCMFragment fragment = getFragmentById(trackId, fragmentId);
        if (fragment == null) {
            if (mVerbose) {
                Log.e(TAG, "decodePcmFromUrl: Fragment Not Exists");
            }
            if (mStatusListener != null) {
                mStatusListener.onLoadError(url);
            }
            return false;
        }
        // The timeline position in milliseconds, turned into mBeginSampleIndex further down.
        fragment.mStartPts = oldFragmentId;

        if (mVerbose) {
            Log.e(TAG, "=================decodeUrl: Start=================");
            Log.e(TAG, "<track>:" + trackId + "<fragmnet>:" + fragmentId + "<url>:" + url);
        }

        mLoadFinish = false;
        AudioDecoder decoder = new AudioDecoder();
        decoder.setOnFrameAvailableListener(null);
        decoder.setDecoderCycleMode(false);
        // The decoder is asked for the file-wide format, so all fragments can be mixed sample by
        // sample without conversion.
        decoder.setOutputDataInfo(SAMPLE_RATE, CHANNEL_COUNT, SAMPLE_BITS);
        decoder.setProcessErrorListener(new MRecorderActions.OnProcessErrorListener() {
            @Override
            public void onErrorCallback(int what, int moduleCode, String msg) {
                if (mStatusListener != null) {
                    String error = String.format("AudioExtract Load Url:%s error, what:%d, errorcode:%d, msg:%s ", url, what, moduleCode, msg);
                    mStatusListener.onLoadError(error);
                }
            }
        });
        // On an open failure or a non-positive duration the decoder is released and mLoadFinish is
        // set back to true before returning false.
        if (decoder.setDataSource(url) == false) {
            if (mStatusListener != null) {
                mStatusListener.onLoadError(url);
            }
            decoder.release();
            mLoadFinish = true;
            return false;
        }

        int frameCount;
        // Treated as microseconds. For example, 10,000,000 becomes 10000 ms and 441000 frames
        // further down.
        long duration = decoder.getDuration();

        if (duration <= 0) {                      //直到获取到文件的时长才认为读取到了文件
            if (mStatusListener != null) {
                mStatusListener.onLoadError(url);
            }
            decoder.release();
            mLoadFinish = true;
            return false;
        }

        int endTime;
        // For recordings, once the origin length is known, decoding is limited to the origin
        // length, the rest of the file and any given end. For example, origin 10000 ms, a 6 s
        // file, start 1000 and end 4000 give end 4000, so 3000 ms and 132300 frames are decoded.
        if (!fragment.isOriginTrack && originAudioFrameCount > 0) {
            int maxDuration = (int) ((long) originAudioFrameCount * 1000 / SAMPLE_RATE);            //原始文件的时长
            int validDruation = (int) duration / 1000 - startPos;                          //文件的有效时长
            endTime = Math.min(maxDuration, validDruation);                          //可以进行编辑的的最大时长。

            endTime += startPos;
            if (endPos > 0) {
                endTime = Math.min(endPos, endTime);  //如果指定了结束时间，则不超过指定的结束时间。
            }

            Log.e(TAG, "decodeUrl: 计算URL的解码时长：maxDuration：" + maxDuration + " validDruation:" + validDruation + " endPts:" + endTime);
        } else {
            // Used for the origin and for recordings decoded before the origin length is known.
            // For the origin, setVideoUrl passes 0.
            endTime = endPos;
        }

        long beginPos = startPos;
        int decodeDuration = endTime - startPos;
        decoder.setDecoderDuration(beginPos, decodeDuration);
        decoder.seek(beginPos);
        Log.e(TAG, "decodeUrl: 设置解码区间 begin：" + startPos + " end:" + endTime);

        // Frames from the full duration. Recordings with a positive end replace this with the
        // length of the decode range.
        frameCount = (int) (SAMPLE_RATE * duration / 1000 / 1000);
        if (!fragment.isOriginTrack && endTime > 0) {
            frameCount = (int) ((long) decodeDuration * SAMPLE_RATE / 1000);
        }

        // The origin decode sets the cap used by CalcMaxFrame, and each recording adds to the
        // running total.
        if (fragment.isOriginTrack) {
            originAudioFrameCount = frameCount;
        } else {
            maxAudioFrameCount += frameCount;
        }
        fragment.mPCMBuf = null;
        fragment.mShortBuf = null;

        // Pre-sized at 2 bytes per frame. The read loop grows the buffers if the decoder returns
        // more data.
        fragment.mPCMBuf = ByteBuffer.allocate(frameCount * SAMPLE_BITS * CHANNEL_COUNT / 8);
        fragment.mShortBuf = ShortBuffer.allocate(frameCount);
        fragment.shortPcm = fragment.mShortBuf.array();

        // Places the fragment on the shared timeline: 1500 ms gives 66150. The product is long
        // arithmetic, as for playback start.
        fragment.mBeginSampleIndex = (int) ((long) fragment.mStartPts * SAMPLE_RATE / 1000);
        // The end is the begin index plus the frame count. It is based on the expected count, not
        // on the bytes actually decoded.
        fragment.mEndSampleIndex = fragment.mBeginSampleIndex + frameCount;
        if (mVerbose) {
            Log.e(TAG, "<frame count>:" + frameCount + "<mBeginSampleIndex>:" + fragment.mBeginSampleIndex + "<mEndSampleIndex>:" + fragment.mEndSampleIndex);
        }

        decoder.startDecoding();
        long begin = System.currentTimeMillis();
        if (mVerbose) {
            Log.i(TAG, "run: Decode Start:" + begin);
        }

        // Thread.interrupted clears the flag as it checks it, so an interrupt from stopDecodeUrl
        // ends this loop exactly once.
        while (!Thread.interrupted()) {
            ByteBuffer byteBuffer = decoder.readSampleData();
            if (byteBuffer == null) {
                if (mVerbose) {
                    Log.e(TAG, "Get PCM From File Complete");
                }
                break;
            }

            byteBuffer.rewind();
            // bufferPutCheck may return a larger replacement, so the field is reassigned before
            // writing.
            fragment.mPCMBuf = bufferPutCheck(fragment.mPCMBuf, byteBuffer.limit());
            fragment.mPCMBuf.put(byteBuffer.array());

            // The same samples are kept as shorts, converted low byte first.
            short[] shortPcm = bytebufferToShort(byteBuffer, byteBuffer.limit());
            fragment.mShortBuf = bufferPutCheck(fragment.mShortBuf, shortPcm.length);
            fragment.shortPcm = fragment.mShortBuf.array();

            fragment.mShortBuf.put(shortPcm);
        }

        // After the flips the limits equal the decoded length, which the mixers' bounds checks
        // compare against.
        fragment.mPCMBuf.flip();
        fragment.mShortBuf.flip();
        // Recordings are mixed from their effect buffer: the track's current effect is applied here.
        if (!fragment.isOriginTrack) {
            getAudioTrackById(trackId).effectOnFragment(fragment);
        }

        if (mVerbose) {
            Log.i(TAG, "Add Fragment PCM: <startPts>:0<mBeginSampleIndex>:" + fragment.mBeginSampleIndex + "<duration>:" + (int) duration / 1000 + "<framecount>:" + frameCount + "<mEndSampleIndex:>" + fragment.mEndSampleIndex);
            Log.e(TAG, "=================DecodeFromURL: Finish=================");
        }
        decoder.release();

        // Success is reported after the decoder is released and before mLoadFinish is set.
        if (mStatusListener != null) {
            mStatusListener.onLoadComplete(url);
        }
        mLoadFinish = true;

        return true;
    }

    //混音的核心算法。按照合成的规则进行混合
    protected synchronized void ProcessTracks(int[] trackIds, int startPts, boolean bJustPlayBackground, boolean bPackage) {

        if (mVerbose) {
            Log.e(TAG, "ProcessTracks: mStopPlay: " + mStopPlay);
        }

        // Refuses to mix while a decode is running, since fragment buffers and frame counts may
        // still change.
        if (!mLoadFinish) {
            if (mVerbose) {
                Log.e(TAG, "ProcessTracks: The Video File Not Load Complete");
            }
            return;
        }
        if (trackIds.length <= 0) {
            return;
        }

        Log.e(TAG, "========================ProcessTracks: Start========================");
        PCMTrack[] pcmTrackGroups = getEffectiveTrack(trackIds);

        int startIndex = (int) ((long) SAMPLE_RATE * startPts / 1000);     //总数据的起始
        int playframes = CalcMaxFrame(pcmTrackGroups, startIndex);
        int endIndex = startIndex + playframes;

        if (mVerbose) {
            Log.i(TAG, "MixPcm: Play <startPos>:" + startPts + "<Index>:" + startIndex + "<total frams>:" + playframes);
        }

        ArrayList<PCMFragment> arrOriginPcmFragments = new ArrayList<PCMFragment>();
        ArrayList<PCMFragment> arrRecordPcmFragments = new ArrayList<PCMFragment>();
        for (PCMTrack track : pcmTrackGroups) {
            if (track == null || track.arrFragments == null) {
                continue;
            }
            for (PCMFragment fragment : track.arrFragments) {

                if (fragment.isOriginTrack) {
                    arrOriginPcmFragments.add(fragment);
                    if (mVerbose) {
                        Log.i(TAG, "###MixPcm: Origin PCM :<trackID>:" + track.mTrackId + "<fragmentID>:" + fragment.mFragmentId + "<beginIndex>:" + fragment.mBeginSampleIndex + "<endIndex>:" + fragment.mEndSampleIndex);
                    }
                } else {
                    if (fragment.mEndSampleIndex > startIndex) {
                        arrRecordPcmFragments.add(fragment);
                        if (mVerbose) {
                            Log.i(TAG, "$$$MixPcm: <Record> PCM :<trackID>:" + track.mTrackId + "<fragmentID>:" + fragment.mFragmentId + "<beginIndex>:" + fragment.mBeginSampleIndex + "<endIndex>:" + fragment.mEndSampleIndex);
                        }
                    }
                }
            }
        }

        mMixComplete = false;
        while (startIndex < endIndex) {                                //本地记录当前的PCM位置
            byte[] pcmData = new byte[2048];
            short[] shortPcm = new short[1024];
            for (int i = 0; i < shortPcm.length; i++) {
                shortPcm[i] = 0;
            }

            boolean isPcmEnough = false;//是否所有音轨上都有数据。是否进行抄原始音轨。
            //获取录音音轨的PCM数据并累加。
            for (int i = 0; i < arrRecordPcmFragments.size(); i++) {
                PCMFragment fragment = arrRecordPcmFragments.get(i);
                int volTrackPos = startIndex;

                // Without the endIndex term, a fragment's block can be read right up to the
                // fragment's end. The loop condition alone keeps the position below endIndex.
                if (fragment.mEndSampleIndex > volTrackPos + 1024 && fragment.mBeginSampleIndex <= volTrackPos) {
                    if (fragment.mPCMBuf.limit() <= (volTrackPos - fragment.mBeginSampleIndex) * 2 + pcmData.length) {
                        if (mVerbose) {
                            Log.e(TAG, "ProcessTracks: 时间戳超出范围，可能出错了");
                        }
                    } else {
                        fragment.mPCMBuf.position((volTrackPos - fragment.mBeginSampleIndex) * 2);
                        fragment.mPCMBuf.get(pcmData, 0, pcmData.length);

                        PCMTrack track = getAudioTrackById(fragment.mTrackId);
                        if (track != null && track.audioProcess != null) {
                            //先经过音轨的音效处理再混合
                            short[] pcm = byteToShort(track.audioProcess.processAudioData(pcmData, pcmData.length), pcmData.length);
                            for (int index = 0; index < shortPcm.length; index++) {
                                shortPcm[index] = mixPcm(shortPcm[index], 1.0f, pcm[index], fragment.fVolume);
                            }
                        }
                    }
                    isPcmEnough = true;
                }
            }

            //如果有某个Index没有录音数据,就从原始音轨中获取音频数据
            if (!isPcmEnough && !mMuteOrigin) {
                Arrays.fill(shortPcm, (short) 0);
                for (int i = 0; i < arrOriginPcmFragments.size(); i++) {
                    PCMFragment fragment = arrOriginPcmFragments.get(i);
                    int volTrackPos = startIndex;
                    if (fragment.mEndSampleIndex > volTrackPos + 1024 && fragment.mBeginSampleIndex <= volTrackPos) {
                        if (fragment.mPCMBuf.limit() <= (volTrackPos - fragment.mBeginSampleIndex) * 2 + pcmData.length) {
                            continue;
                        }
                        fragment.mPCMBuf.position((volTrackPos - fragment.mBeginSampleIndex) * 2);
                        fragment.mPCMBuf.get(pcmData, 0, pcmData.length);

                        short[] pcm = byteToShort(pcmData, pcmData.length);
                        for (int index = 0; index < shortPcm.length; index++) {
                            shortPcm[index] = mixPcm(shortPcm[index], 1.0f, pcm[index], fragment.fVolume);
                        }
                    }
                }
            }

            // With bPackage false the mixed block is computed and then dropped.
            if (bPackage) {//混音合成调用
                ByteBuffer mixData = shortToByteBuffer(shortPcm);

                if (bPackage && wrapper != null) {
                    PacketData packetData = new PacketData(2048);
                    packetData.getFrameBuffer().put(mixData);
                    packetData.getFrameBuffer().rewind();
                    packetData.setBuffInfo(2048, 0, 0,
                            System.nanoTime() / 1000, 0);
                    wrapper.addPcmData(packetData);
                }
            }
            startIndex += 1024;
        }

        // An empty packet is queued here when bPackage is set, and another one below whenever a
        // wrapper exists.
        if (bPackage) {
            PacketData packetData = new PacketData(null);
            packetData.setBuffInfo(0, 0, 4, System.nanoTime() / 1000, 0);
            wrapper.addPcmData(packetData);
            if (mVerbose) {
                Log.i(TAG, "MixPcm: Complete");
            }
        }

        if (wrapper != null) {
            PacketData packetData = new PacketData(null);
            packetData.setBuffInfo(0, 0, 4, System.nanoTime() / 1000, 0);
            wrapper.addPcmData(packetData);
        }

        mMixComplete = true;
        if (mVerbose) {
            Log.i(TAG, "==================MixPcm: Complete==================");
        }
    }

    /**
     * Both single-track play overloads return 0 and do nothing; playAudioTracks is the working
     * entry point.
     */
    @Override
    public int playAudioTrack(int trackId) {
        return 0;
    }

    @Override
    public int playAudioTrack(int trackId, int index) {
        return 0;
    }

    /**
     * If fewer than size bytes remain, the written part is copied into a buffer enlarged by five
     * times the request, and the new buffer is returned with its position after the copied data.
     * For example, capacity 4096, position 4000 and size 2048 give capacity 14336 at position
     * 4000. Callers must use the returned reference.
     */
    protected ByteBuffer bufferPutCheck(ByteBuffer buffer, int size) {
        if (buffer.remaining() < size) {
            buffer.flip();
            ByteBuffer buf = ByteBuffer.allocate(buffer.capacity() + size * 5);
            buf.put(buffer);
            buffer.clear();
            buffer = buf;
        }
        return buffer;
    }

    /**
     * Same growth rule as the byte version, counted in shorts.
     */
    protected ShortBuffer bufferPutCheck(ShortBuffer buffer, int size) {
        if (buffer.remaining() < size) {
            buffer.flip();
            ShortBuffer buf = ShortBuffer.allocate(buffer.capacity() + size * 5);
            buf.put(buffer);
            buffer.clear();
            buffer = buf;
        }
        return buffer;
    }

    @Override
    public void playStop() {
        Log.e(TAG, "==================playStop: start ==================");
        mPlayThread.stopPlay();
        Log.e(TAG, "playStop: finish");
    }

    /**
     * Does nothing once the map exists. The ids 0 to 4 match the range that setAudioEffect
     * accepts.
     */
    protected static void initEffectMap() {
        if (mEffectMap != null) {
            return;
        }
        mEffectMap = new HashMap<String, Integer>();
        mEffectMap.put("原声", 0);
        mEffectMap.put("怪兽", 1);
        mEffectMap.put("Papi", 2);
        mEffectMap.put("变形金刚", 3);
        mEffectMap.put("机器人", 4);
    }

    //以下用于合并音频处理。
    protected short[] bytebufferToShort(ByteBuffer buffer, int len) {
        buffer.rewind();

        byte[] byteArray = new byte[len];
        short[] shortArray = new short[len / 2];
        buffer.get(byteArray);

        for (int i = 0; i < shortArray.length; i++) {
            int tmp = 0x00000000;
            int b1 = (byteArray[2 * i] & 0xFF);
            int b2 = (byteArray[2 * i + 1] & 0xFF);
            tmp = tmp | b1;
            tmp = tmp | (b2 << 8);

            shortArray[i] = (short) tmp;
        }
        return shortArray;
    }

    /**
     * Reads only the first len bytes of the array, low byte first, so a longer processed block is
     * truncated to len.
     */
    protected short[] byteToShort(byte[] byteArray, int len) {
        short[] shortArray = new short[len / 2];

        for (int i = 0; i < shortArray.length; i++) {
            int tmp = 0x00000000;
            int b1 = (byteArray[2 * i] & 0xFF);
            int b2 = (byteArray[2 * i + 1] & 0xFF);
            tmp = tmp | b1;
            tmp = tmp | (b2 << 8);

            shortArray[i] = (short) tmp;
        }
        return shortArray;
    }

    /**
     * The inverse of byteToShort: each short becomes its low byte then its high byte, so -2
     * becomes 0xFE, 0xFF. The buffer is flipped, ready to read from position 0.
     */
    protected ByteBuffer shortToByteBuffer(short[] dataArray) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(dataArray.length * 2);
        for (int i = 0; i < dataArray.length; i++) {
            byte b1 = (byte) (dataArray[i] & 0xFF);
            byte b2 = (byte) ((dataArray[i] >> 8) & 0xFF);
            byteBuffer.put(b1);
            byteBuffer.put(b2);
        }
        byteBuffer.flip();
        return byteBuffer;
    }

    /**
     * 修改上一次设置过的音轨的数据
     *
     * @param trackId    上一次添加的音轨id
     * @param fragmentId 上一次添加的对应的分段id
     * @param pts        开始播放的时间戳。
     */
    @Override
    public void setTrackStartPos(int trackId, int fragmentId, int pts) {
        PCMFragment fragment = getFragmentById(trackId, fragmentId);

        if (fragment != null) {
            fragment.mStartPts = pts;

            int sampleCount = fragment.mEndSampleIndex - fragment.mBeginSampleIndex;
            fragment.mBeginSampleIndex = (int) (pts * 44.1f);
            fragment.mEndSampleIndex = fragment.mBeginSampleIndex + sampleCount;
        }
    }

    private volatile boolean mStopPlay = false;
    /**
     * When true, blocks without recording audio stay silent in all three mix loops.
     */
    private boolean mMuteOrigin = false;
    private PlayThread mPlayThread = null;

    @Override
    public void showLog(boolean open) {
        mVerbose = open;
    }

    @Override
    public void muteOrigin(boolean bMute) {
        mMuteOrigin = bMute;
    }

    @Override
    public boolean isMuteOrigin() {
        return mMuteOrigin;
    }

    @Override
    public void saveFile(String dstFile) {
        if (dstFile.isEmpty()) {
            if (mStatusListener != null) {
                mStatusListener.onCompositeError("The OutPut Fie is Empty");
            }
            return;
        }
        if (mSaving) {
            if (mStatusListener != null) {
                mStatusListener.onCompositeError("Now Saving..");
            }
            Log.e(TAG, "saveFile: 正在保存中。。。。。");
            return;
        }

        new SaveThread().saveFile(dstFile);
        Log.i(TAG, "start saveFile: " + dstFile);
    }

    //将混音结果mux到传入的文件中。
    public void MuxFile(String dstPath) {
        IntBuffer trackArrays = IntBuffer.allocate(mArrTracks.size());
        for (PCMTrack track : mArrTracks) {
            trackArrays.put(track.mTrackId);
        }
        trackArrays.flip();

        if (!mLoadFinish) {
            return;
        }
        wrapper = new Mp4Wrapper(mSrcURL, null, dstPath, SAMPLE_RATE, CHANNEL_COUNT, SAMPLE_BITS);
        wrapper.setMp4WrapperListener(mStatusListener);
        wrapper.doMux();
        ProcessTracks(trackArrays.array(), 0, false, true);
        Log.e(TAG, "MuxFile: Finish");
    }
}
