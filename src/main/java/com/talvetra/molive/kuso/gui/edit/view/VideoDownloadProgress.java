/*
 * Shows download progress as a circular progress view plus a percentage label, both inflated from
 * one layout by every constructor. Callers pass progress as a fraction, and each setter turns it
 * into a whole percent for both the circle and the text.
 */
package com.talvetra.molive.kuso.gui.edit.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetra.molive.kuso.R;
import com.talvetra.molive.kuso.common.view.StrokeCircleProgressView;

public class VideoDownloadProgress extends RelativeLayout {

    private Context                 mContext;
    private TextView                mProgressText;
    private StrokeCircleProgressView mCircleProgressView;

    public VideoDownloadProgress(Context context) {
        super(context);
        this.init(context);
    }

    public VideoDownloadProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public VideoDownloadProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VideoDownloadProgress(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        inflate(getContext(), R.layout.view_video_download_progress, this);
        mCircleProgressView = (StrokeCircleProgressView) findViewById(R.id.circleProgressView);
        mProgressText = (TextView) findViewById(R.id.progressText);
    }

    /**
     * The fraction is multiplied by 100 and truncated, so 0.456 becomes 45 and the label reads the
     * fixed prefix followed by "45%".
     */
    public void setProgress(float progress) {
        mCircleProgressView.setProgress((int)(progress * 100));
        mProgressText.setText("加载中 " + (int)(progress*100)+"%");
    }

    /**
     * Uses the same conversion, but the caller's text replaces the fixed prefix. No space is added
     * between that text and the number.
     */
    public void setProgress(float progress, String progressText) {
        mCircleProgressView.setProgress((int)(progress * 100));
        mProgressText.setText(progressText + (int)(progress*100)+"%");
    }

}
