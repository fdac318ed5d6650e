package com.talvetra.moment.mediautils;

import com.talvetra.moment.mediautils.cmds.TimeRangeScale;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps source timestamps onto the speed-changed timeline: inside a TimeRangeScale time runs
 * speed times faster. getHeadPts gives the output pts of the last frame fed with addVideoPts.
 */
public class SpeedControlProcesser {
    private List<TimeRangeScale> mScales = new ArrayList<>();
    private long mHeadPts = -1;

    public synchronized void setSpeedControlList(List<TimeRangeScale> scales) {
        mScales = scales != null ? scales : new ArrayList<TimeRangeScale>();
    }

    /**
     * The output pts (us) of a source pts (us).
     */
    static long scalePts(List<TimeRangeScale> scales, long srcPtsUs) {
        double out = srcPtsUs;
        for (TimeRangeScale scale : scales) {
            long start = scale.getStart() * 1000L;
            long end = scale.getEnd() * 1000L;
            if (scale.getSpeed() <= 0 || srcPtsUs <= start) {
                continue;
            }
            long inside = Math.min(srcPtsUs, end) - start;
            out -= inside - inside / scale.getSpeed();
        }
        return (long) out;
    }

    public synchronized long addVideoPts(long srcPtsUs) {
        mHeadPts = scalePts(mScales, srcPtsUs);
        return mHeadPts;
    }

    public synchronized long getHeadPts() {
        return mHeadPts;
    }

    public synchronized void reset() {
        mHeadPts = -1;
    }

    public void release() {
        reset();
    }
}
