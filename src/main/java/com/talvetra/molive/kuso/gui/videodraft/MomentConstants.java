/*
 * Shared limits, defaults and string keys for video recording, editing, compression and
 * publishing. Duration values are in milliseconds, built from 1000 per second. Every member is
 * static, so callers read them without creating an instance.
 */
package com.talvetra.molive.kuso.gui.videodraft;

/**
 * 动态相关
 */
public class MomentConstants {


    // 记录时间
    public static long DEFUALT_RECORD_DURATION = 20 * 1000;
    /**
     * This field, MAX_LONG_VIDEO_DURATION and DEFUALT_RECORD_DURATION are not final, so other code
     * may reassign them at runtime.
     */
    public static long MAX_VIDEO_DURATION = 60 * 1000;
    public static long MAX_LONG_VIDEO_DURATION = 60 * 1000;//长视频
    /**
     * 60999 is 60000 plus the 999 of MOMENT_DURATION_EXPAND. It is written as a literal, so it
     * does not follow changes to either value.
     */
    public static final long MAX_PUBLISH_VIDEO_DURATION = 60999;
    /**
     * This is computed once, when the class initialises: 60000 + 999 = 60999. Reassigning
     * MAX_LONG_VIDEO_DURATION later leaves this value unchanged.
     */
    public static long MAX_PUBLISH_LONG_VIDEO_DURATION = MAX_LONG_VIDEO_DURATION + 999;
    /**
     * No 1024 multiplier is applied here, unlike the byte-based sizes below.
     */
    public static final int MAX_PUBLISH_VIDEO_SIZE = 200;
    public static final int MOMENT_DURATION_EXPAND = 999;
    public static final int MAX_ALERT_RECORD_FRAGMENT_TIME = 3;

    /**
     * This is an int, so ONE_MINUTE * 5 is computed in int and then widened to long; at 300000 the
     * result is exact.
     */
    public static final int ONE_MINUTE = 60 * 1000;
    public static final int ONE_SECOND = 1000;
    public static final long UPPER_VIDEO_COMPRESS_DURATION = ONE_MINUTE;
    public static final long LOWER_VIDEO_COMPRESS_DURATION = ONE_SECOND * 5;
    /**
     * 7 * 1024 * 1024 = 7,340,032.
     */
    public static final long UPPER_VIDEO_COMPRESS_SIZE = 7 * 1024 * 1024;
    /**
     * 5 * 1024 * 1024 = 5,242,880.
     */
    public static final long UPPER_VIDEO_COMPRESS_BITRATE = 5 * 1024 * 1024;
    public static final long MAX_CHOSEN_VIDEO_DURATION = ONE_MINUTE * 5;
    public static final long MIN_VIDEO_DURATION = 2 * 1000;
    /**
     * This equals UPPER_VIDEO_COMPRESS_DURATION: both are one minute.
     */
    public static final long MIN_CUT_VIDEO_DURATION = ONE_MINUTE;
    /**
     * 150 * 1024 * 1024 = 157,286,400, evaluated in int. The product fits, but a first factor
     * above 2047 would overflow int before assignment.
     */
    public static final int MAX_CHOSEN_VIDEO_SIZE = 150 * 1024 * 1024;
    public static final int MAX_VIDEO_FRAME_RATE = 40;
    /**
     * 6 * 1024 * 1024 = 6,291,456, the same value as BIT_RATE_SAVE_TO_GALLERY.
     */
    public static final int BIT_RATE_FOR_CUT_VIDEO = 6 * 1024 * 1024;
    public static final int BIT_RATE_SAVE_TO_GALLERY = 6 * 1024 * 1024;

    public static final int DEFAULT_BEAUTY = 2;
    public static final int DEFAULT_EYE = 2;
    public static final int MAX_DYNAMIC_STICKER_COUNT = 5;
    public static final int ADJUST_BRIGHTNESS_FRAME = 150;
    /**
     * This is the same 60999 as MAX_PUBLISH_VIDEO_DURATION, but typed int.
     */
    public static final int MAX_DURATION_TO_EDIT = 60999;

    public static final int MAX_STICKER_COUNT = 20;

    public static final int DEFAULT_FRAME_RATE = 20;

    public static final float SKIN_SMOOTH_VALUE = 0.4f;
    public static final String CHECKED_TOPIC = "checked_topic";
    public static final String CHECK_MOMENT_TOPIC = "check_moment_topic";


    /**
     * EXPIRE is 0, so an int field left at its Java default reads as EXPIRE.
     */
    public static final int EXPIRE = 0;
    public static final int NO_EXPIRE = 1;

