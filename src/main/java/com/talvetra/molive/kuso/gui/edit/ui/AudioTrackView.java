package com.talvetra.molive.kuso.gui.edit.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talvetra.molive.kuso.R;
import com.talvetra.molive.kuso.gui.edit.wave.WaveView;

import unnamed.DensityUtil;

/**
 * One voice track of the edit screen: the voice-effect icon, the recorded span drawn over the
 * video's length with a play-position line, and the delete icon. Touching the span moves the play
 * position and reports it (in ms).
 */
public class AudioTrackView extends LinearLayout {

    public interface OnProgressChangeListener {
        void onProgressChanged(int progress);
    }

    private static final int TICK_MS = 40;

    private final ImageView leftIcon;
    private final ImageView rightIcon;
    private final WaveView waveView;
    private final Paint cursorPaint = new Paint();
    private OnProgressChangeListener progressListener;
    private long maxTime;
    private long startTime;
    private long recordStartedAt;
    private boolean recording;
    private boolean previewing;
    private long previewStartedAt;
    private int previewBase;
    private int progress;
    private int audioEffectId;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            if (recording) {
                long current = Math.min(startTime + now - recordStartedAt, maxTime);
                waveView.updateCurrentTime(current);
            }
            if (previewing) {
                progress = (int) Math.min(previewBase + now - previewStartedAt, maxTime);
                invalidate();
            }
            if (recording || previewing) {
                postDelayed(this, TICK_MS);
            }
        }
    };

    public AudioTrackView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setWillNotDraw(false);
        int icon = DensityUtil.dp2px(36f);
        leftIcon = new ImageView(context);
        leftIcon.setImageResource(R.drawable.hani_icon_change_voice_yuan_yin);
        addView(leftIcon, new LayoutParams(icon, icon));
        waveView = new WaveView(context);
        addView(waveView, new LayoutParams(0, DensityUtil.dp2px(40f), 1f));
        rightIcon = new ImageView(context);
        rightIcon.setImageResource(R.drawable.audio_delete_icon);
        addView(rightIcon, new LayoutParams(icon, icon));
        cursorPaint.setColor(0xFFFFFFFF);
        cursorPaint.setStrokeWidth(DensityUtil.dp2px(2f));
        waveView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (maxTime <= 0 || v.getWidth() <= 0) {
                    return false;
                }
                float x = Math.max(0, Math.min(event.getX(), v.getWidth()));
                setProgress((int) (x * maxTime / v.getWidth()));
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                if (progressListener != null) {
                    progressListener.onProgressChanged(progress);
                }
                return true;
            }
        });
    }

    public void setMaxTime(long maxTime) {
        this.maxTime = maxTime;
    }

    public void setSelectState(boolean selected) {
        setSelected(selected);
        waveView.setSelectState(selected);
    }

    public void setWaveBackground(int resId) {
        waveView.setBackgroundResource(resId);
    }

    public void setOnTrackClick(OnClickListener listener) {
        setOnClickListener(listener);
    }

    public View getRightIcon() {
        return rightIcon;
    }

    public ImageView getLeftIcon() {
        return leftIcon;
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.progressListener = listener;
    }

    /**
     * The track's recording starts at startOffset (ms into the video).
     */
    public void addAudio(String path, long startOffset) {
        startTime = startOffset;
        waveView.initData(startOffset, maxTime, startOffset);
    }

    /** The recorded span grows with the clock until stop. */
    public void start() {
        recording = true;
        recordStartedAt = SystemClock.uptimeMillis();
        removeCallbacks(ticker);
        post(ticker);
    }

    public void stop() {
        recording = false;
    }

    /** The play-position line runs with the clock from the current progress until stopPreview. */
    public void startPreview() {
        previewing = true;
        previewBase = progress;
        previewStartedAt = SystemClock.uptimeMillis();
        removeCallbacks(ticker);
        post(ticker);
    }

    public void stopPreview() {
        previewing = false;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        previewBase = progress;
        previewStartedAt = SystemClock.uptimeMillis();
        invalidate();
    }

    public int getAudioEffectId() {
        return audioEffectId;
    }

    public void setAudioEffectId(int audioEffectId) {
        this.audioEffectId = audioEffectId;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (maxTime > 0) {
            float x = waveView.getLeft() + (float) progress * waveView.getWidth() / maxTime;
            canvas.drawLine(x, waveView.getTop(), x, waveView.getBottom(), cursorPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(ticker);
    }
}
