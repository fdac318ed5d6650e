package com.talvetra.moment.mediautils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The sources of an edit by path, and the ranges (actions) to play from them in order.
 */
public class MediaSourceConfig {

    public static class Range {
        public String mId;
        public long mStartPtsUs;
        public long mEndPtsUse;

        Range(String id, long startUs, long endUs) {
            mId = id;
            mStartPtsUs = startUs;
            mEndPtsUse = endUs;
        }
    }

    private Map<String, MediaSource> mSources = new HashMap<>();
    private List<Range> mActions = new ArrayList<>();

    public void addSource(String id, MediaSource source) {
        mSources.put(id, source);
    }

    /**
     * An end below 0, or past the source's duration, means the end of the source.
     */
    public void addActions(String id, long startUs, long endUs) {
        MediaSource source = mSources.get(id);
        if (source != null && (endUs < 0 || endUs > source.getDuration())) {
            endUs = source.getDuration();
        }
        mActions.add(new Range(id, startUs, endUs));
    }

    public void clearAllActions() {
        mActions.clear();
    }

    public Map<String, MediaSource> getSourceGroup() {
        return mSources;
    }

    public List<Range> getSourceActions() {
        return mActions;
    }

    public void release() {
        for (MediaSource source : mSources.values()) {
            source.release();
        }
        mSources.clear();
        mActions.clear();
    }
}