    /**
     * A key matches only its exact string value, and values often differ from the constant names,
     * as here. Refer to keys by their constants.
     */
    public static final String KEY_FILTER_POS = "moment_filter_pos_8_0";
    public static final String KEY_VIDEO_FILTER_ID = "video_filter_id";
    public static final String KEY_IS_FENDUAN = "moment_record_fenduan";
    public static final String KEY_USING_FRONT_CAMERA = "moment_using_front_camera_7_1";
    public static final String KEY_SELECTED_COVER_POS = "moment_selected_cover_pos";
    public static final String KEY_IS_24HOUR = "is_24hour";
    public static final String MOMENT_TOPICS = "moment_topics";
    public static final String CHOOSE_LOCAL_MUSIC = "CHOOSE_LOCAL_MUSIC";
    public static final String KEY_FACE_CLASS_ID = "KEY_FACE_CLASS_ID";
    public static final String KEY_FACE_ID = "video_face_id"; // 人脸ID
    public static final String KEY_THEME_ID = "video_theme_id";
    public static final String KEY_GOTO_ACTIVITY_ID = "KEY_GOTO_ACTIVITY_ID";
    public static final String KEY_SKIP_SWITCH_FACE = "key_skip_switch_face";
    public static final String KEY_MAX_VIDEO_DURATION = "KEY_MAX_VIDEO_DURATION";
    public static final String KEY_VIDEO_SPEED_PARAMS = "KEY_VIDEO_SPEED_PARAMS";
    public static final String KEY_IS_LONG_VIDEO = "KEY_IS_LONG_VIDEO";
    public static final String KEY_CAN_CHANGE_TO_LONG_VIDEO = "KEY_CAN_CHANGE_TO_LONG_VIDEO";
    public static final String KEY_CAN_CHANGE_TOPIC = "KEY_CAN_CHANGE_TOPIC";
    public static final String INIT_MOMENT_TOPIC_ID = "init_moment_topic_id";

    public static final String KEY_ONLINE_MUSICS = "KEY_ONLINE_MUSICS";
    public static final String KEY_MUSIC_FROM_AUTO = "KEY_MUSIC_FROM_AUTO";

    public static final String MEDIA_TYPE_VIDEO = "VIDEO";
    /**
     * The value is the singular "IMAGE" even though the name is plural.
     */
    public static final String MEDIA_TYPE_IMAGES = "IMAGE";

    public static final String EXTRA_KEY_VIDEO_DATA = "EXTRA_KEY_VIDEO_DATA";
    public static final String EXTRA_KEY_IMAGE_DATA = "EXTRA_KEY_IMAGE_DATA";
    public static final String EXTRA_KEY_VIDEO_TRANS_INFO = "EXTRA_KEY_VIDEO_TRANS_INFO";
    public static final String EXTRA_KEY_MEDIA_TYPE = "EXTRA_KEY_MEDIA_TYPE";
    public static final String EXTRA_KEY_VIDEO_STATE = "EXTRA_KEY_VIDEO_STATE";

    /**
     * The value is "key_cut_video", not a string derived from the constant's name.
     */
    public static final String KEY_PICKER_VIDEO = "key_cut_video";
    public static final String KEY_CUT_VIDEO_RESULT = "key_cut_video_result";
    public static final String KEY_RESULT_CODE = "KEY_RESULT_CODE";
    public static final String KEY_VIDEO_PATH = "video_path";
    public static final String KEY_OUTPUT_COVER_PATH = "output_cover_path"; // 视频封面

    public static final String KEY_SHOW_TOPIC = "KEY_SHOW_TOPIC";

    public static final String KEY_FILTER_BEAUTY_POS = "moment_filter_beauty_pos"; // 美肤
    public static final String KEY_FILTER_EYE_THIN_POS = "moment_filter_eye_thin_pos"; // 大眼
    public static final String KEY_RECORD_FROM = "moment_record_from";
    public static final String KEY_FILTER_INIT_POS = "moment_filter_init_pos";

    public static final String KEY_JUST_EDIT = "KEY_JUST_EDIT";


    //外链跳转进来的key
    public static final String KEY_FOR_GOTO_TOPIC_ID = "topic_id";
    /**
     * These lowercase strings differ from the internal KEY_ constants with similar names; for
     * example "activityid" differs from the value of KEY_GOTO_ACTIVITY_ID. The two sets are not
     * interchangeable.
     */
    public static final String KEY_FOR_GOTO_CAN_CHANGE_TOPIC = "topic_appoint";
    public static final String KEY_FOR_GOTO_ACTIVITY_ID = "activityid";
    public static final String KEY_FOR_GOTO_FACE_CLASS_ID = "face_classid";
    public static final String KEY_FOR_GOTO_FACE_ID = "face_id";
    public static final String KEY_FOR_GOTO_MAX_DURATION = "maxduration";
    public static final String KEY_FOR_GOTO_SUPER_MAX_DURATION = "supermaxduration";
    public static final String KEY_FOR_GOTO_INIT_MUSIC_ID = "music_id";
    public static final String KEY_FOR_GOTO_IS_SUPER = "issuper";


    public static final String PREF_SHOW_RECORD_FACE_TIP = "moment_record_tip_face_showed";
    public static final String PREF_SHOW_RECORD_TIP = "moment_record_tip_showed";


    public static final String DIR_LOC_TRANS = "local_trans";
    public static final int ANIMATION_FPS = 20;
    public static final String KEY_DELAY_TIME = "KEY_DELAY_TIME";

    public static class HideMode {
        /**
         * Values run from 1 to 4, so 0 matches none of them.
         */
        public static final int ALL = 1;
        public static final int FRIEND_AND_FANS = 2;
        public static final int FRIEND_ONLY = 3;
        public static final int NEARBY_PEOPLE = 4;
    }

}
