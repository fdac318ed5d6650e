/*
 * Shows a player's video in a TextureView child, reattaches the player's saved SurfaceTexture when
 * shown again, and scales the view to the video. acquireVideoTexture builds the view, makes this
 * layout the player's current one and subscribes to its events. onSurfaceTextureAvailable hands
 * new textures to the player. The detach flags and mOwnSurfaceTexture decide whether the
 * TextureView or releaseSurfaceTexture frees a texture. Video size events store the size on the
 * player and apply a scale matrix once the layout has been measured.
 */
package com.talvetra.molive.kuso.gui.edit.player;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

public class ExoTextureLayout extends RelativeLayout
        implements TextureView.SurfaceTextureListener,
        IMediaPlayer.EventListener,TextureViewDetachCallback {

    protected TextureViewWrapper textureView;
    protected boolean videoReady;
    /**
     * Scaling mode passed to ScaleManager; FIT_CENTER unless changed.
     */
    protected ScalableType mScalableType = ScalableType.FIT_CENTER;

    /**
     * Set by TextureViewWrapper around its detach; both flags are reset on each acquire.
     */
    private boolean mWillDetachFromWindow;

    private boolean mDidDetachFromWindow;

    private SurfaceTexture mSurfaceTexture;

    /**
     * True when this layout, not the player, must free mSurfaceTexture; it is cleared when a
     * texture is handed to the player and set by releaseSurfaceTexture before detach.
     */
    private boolean mOwnSurfaceTexture;

    protected GlobalIJKPlayer player;

    public ExoTextureLayout(Context context) {
        super(context);
    }

    public ExoTextureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExoTextureLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public void setToInitialState() {
    }

    public void acquireVideoTexture(Context context,
                                    final GlobalIJKPlayer exoPlayer) {
        // Below API 16 nothing is set up and no listener is added.
        if (!isPlayableVersion()) {
            return;
        }
        if (exoPlayer != null) {
            // If this layout is already current, its old view and listener are dropped first;
            // otherwise switchTextureLayout below would call releaseVideoTexture on this layout
            // and remove the view just created.
            if (this.equals(exoPlayer.getCurrentTextureLayout())) {
                exoPlayer.releaseCurrentTextureLayout();
            }
        }
        videoReady = false;
        this.player = exoPlayer;
        textureView = new TextureViewWrapper(context, this);
        mWillDetachFromWindow = false;
        mDidDetachFromWindow = false;
        // Index 0 places the video behind any other children.
        addView(textureView, 0, new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        textureView.setSurfaceTextureListener(this);
        try {
            if (exoPlayer != null) {
                exoPlayer.switchTextureLayout(ExoTextureLayout.this);
                // A saved texture is reattached on API 21+; scaling is posted because the layout
                // may not be measured yet.
                if (exoPlayer.getSavedSurfaceTexture() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    textureView.setSurfaceTexture(exoPlayer.getSavedSurfaceTexture());
                    this.post(new Runnable() {
                        @Override
                        public void run() {
                            scaleVideoSize(exoPlayer);
                        }
                    });
                }
            }

        }catch (Exception e){

        }

        if (exoPlayer != null) {
            exoPlayer.addListener(this);
        }
    }

    /**
     * Removes the view and unsubscribes, but leaves the SurfaceTexture for releaseSurfaceTexture
     * or the view to free.
     */
    public void releaseVideoTexture() {
        if (textureView != null) {
            removeView(textureView);
            textureView = null;
        }
        setToInitialState();
        if (player != null) {
            player.removeListener(this);
            player = null;
        }
    }

    public void releaseSurfaceTexture(SurfaceTexture surfaceTexture) {
        if (surfaceTexture == null) return;
        // A texture this view does not hold is freed at once. For the held one: after detach it is
        // freed unless this layout owns it, because onSurfaceTextureDestroyed then returned true
        // and the view freed it; before detach, ownership is taken so the coming destroy callback
        // returns true and the view frees it.
        if (mSurfaceTexture != surfaceTexture) {  // not the texture this view holds
            surfaceTexture.release();
        } else {
            if (mDidDetachFromWindow) {
                if (!mOwnSurfaceTexture) {
                    surfaceTexture.release();
                }
            } else {
                if (!mOwnSurfaceTexture) {
                    mOwnSurfaceTexture = true;
                }
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
                                          int height) {
        mSurfaceTexture = surface;
        if (player != null) {
            // Once the player has the texture, it is responsible for freeing it.
            player.setSavedSurfaceTexture(surface);
            mOwnSurfaceTexture = false;
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
                                            int height) {
        mSurfaceTexture = surface;
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        mSurfaceTexture = surface;
        // Returning true lets TextureView free the texture; below API 21 this always happens,
        // otherwise only when this layout owns it, so a texture the player keeps survives for
        // reuse.
        return !textureReusable() || mOwnSurfaceTexture;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

    }

    @Override
    public void onSeekComplete() {

    }

    @Override
    public void onVideoSizeChanged(final int width, final int height, int unAppliedRotationDegrees, float aspectRatio) {
        // Stored on the player so a layout that later reattaches the saved texture can rescale
        // without a new size event.
        if (player != null) {
            player.setLastVideoWidth(width);
            player.setLastVideoHeight(height);
        }
        // Posted so it runs on the UI thread after any pending layout.
        this.post(new Runnable() {
            @Override
            public void run() {
                scaleVideoSize(width, height);
            }
        });

    }


    private void scaleVideoSize(final GlobalIJKPlayer exoPlayer) {
        // If not measured yet, scale after the first global layout and remove the listener, using
        // the pre-API 16 method name where needed.
        if(getWidth() == 0 || getHeight() == 0) {
            getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            scaleVideoSize(exoPlayer.getLastVideoWidth(), exoPlayer.getLastVideoHeight());
                            ViewTreeObserver obs = getViewTreeObserver();
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                obs.removeGlobalOnLayoutListener(this);
                            } else {
                                obs.removeOnGlobalLayoutListener(this);
                            }
                        }
                    });
        } else {
            scaleVideoSize(exoPlayer.getLastVideoWidth(), exoPlayer.getLastVideoHeight());
        }
    }

    private void scaleVideoSize(int videoWidth, int videoHeight) {
        // Nothing happens while either size is zero, as after release or before layout.
        if (videoWidth == 0 || videoHeight == 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        Size viewSize = new Size(getWidth(), getHeight());
        Size videoSize = new Size(videoWidth, videoHeight);
        ScaleManager scaleManager = new ScaleManager(viewSize, videoSize);
        Matrix matrix = scaleManager.getScaleMatrix(mScalableType);
        // The matrix is applied only if a view still exists, since releaseVideoTexture may have
        // run before this posted call.
        if (matrix != null && null != textureView) {
            textureView.setTransform(matrix);
        }
    }


    /**
     * Calls back before and after the super detach, so the layout can tell a detach in progress
     * from a finished one.
     */
    static class TextureViewWrapper extends TextureView {

        private TextureViewDetachCallback callback;

        public TextureViewWrapper(Context context, TextureViewDetachCallback cb) {
            super(context);
            callback = cb;
        }

        @Override
        protected void onDetachedFromWindow() {
            callback.willDetachFromWindow();
            super.onDetachedFromWindow();
            callback.didDetachFromWindow();
        }
    }

    private boolean isPlayableVersion() {
        return Build.VERSION.SDK_INT >= 16;
    }

    private boolean textureReusable() {
        return Build.VERSION.SDK_INT >= 21;
    }

    @Override
    public void willDetachFromWindow() {
        mWillDetachFromWindow = true;
    }

    @Override
    public void didDetachFromWindow() {
        mDidDetachFromWindow = true;
    }

}
