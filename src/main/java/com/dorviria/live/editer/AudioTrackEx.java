/*
 * Plays PCM samples through a streaming AudioTrack, with a bounded queue of fixed-size packets
 * between the producer and a playback thread. addPcm copies incoming shorts into a 2048-short
 * staging buffer; each time it fills, a copy is appended to mPcmList. The thread started by the
 * constructor takes packets from the front and writes them to the track. The thread starts paused:
 * play wakes it, pause and stop make addPcm drop its partial packet, stop also empties the queue,
 * and release ends the thread. mSyncData guards the queue and its wait/notify; mSyncPlay guards
 * the paused wait.
 */
package com.dorviria.live.editer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ShortBuffer;
import java.util.LinkedList;

public class AudioTrackEx implements AudioTrack.OnPlaybackPositionUpdateListener, Runnable{
    private final static String TAG = "AudioTrackEx";
    private AudioTrack          mAudioTrack         = null;

    private int                 mMinBuffSize        = 0;
    private int                 mSampleFrate        = 44100;
    private int                 mSampleChannel      = 2;
    private int                 mBitsPerSample      = 16;
    private int                 mNotifySamples      = 0;

    // PCM Cache
    private int                 mPcmPacketSize      = 0;
    private ShortBuffer         mPcmPacket          = null;
    private int                 mMaxBufferTime      = 500;    // 500 ms
    private int                 mMaxBufferPacket    = 0;
    private LinkedList<ShortBuffer> mPcmList        = null;

    Thread                      mThread             = null;
    private volatile boolean    mStop               = false;
    private volatile boolean    mPause              = false;
    private volatile boolean    mExit               = false;

    private Object              mSyncPlay           = new Object();
    private Object              mSyncData           = new Object();

    /**
     * A channel of 2 selects stereo and 16 bits selects 16-bit PCM; any other values fall back to
     * mono and 8-bit.
     */
    public AudioTrackEx(int sampleRate, int channel, int bitsPerSample) {
        mSampleFrate = sampleRate;
        mSampleChannel = channel;
        mBitsPerSample = bitsPerSample;

        initAudioTrackEx();
    }

    protected boolean initAudioTrackEx() {
        // 根据输入参数，设置AudioTrack输出流参数
        int channel = AudioFormat.CHANNEL_OUT_MONO;
        if(mSampleChannel == 2) {
            channel = AudioFormat.CHANNEL_OUT_STEREO;
        }
        int encode = AudioFormat.ENCODING_PCM_8BIT;
        if(mBitsPerSample == 16) {
            encode = AudioFormat.ENCODING_PCM_16BIT;
        }
        // 获取系统输出流参数
        mMinBuffSize = AudioTrack.getMinBufferSize(mSampleFrate, channel, encode);
        // The track buffer is 1.5 times the system minimum, so 14144 bytes becomes 21216. For
        // 16-bit stereo that is 21216 / 2 / 2 = 5304 frames between periodic notifications. A
        // bitsPerSample below 8 makes that divisor zero and throws ArithmeticException.
        mMinBuffSize = (int)(mMinBuffSize * 1.5);

        // 设置提醒的AudioSample数
        mNotifySamples = mMinBuffSize / (mBitsPerSample / 8) / mSampleChannel;
        // 每个数据包的PCM Size
        mPcmPacketSize = 2048;
        Log.e(TAG, "initAudioTrackEx: AudioTrack MinBufferSize:" + mMinBuffSize +
                "<NotifySamples>:" + mNotifySamples);

        // 创建AudioTrack
        mAudioTrack = new AudioTrack (
                AudioManager.STREAM_MUSIC,
                mSampleFrate,
                channel,
                encode,
                mMinBuffSize,
                AudioTrack.MODE_STREAM);

        // 设置Notification Listener
        mAudioTrack.setPlaybackPositionUpdateListener(this);
        mAudioTrack.setPositionNotificationPeriod(mNotifySamples);

        // 创建PCM数据包的循环列表
        mPcmPacket = ShortBuffer.allocate(mPcmPacketSize);
        mPcmList = new LinkedList<ShortBuffer>();
        mMaxBufferTime = 500;  // 缓存数据, 500ms
        // The cap is 100 packets of 2048 shorts. For 16-bit stereo at 44100 Hz that is 102400
        // frames, about 2.3 s of audio.
        mMaxBufferPacket = 100;
        // Starting paused makes run block on mSyncPlay until play is called.
        mPause = true; // 默认为Pause状态，不启动播放线程
        mStop = false;
        mThread = new Thread(this, AudioTrackEx.TAG);
        mThread.start();

        return true;
    }

    /**
     * The argument becomes the packet-count cap that addPcm compares with the queue length.
     * Passing 10 makes the producer wait once 10 packets are queued.
     */
    public void setMaxBufferTime(int bufferTime) {
        mMaxBufferPacket = bufferTime;
    }

    @Override
    public void onMarkerReached(AudioTrack track) {
    }

    @Override
    public void onPeriodicNotification(AudioTrack track) {
        Log.e(TAG, "onPeriodicNotification: CurrentPos:" + track.getPlaybackHeadPosition());
    }

    /**
     * The flags are cleared before the notify, so run sees mPause false when it re-checks it under
     * the lock and does not wait again.
     */
    public void play() {
        mPause = false;
        mStop = false;
        synchronized(mSyncPlay) {
            mSyncPlay.notify();
        }
        if(mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
            mAudioTrack.play();
        }
    }

