package tv.danmaku.ijk.media.logManger;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Calls onRecord every record interval (ms) while started. Subclasses add one item to reportLogs
 * per record and then call super.onRecord(), which calls onReport once reportCount items are held.
 */
public abstract class LoopLogReporter {
    protected List<String> reportLogs = new ArrayList<>();
    private boolean mEnable;
    private int mRecordInterval;
    private int mReportCount;
    private boolean mStarted;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mRecordRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mStarted) {
                return;
            }
            onRecord();
            mHandler.postDelayed(this, mRecordInterval);
        }
    };

    public void setEnable(boolean enable) {
        mEnable = enable;
    }

    public void setRecordInterval(int recordInterval) {
        mRecordInterval = recordInterval;
    }

    public void setReportCount(int reportCount) {
        mReportCount = reportCount;
    }

    /**
     * Does nothing while disabled, already started, or with a non-positive interval.
     */
    public void start() {
        if (!mEnable || mStarted || mRecordInterval <= 0) {
            return;
        }
        mStarted = true;
        mHandler.postDelayed(mRecordRunnable, mRecordInterval);
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mRecordRunnable);
    }

    public void onRecord() {
        if (reportLogs.size() >= mReportCount) {
            onReport();
        }
    }

    public abstract void onReport();
}
