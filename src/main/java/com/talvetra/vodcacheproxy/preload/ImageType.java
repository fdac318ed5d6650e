/*
 * Integer codes that name which variant of an image is wanted: chat, group chat, album, feed,
 * event and dating pictures at small, large, fixed or original size, and video thumbnails. Further
 * codes cover URLs, local paths, content and drawables. Every code is unique. Most lie between 0
 * and 40, with 8, 9, 19 and 30 unassigned, and the drawable code stands apart at 10086.
 */
package com.talvetra.vodcacheproxy.preload;

public interface ImageType {

    public static final int IMAGE_TYPE_CHAT_LARGE = 0;//大图（手机适配）
    public static final int IMAGE_TYPE_CHAT_SMALL = 1;//小图（定头像）
    public static final int IMAGE_TYPE_ALBUM_LARGE = 2;//相册大图
    public static final int IMAGE_TYPE_ALBUM_SMALL = 3;//相册小图
    public static final int IMAGE_TYPE_LOCATION = 4;//地图图片
    public static final int IMAGE_TYPE_WEIBO_SMALL = 5;//分享图片，小图
    public static final int IMAGE_TYPE_WEIBO_MIDEEL = 6;//分享图片，中图
    public static final int IMAGE_TYPE_WEIBO_LARGE = 7;//分享图片，全图
    public static final int IMAGE_TYPE_INDUSTRY_S = 11;//行业小图
    public static final int IMAGE_TYPE_INDUSTRY_L = 12;//行业大图
    public static final int IMAGE_TYPE_GCHAT_LARGE = 13;//群聊大图
    public static final int IMAGE_TYPE_GCHAT_SMALL = 14;//群聊小图
    public static final int IMAGE_TYPE_FEEDIMG_S = 15;//动态小图
    public static final int IMAGE_TYPE_FEEDIMG_L = 16;//动态大图
    public static final int IMAGE_TYPE_SHARED = 17;//分享图
    /**
     * Together with LOCAL_PATH, LOCAL_CONENT and DRAWABLE, this code names where an image comes
     * from rather than a size variant.
     */
    public static final int IMAGE_TYPE_URL = 18;
    public static final int IMAGE_TYPE_EVENTIMG_S = 20;//活动小尺寸
    public static final int IMAGE_TYPE_EVENTIMG_L = 21;//活动大尺寸

    public static final int IMAGE_TYPE_CHAT_VIDEO = 22;//聊天视频缩略图
    public static final int IMAGE_TYPE_GCHAT_VIDEO = 23;//群聊视频缩略图
    public static final int IMAGE_TYPE_RCHAT_VIDEO = 24;//约会视频缩略图
    public static final int IMAGE_TYPE_RCHAT_LARGE = 25;//约会大图
    public static final int IMAGE_TYPE_RCHAT_SMALL = 26;//约会小图

    public static final int IMAGE_TYPE_LOCAL_PATH = 27;
    /**
     * This value lies far outside the 0 to 40 range of the other codes, so it cannot collide with
     * them.
     */
    public static final int IMAGE_TYPE_DRAWABLE = 10086;

    public static final int IMAGE_TYPE_FEEDVIDEO_L = 28;//可以播放视频的动态大图
    public static final int IMAGE_TYPE_FEEDVIDEO_S = 29;//可以播放视频的动态小图
    public static final int IMAGE_TYPE_FEEDIMG_250X250 = 31;//动态 250x250
    public static final int IMAGE_TYPE_CHAT_ORIGIN = 32;

    public static final int IMAGE_TYPE_GCHAT_ORIGIN = 33;
    public static final int IMAGE_TYPE_RCHAT_ORIGIN = 34;//约会大图
    public static final int IMAGE_TYPE_LOCAL_CONENT = 35;

    public static final int IMAGE_TYPE_MOMENT_S = 36;
    public static final int IMAGE_TYPE_MOMENT_L = 37;
    public static final int IMAGE_TYPE_FEEDIMG_400X400 = 38;// 单图大图，全屏大图
    public static final int IMAGE_TYPE_ALBUM_400X400 = 39;
    public static final int IMAGE_TYPE_ALBUM_250x250 = 40;// 相册图, 几张并排的小图
    /**
     * Takes the value 10, filling the gap between 7 and 11 even though it is declared last. A new
     * code must avoid 10 as well.
     */
    public static final int IMAGE_TYPE_ALBUM_96X96 = 10;// 小头像, 几张并排的小图

}
