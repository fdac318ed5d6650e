package com.talvetra.molive.kuso.gui.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talvetra.molive.kuso.R;

import unnamed.DensityUtil;

/**
 * The edit screen's time bar: a strip of frames taken from the video with a play-position line,
 * followed by the music and sound-effect buttons. Progress is in ms of the video; dragging on the
 * strip moves it and reports it, start/stop run it with the clock.
 */
public class FramePreviewProgressBar extends LinearLayout {

    public interface OnProgressChangeListener {
        void onProgressChanged(int progress);
    }

    private static final int TICK_MS = 40;

    private final FrameLayout stripLayout;
    private final LinearLayout frames;
    private final ImageView chooseMusicBtn;
    private final ImageView chooseAudioEffectBtn;
    private final Paint cursorPaint = new Paint();
    private OnProgressChangeListener listener;
    private long duration;
    private int progress;
    private int startProgress;
    private long startedAt;
    private boolean running;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            progress = (int) Math.min(startProgress + SystemClock.uptimeMillis() - startedAt, duration);
            stripLayout.invalidate();
            postDelayed(this, TICK_MS);
        }
    };

    public FramePreviewProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        stripLayout = new FrameLayout(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                if (duration > 0) {
                    float x = (float) progress * getWidth() / duration;
                    canvas.drawLine(x, 0, x, getHeight(), cursorPaint);
                }
            }
        };
        frames = new LinearLayout(context);
        stripLayout.addView(frames, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(stripLayout, new LayoutParams(0, DensityUtil.dp2px(50f), 1f));
        int button = DensityUtil.dp2px(50f);
        chooseMusicBtn = new ImageView(context);
        chooseMusicBtn.setImageResource(R.drawable.choose_music_icon);
        addView(chooseMusicBtn, new LayoutParams(button, button));
        chooseAudioEffectBtn = new ImageView(context);
        chooseAudioEffectBtn.setImageResource(R.drawable.choose_music_icon);
        addView(chooseAudioEffectBtn, new LayoutParams(button, button));
        cursorPaint.setColor(0xFFFFFFFF);
        cursorPaint.setStrokeWidth(DensityUtil.dp2px(2f));
        stripLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (duration <= 0 || v.getWidth() <= 0) {
                    return false;
                }
                float x = Math.max(0, Math.min(event.getX(), v.getWidth()));
                setProgress((int) (x * duration / v.getWidth()));
                if (listener != null) {
                    listener.onProgressChanged(progress);
                }
                return true;
            }
        });
    }

    /**
     * Sets the time line to the video's duration (ms) and fills the strip with frames taken evenly
     * over it, in the video's aspect ratio, once the strip is laid out.
     */
    public void setVideoPath(final String path, long duration, final int width, final int height) {
        this.duration = duration;
        stripLayout.post(new Runnable() {
            @Override
            public void run() {
                loadFrames(path, width, height);
            }
        });
    }

    private void loadFrames(final String path, int width, int height) {
        frames.removeAllViews();
        int stripHeight = stripLayout.getHeight();
        int frameWidth = width > 0 && height > 0 ? Math.max(1, stripHeight * width / height) : stripHeight;
        if (stripLayout.getWidth() <= 0 || frameWidth <= 0 || duration <= 0) {
            return;
        }
        final int count = (stripLayout.getWidth() + frameWidth - 1) / frameWidth;
        final ImageView[] views = new ImageView[count];
        for (int i = 0; i < count; i++) {
            views[i] = new ImageView(getContext());
            views[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            frames.addView(views[i], new LayoutParams(frameWidth, LayoutParams.MATCH_PARENT));
        }
        final long total = duration;
        final int frameW = frameWidth;
        final int frameH = stripHeight;
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(path);
                    for (int i = 0; i < count; i++) {
                        Bitmap frame = retriever.getFrameAtTime(total * 1000L * i / count, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        if (frame == null) {
                            continue;
                        }
                        final Bitmap scaled = Bitmap.createScaledBitmap(frame, frameW, frameH, true);
                        final ImageView view = views[i];
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                view.setImageBitmap(scaled);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }
            }
        }, "FramePreview").start();
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    public ImageView getChooseMusicBtn() {
        return chooseMusicBtn;
    }

    public ImageView getChooseAudioEffectBtn() {
        return chooseAudioEffectBtn;
    }

    /** Width in px of the frame strip, which stands for the video's whole length. */
    public int getFramePreviewWidth() {
        return stripLayout.getWidth();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        startProgress = progress;
        startedAt = SystemClock.uptimeMillis();
        stripLayout.invalidate();
    }

    public void start() {
        running = true;
        startProgress = progress;
        startedAt = SystemClock.uptimeMillis();
        removeCallbacks(ticker);
        post(ticker);
    }

    public void stop() {
        running = false;
        removeCallbacks(ticker);
    }
}