    /**
     * run waits at the top of its next loop pass, and queued packets are kept for the next play.
     */
    public void pause() {
        mPause = true;
        if(mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            mAudioTrack.pause();
        }
    }

    /**
     * mStop makes addPcm discard its staged packet until play clears the flag.
     */
    public void stop() {
        mStop = true;
        mAudioTrack.stop();
        synchronized(mSyncData) {
            mPcmList.clear();
        }
    }

    /**
     * Notifies both monitors so run leaves whichever wait it is in and sees mExit. It then waits
     * up to 500 ms before releasing the track. mAudioTrack is null afterwards, so no other method
     * may be called.
     */
    public void release() {
        this.stop();
        mExit = true;
        synchronized(mSyncPlay) {
            mSyncPlay.notify();
        }
        synchronized(mSyncData) {
            mSyncData.notify();
        }
        if(mThread != null) {
            try {
                mThread.join(500);
            }
            catch (InterruptedException e) {
                Log.e(TAG, "stop: Thread Exit Time out");
            }
        }
        mAudioTrack.release();
        mAudioTrack = null;
    }

    // 添加PCM数据
    public int addPcm(short[] pcm, int size) {
        Log.e(TAG, "===========addPcm================, Size:" + size);
        int nIndex = 0;
        while (size > 0) {
            // 向PCM缓存添加数据，数据不足一个Packet，直接返回
            int remaining = mPcmPacket.remaining();
            if (remaining > 0) {
                int nWriteSize = Math.min(remaining, size);
                mPcmPacket.put(pcm, nIndex, nWriteSize);
                size -= nWriteSize;
                nIndex += nWriteSize;
            }
            // 缓存数据不够，直接返回
            if (mPcmPacket.remaining() > 0) {
                break;
            }

            long wait_tick = System.currentTimeMillis();
            // 限制PCM缓存
            if (mPcmList.size() >= 100) {
                Log.e(TAG, "addPcm: size:" + mPcmList.size() + "mMaxBufferPacket:" + mMaxBufferPacket);
            }
            int i = 0;
            // Polls in 1 ms sleeps while the queue is at its cap, until run drains a packet or the
            // player is stopped, paused or exiting.
            while (mPcmList.size() >= mMaxBufferPacket && !mStop && !mPause && !mExit) {
                try {
                    Thread.sleep(1);
                    i++;
                    if( (++i) % 100 == 0) {
                        Log.e(TAG, "addPcm: PCM List is FULL, Wait......" + "tick:" + (System.currentTimeMillis() - wait_tick) );
                    }
                } catch (InterruptedException e) {
                    continue;
                }
            }
            // 当前处于STOP包扩PAUSE状态下
            if (mStop || mPause || mExit) {
                ((Buffer) mPcmPacket).clear();
                break;
            }

            // 创建临时数据，并保存在缓存当中
            ((Buffer) mPcmPacket).flip();
            // A fresh buffer lets the staging buffer be reused. Flipping the copy sets its limit
            // to 2048, which run uses as the write length.
            ShortBuffer pcmp = ShortBuffer.allocate(mPcmPacketSize);
            pcmp.put(mPcmPacket);
            ((Buffer) pcmp).flip();
            synchronized(mSyncData) {
                mPcmList.offerLast(pcmp);
            }
            ((Buffer) mPcmPacket).clear();


            // 设置缓存更新信号
            synchronized(mSyncData) {
                mSyncData.notify();
            }
            Log.e(TAG, "addPcm: Enough Data, Save to PcmList, nSize:" + mPcmList.size());
        }

        return nIndex;
    }

    @Override
    public void run() {
        // Each pass waits while paused, then writes one queued packet if there is one, or else
        // waits for addPcm to add one. Only mExit ends the loop.
        while (!mExit) {
            // 1. 等待播放信号
            if (mPause) {
                synchronized (mSyncPlay) {
                    try {
                        if (mPause && !mExit) {
                            mSyncPlay.wait();
                        }
                    } catch (InterruptedException e) {
                    }
                }
            }
            // 2. 查询当前缓存数据包大小
            if (mPcmList.size() > 0) {
                ShortBuffer pcm = null;
                synchronized (mSyncData) {
                    pcm = mPcmList.pollFirst();
                }
                // The size check runs without the lock, so stop can empty the list before
                // pollFirst. A null packet just restarts the loop.
                if(pcm == null) {
                    continue;
                }
                int nSize = pcm.limit();
                // array() is read from index 0, which holds because each packet is allocated
                // rather than wrapped.
                int nWrite = mAudioTrack.write(pcm.array(), 0,nSize);
                if (nSize == nWrite) {
                    Log.e(TAG, "run: AudioTrack Write: Write Size:" + nSize + "PCM List Size:" + mPcmList.size() );
                }
                else {
                    Log.e(TAG, "onMarkerReached: should Write:" + nSize + "Actual Write:" + nWrite);
                }
                continue;
            }

            // 3.当没有数据时，等待数据更新，再次播放
            synchronized (mSyncData) {
                try {
                    // With an empty queue, the loop blocks until addPcm queues a packet and
                    // notifies. The queue is checked again under the lock, so a notify between
                    // the check above and this wait is not lost.
                    if (!mExit && mPcmList.isEmpty()) {
                        mSyncData.wait();
                    }
                } catch (InterruptedException e) {
                    continue;
                }
            }
        }
    }

}
