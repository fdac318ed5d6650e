/*
 * Serializable base record for one feed item: an id, a numeric feedType, a creation time and a
 * preload size. It also defines two separate numberings, the FeedTheme_ constants on the class and
 * the ItemTypes constants that feedType is compared against. hasId, isUserFeed and isAliFeed
 * classify an item from feedType alone, and hasId builds on isUserFeed. The video accessors return
 * empty defaults here, and VideoComparator orders feeds by getVideoHot.
 */
package com.talvetra.vodcacheproxy.preload;

import java.io.Serializable;
import java.util.Date;

public class BaseFeed implements Serializable {

    /**
     * 状态-默认正常
     */
    public static final int STATUS_DEFAULT = 1;
    /**
     * 状态-已删除
     */
    public static final int STATUS_DELETE = 2;
    public String loggerTag;

    public static final int FeedTheme_LBA = 2;// 同城约会主题

    public static final int FeedTheme_Community = 4;// 社交广场主题

    public static final int ItemType_Recommend_Site = 67;// 推荐的人气小站动态

    public static final int ItemType_Young_Recommend_Video = 73;//微视频

    public static final int FeedTheme_Recommend_Horizontal = 14;

    public static final int FeedTheme_Recommend_Vertical = 13;

    public static final int FeedTheme_SimpleGoto = 11;// 简单跳转主题

    public static final int FeedTheme_Ali_Style = 21;// 阿里云动态

    public static final int FeedTheme_Common = 10;// 通用类别

    public static final int FeedTheme_App = 15;

    public static final int FeedTheme_Brand = 16;

    public static final int FeedTheme_VIDEOS = 17;//小视频

    public static final int FeedTheme_TOPIC = 1007;// 话题

    public static final int FeedTheme_Video_Ad = 18;//视频广告

    public static final int FeedTheme_Browsing_History = 112;//最近浏览

    public static final int FeedTheme_Live_MicroVideo = 113;//最近浏览中的微视频类型

    public static final int FeedTheme_WenWen = 201;// 问问双列

    public static final int FeedTheme_Recommend_User_List = 62;

    public static final int FeedTheme_Recommend_Feed = 63;

    public static final int FeedTheme_Recommend_Group = 64;

    public static final int FeedTheme_Recommend_Circle = 65;

    public static final int FeedTheme_Empty_Recommend_Feed = 66;

    public static final int FeedTheme_LiveList = 111;

    public static final int FeedTheme_Recommend_Living_User = 1004;

    public static final int FeedTheme_Recommend_Users = 1009;

    /**
     * feedType holds these codes, and hasId, isUserFeed and isAliFeed test against them. They are
     * independent of the outer FeedTheme_ numbers, so one concept can carry different values in
     * each set, e.g. recommended site is 67 outside and 20 here.
     */
    public static class ItemTypes {

        public static final int ItemTypeLBA = 0;
        public static final int ItemTypeCommunity = 1;
        @Deprecated
        public static final int ItemTypeAliStyle = 2;
        public static final int ItemTypeSimpleGoto = 4;
        public static final int ItemTypeStore = 7;
        public static final int ItemTypeAdFeed = 8;
        public static final int ItemTypeVideos = 9;
        public static final int ItemType_Recommend_Horizontal = 6;
        public static final int ItemType_Recommend_Vertical = 5;
        public static final int ItemType_Common = 10;
        public static final int ItemType_Common_Music = 11;
        public static final int ItemType_Common_Video = 12;
        public static final int ItemType_Common_Live = 13;
        public static final int ItemType_Common_WenWen = 19;
        public static final int ItemType_Recommend_User_List = 14;
        public static final int ItemType_Recommend_Feed = 15;
        public static final int ItemType_Recommend_Group = 16;
        public static final int ItemType_Recommend_Circle = 17;
        public static final int ItemType_Browsing_History = 22;

        public static final int ItemType_Count = 21;
        public static final int ItemType_Empty_Recommend_Feed = 18;
        public static final int ItemType_Recommend_Site = 20;//人气小站动态
        public static final int ItemType_Recommend_Users = 30;
        public static final int ItemType_Recommend_Living = 31;
        public static final int ItemType_Recommend_Living_Users = 26;// 推荐用户
        public static final int ItemType_Recommend_Living_MicroVideo = 35;// 微视频

        public static final int ItemType_Young_Video = 34;//小视频

        public static final int ItemType_TOPIC = 34;//话题
    }

    protected String feedId;

    /**
     * feedType is -1 until setFeedType is called. No ItemTypes code is negative, so an unset feed
     * makes hasId, isUserFeed and isAliFeed all return false.
     */
    protected int feedType = -1;

    protected Date createTime;

    /**
     * The default is 300 * 1024 = 307200 and applies until setPreloadSize is called.
     */
    private long preloadSize = 300 * 1024;

    public BaseFeed() {
    }

    /**
     * Returns true for the five common types checked by isUserFeed (10, 11, 12, 13, 19) and also
     * for LBA (0), store (7) and ad (8). For example, feedType 9 (videos) gives false.
     */
    public boolean hasId() {
        return isUserFeed() || feedType == ItemTypes.ItemTypeLBA || feedType == ItemTypes.ItemTypeAdFeed
                || feedType == ItemTypes.ItemTypeStore;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public int getFeedType() {
        return feedType;
    }

    public boolean isUserFeed() {
        return feedType == ItemTypes.ItemType_Common || feedType == ItemTypes.ItemType_Common_Music ||
                feedType == ItemTypes.ItemType_Common_Video || feedType == ItemTypes.ItemType_Common_Live
                || feedType == ItemTypes.ItemType_Common_WenWen;
    }

    public void setFeedType(int showStyle) {
        this.feedType = showStyle;
    }

    /**
     * The current time is stored on the first read when no time was set, so later reads return
     * that same Date. A feed deserialized without a time gets the time of its first read.
     */
    public Date getCreateTime() {
        if (createTime == null) {
            setCreateTime(new Date());
        }
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public boolean isAliFeed() {
        return feedType == ItemTypes.ItemTypeAliStyle;
    }

    public long getPreloadSize() {
        return preloadSize;
    }

    /**
     * The parameter is an int although the field is long, so only values up to Integer.MAX_VALUE
     * can be set through this method.
     */
    public void setPreloadSize(int preloadSize) {
        this.preloadSize = preloadSize;
    }

    /**
     * The base feed has an empty event id, hotness 0, an empty URL and no video, so
     * VideoComparator ranks base instances as hotness 0.
     */
    public String getVideoEventId() {
        return "";
    }

    public int getVideoHot() {
        return 0;
    }

    public String getVideoUrl() {
        return "";
    }

    public boolean hasVideo() {
        return false;
    }

    // 校验完整性
    public boolean isExists() {
        // The base implementation reports every feed as complete.
        return true;
    }
}
