/*
 * Builds a fixed tree of storage paths under one home folder on external storage, hands out
 * directories inside it, and holds a large set of shared constants. The static initializer
 * computes every path string once, at class load, from the external storage root. Each directory
 * getter then turns one of those strings into a File and creates the folder on disk if it is
 * absent. Many getters keep that File in a private static field after the first call, while others
 * build a new one each time, but all of them re-check existence on every call. Every folder handed
 * out lies inside PATH_APP_HOME, and getDeviceInfo delegates to an optional DeviceInfoProvider
 * hook.
 */
package com.talvetra.vodcacheproxy.preload;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

/**
 * The class is abstract and every member is static, so it is used only through the class name; no
 * instance is created in this code.
 */
public abstract class vodConfigs {

    public static final String ACTION_APPLICATION_DEVELOPMENT_SETTINGS = "com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS";

    /**
     * Mutable static flag, false until code outside this class assigns it.
     */
    public static boolean DEBUGGABLE;

    /**
     * The two location intervals keep a 4-to-1 ratio: 60 * 1000 = 60000 for GPS against 15 * 1000
     * = 15000 for network.
     */
    public static final long LOCATION_TIME_GPS = 60 * 1000L;
    public static final long LOCATION_TIME_NETWORK = 15 * 1000L;
    /**
     * Unlike every DIR_NAME_ constant, this has no leading slash, because the static initializer
     * inserts the separator itself. The DIR_NAME_ values start with "/" and are appended to parent
     * paths by plain string concatenation, so a new one must also start with "/" or it would run
     * into the parent's last segment.
     */
    public static final String DIR_APPHOME = "talvetra";
    public final static String DIR_NAME_CAMERA = "/MOMO";
    public final static String DIR_NAME_MICROVIDEO = "/microVideo";
    public final static String DIR_PATCH = "/patch";
    private final static String DIR_NAME_AVATAR = "/avatar";
    private final static String DIR_NAME_WEIBO = "/weibo";
    private final static String DIR_NAME_IMAGE_THUMB_96 = "/thumb_96";
    private final static String DIR_NAME_IMAGE_THUMB_250 = "/thumb_250";
    private final static String DIR_NAME_IMAGE_THUMB_400 = "/thumb_400";
    private final static String DIR_NAME_IMAGE_ORIGIN = "/org";
    private final static String DIR_NAME_IMAGE_LARGE = "/large";
    private final static String DIR_NAME_IMAGE_THUMB = "/thumb";
    private final static String DIR_NAME_WEIBO_ORIGINA = "/origina";
    private final static String DIR_NAME_WEIBO_MIDDLE = "/middle";
    /**
     * Same text as DIR_NAME_AVATAR; the parent it is appended to decides which folder it names.
     */
    private final static String DIR_NAME_WEIBO_AVATAR = "/avatar";
    private final static String DIR_NAME_EVENT = "/event";
    private final static String DIR_NAME_LOG = "/log2";
    private final static String DIR_NAME_USERS = "/users";
    private final static String DIR_NAME_USERS_MAP = "/map";
    private final static String DIR_NAME_USERS_IMAGES = "/images";
    private final static String DIR_NAME_USERS_VIDEO = "/video";
    private final static String DIR_NAME_USERS_AUDIO = "/audio2";
    /**
     * This value spans two levels, "audio2" then "ditty", so a path built from it needs mkdirs
     * rather than mkdir when neither level exists yet.
     */
    private final static String DIR_NAME_DITTY_MUSIC = "/audio2/ditty";
    private final static String DIR_NAME_BUFFERED_AUDIO = "/temp_audio";
    public final static String DIR_NAME_BUFFERED_VCHAT_AUDIO = "/temp_vchat_audio";

    private final static String DIR_NAME_USERS_AUDIO_ENHANCE = "/audio_";
    
    private final static String DIR_NAME_TEMP = "/temp";

    private static final String PATH_MOMENT_DOKI = "/doki";

    private final static String DIR_NAME_SPLASH_FILE = "/splash";
    private final static String DIR_NAME_GAME_CACHE_FILE = "/game";
    private final static String DIR_NAME_TEMP_VIDEO = "/tempvideo";

    private static final String DIR_NAME_SHARE = "/share_img";

    private static final String DIR_NAME_FRONT_PAGE = "/front_page";
    private static final String DIR_NAME_FEED_VIDEO = "/feedvideo";
    
    public final static String PATH_PERFORMANCE_BLOCK = "/block";

    /**
     * Not final and never assigned here, so it stays null until other code sets it.
     */
    public static String PATH_USERS_MOMOID;

    public static final String PERFORMANCE_OPEN = "performance_open";

    private static String APP_HOME_PATH;
    public static final String PATH_SDCARD;
    public static final String PATH_APP_HOME;
    public static final String PATH_CAMERA;
    public static final String PATH_CAMERA_TEMP_IMAGE;
    public static final String PATH_AVATAR;
    public static final String PATH_USERS;
    public static final String PATH_MDLOG;
    public static final String PATH_QCHAT;

    public static final String PATH_SHAREIMAGE;
    public static final String PATH_WEIBO_IMAGE_MIDDLE;
    public static final String PATH_WEIBO_IMAGE_LARGE;
    public static final String PATH_AVATAR_IMAGE_THUMB;
    public static final String PATH_AVATAR_IMAGE_96x96;
    public static final String PATH_AVATAR_IMAGE_250x250;
    public static final String PATH_AVATAR_IMAGE_400x400;
    public static final String PATH_AVATAR_IMAGE_LARGE;
    public static final String PATH_EVENT_IMAGE_LARGE;
    public static final String PATH_EVENT_IMAGE_THUMB;
    public static final String PATH_EVENT;
    public static final String PATH_WEIBO_IMAGE_THUMB;
    public static final String PATH_PUBLIC_LOG;
    public static final String PATH_MICROVIDEO;

    public final static String PATH_MOMENT;
    public final static String PATH_MOMENT_COVER_S;
    public final static String PATH_MOMENT_COVER_L;

    public static final String PATH_PERFORMANCE;
    public final static String PATH_PERFORMANCE_DEBUG;

    public final static String PATH_3D_RENDER;

    static {
        // Read once, when the class loads; since every path built in this block is final and
        // derived from this string, a later change of the storage root is not reflected in any of
        // them.
        PATH_SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();
        // DIR_APPHOME has no leading slash, so one is added only when the storage root lacks a
        // trailing one. For example, "/storage/emulated/0" becomes "/storage/emulated/0/talvetra",
        // and "/" becomes "/talvetra" rather than "//talvetra".
        PATH_APP_HOME = PATH_SDCARD + (PATH_SDCARD.endsWith("/") ? DIR_APPHOME : "/" + DIR_APPHOME);
        // Every path below extends PATH_APP_HOME or a path already built from it, so the
        // assignments must stay in this order; for example PATH_AVATAR_IMAGE_THUMB reads
        // PATH_AVATAR, and reading a blank final before its assignment does not compile.
        PATH_CAMERA = PATH_APP_HOME + DIR_NAME_CAMERA;
        PATH_CAMERA_TEMP_IMAGE = PATH_APP_HOME + DIR_NAME_TEMP;
        PATH_AVATAR = PATH_APP_HOME + DIR_NAME_AVATAR;
        PATH_EVENT = PATH_APP_HOME + DIR_NAME_EVENT;
        PATH_USERS = PATH_APP_HOME + DIR_NAME_USERS;
        PATH_PUBLIC_LOG = PATH_APP_HOME + DIR_NAME_LOG;
        PATH_MDLOG = PATH_APP_HOME + "/mdlog";
        PATH_SHAREIMAGE = PATH_APP_HOME + DIR_NAME_SHARE;

        PATH_MICROVIDEO = PATH_APP_HOME + DIR_NAME_MICROVIDEO;
        // The middle, large and thumb weibo paths share one parent, giving home + "/weibo" +
        // "/middle", home + "/weibo" + "/origina" and home + "/weibo" + "/thumb".
        PATH_WEIBO_IMAGE_MIDDLE = PATH_APP_HOME + DIR_NAME_WEIBO + DIR_NAME_WEIBO_MIDDLE;
        PATH_WEIBO_IMAGE_LARGE = PATH_APP_HOME + DIR_NAME_WEIBO + DIR_NAME_WEIBO_ORIGINA;
        // Avatar subfolders hang off PATH_AVATAR, so the 96x96 folder is home + "/avatar" +
        // "/thumb_96".
        PATH_AVATAR_IMAGE_THUMB = PATH_AVATAR + DIR_NAME_IMAGE_THUMB;
        PATH_EVENT_IMAGE_THUMB = PATH_EVENT + DIR_NAME_IMAGE_THUMB;
        PATH_WEIBO_IMAGE_THUMB = PATH_APP_HOME + DIR_NAME_WEIBO + DIR_NAME_IMAGE_THUMB;
        PATH_AVATAR_IMAGE_96x96 = PATH_AVATAR + DIR_NAME_IMAGE_THUMB_96;
        PATH_AVATAR_IMAGE_250x250 = PATH_AVATAR + DIR_NAME_IMAGE_THUMB_250;
        PATH_AVATAR_IMAGE_400x400 = PATH_AVATAR + DIR_NAME_IMAGE_THUMB_400;
        PATH_EVENT_IMAGE_LARGE = PATH_EVENT + DIR_NAME_IMAGE_LARGE;
        PATH_AVATAR_IMAGE_LARGE = PATH_AVATAR + DIR_NAME_IMAGE_LARGE;

        // The chained assignment gives PATH_QCHAT and PATH_MOMENT the same string, so both names
        // refer to one "/moment" folder, and the two cover paths below sit inside it.
        PATH_QCHAT = PATH_MOMENT = PATH_APP_HOME + "/moment";
        PATH_PERFORMANCE = PATH_APP_HOME + "/performance";
        PATH_PERFORMANCE_DEBUG = PATH_APP_HOME + "/performance_dev";

        PATH_MOMENT_COVER_S = PATH_MOMENT + "/coverS";
        PATH_MOMENT_COVER_L = PATH_MOMENT + "/coverL";

        PATH_3D_RENDER = PATH_APP_HOME + "/3DRender";
    }

    /**
     * This field is separate from the local variable of the same name in getImageCacheDir, which
     * shadows it there.
     */
    private static File cacheDir;

    private static File uploadDir;

    private static File appHome;

    private static File publicCacheDir;

    private static File publicLogDir;

    private static File appIconImageFile;

    private static File weiboLargeFile;

    private static File decorationHome;

    private static File momentCoverSFile;

    private static File momentCoverLFile;

    private static File adRenderHome;
    
    /**
     * Builds the File once and then checks existence on every call, so a home folder deleted while
     * the app runs is recreated on the next call. The result of mkdirs is not checked, so the File
     * is returned even when the folder could not be made, and callers that write into it must cope
     * with that.
     */
    public static final File getAppHome() {
        if (appHome == null) {
            appHome = new File(vodConfigs.PATH_APP_HOME);
        }
        if (!appHome.exists()) {
            appHome.mkdirs();
        }
        return appHome;
    }

    /**
     * Goes through getAppHome, which makes sure the parent exists before the "cache" child is
     * created.
     */
    public static final File getPublicCacheDir() {
        if (publicCacheDir == null) {
            publicCacheDir = new File(getAppHome(), "cache");
        }
        if (!publicCacheDir.exists()) {
            publicCacheDir.mkdirs();
        }
        return publicCacheDir;
    }

    public static File getImageCacheDir() {
        // Not cached: each call builds a new File for home + "/imgcache" and repeats the existence
        // check.
        File cacheDir = new File(getAppHome(), "imgcache");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    /**
     * Unlike the other getters, this one neither caches the File nor creates the folder, so the
     * returned "newcache" folder may not exist.
     */
    @Deprecated
    public static File getImageCacheDirOld() {
        return new File(getAppHome(), "newcache");
    }

    /**
     * Cache fields for the getters below; each starts null, is filled on its getter's first call,
     * and from then on that same File object is returned.
     */
    private static File avatarThumPictureHome = null;

    private static File avatarThum250PictureHome = null;

    private static File avatarThum96PictureHome = null;

    private static File avatarThum400PictureHome = null;

    private static File eventThumPictureHome = null;

    private static File cameraHome = null;

    private static File avatarLargePictureHome = null;

    /**
     * These two hold the same paths as avatarThum250PictureHome and avatarThum400PictureHome but
     * are separate cache fields, so the feed and avatar getters return distinct File objects for
     * one folder.
     */
    private static File avatarFeed250PictureHome = null;

    private static File avatarFeed400PictureHome = null;

    private static File eventLargePictureHome = null;

    private static File cameraTempPictureHome = null;

    private static File shareImageFile = null;

    private static File weiboMiddleFile = null;

    private static File weibothumbFile = null;

    private static File doubanthumbFile = null;

    /**
     * The IMAGE_TYPE_ codes in this class are all distinct; below 41 the values 8, 9, 19 and 30
     * are not taken, and a new code has to avoid every existing one.
     */
    public final static int IMAGE_TYPE_CHAT_LARGE = 0;

    public final static int IMAGE_TYPE_CHAT_SMALL = 1;

    public final static int IMAGE_TYPE_ALBUM_SMALL = 3;

    public final static int IMAGE_TYPE_WEIBO_SMALL = 5;

    public final static int IMAGE_TYPE_WEIBO_MIDEEL = 6;

    public final static int IMAGE_TYPE_WEIBO_LARGE = 7;

    public final static int IMAGE_TYPE_DRAWABLE = 10086;
    
    public static final int IMAGE_TYPE_ALBUM_LARGE = 2;

    public static final int IMAGE_SAVE_QUALITY = 85;

    /**
     * Mutable, unlike the two CONFIGS_ constants below; it starts with the same text as
     * CONFIGS_DOWNLOAD_IMAGE_TYPE_JPG.
     */
    public static String downImageType = ".jpg";

    public static final String CONFIGS_DOWNLOAD_IMAGE_TYPE_JPG = ".jpg";

    public static final String CONFIGS_DOWNLOAD_IMAGE_TYPE_WEBP = ".webp";

    public static final int IMAGE_TYPE_LOCAL_CONENT = 35;

    public static final int DEFAULT_FEED_IMAGE_FITLER_SIZE = 640;

    public static final int DEFAULT_IMAGE_SIZE_LIMIT_SHORT = 720;

    public static final int DEFAULT_IMAGE_SIZE_LIMIT_LONG = 1080;

    public static final int DEFAULT_IMAGE_UPLOAD_QUALITY = 70;

    /**
     * Returns false on every call; no setting or state feeds it.
     */
    public static final boolean isRangeUploadInWifi() {
        return false;
    }

    /**
     * Same shape as getAppHome: build the File once from the path constant, then recreate the
     * folder whenever it is missing. The cached getters that follow repeat this pattern, each with
     * its own field.
     */
    public static final File getAvatarThumbPictureHome() {
        if (avatarThumPictureHome == null) {
            avatarThumPictureHome = new File(vodConfigs.PATH_AVATAR_IMAGE_THUMB);
        }
        if (!avatarThumPictureHome.exists()) {
            avatarThumPictureHome.mkdirs();
        }
        return avatarThumPictureHome;
    }

    public static final File getAvatar96PictureHome() {
        if (avatarThum96PictureHome == null) {
            avatarThum96PictureHome = new File(vodConfigs.PATH_AVATAR_IMAGE_96x96);
        }
        if (!avatarThum96PictureHome.exists()) {
            avatarThum96PictureHome.mkdirs();
        }
        return avatarThum96PictureHome;
    }

    public static final File getAvatar400PictureHome() {
        if (avatarThum400PictureHome == null) {
            avatarThum400PictureHome = new File(vodConfigs.PATH_AVATAR_IMAGE_400x400);
        }
        if (!avatarThum400PictureHome.exists()) {
            avatarThum400PictureHome.mkdirs();
        }
        return avatarThum400PictureHome;
    }

    public static final File getAvatar250PictureHome() {
        if (avatarThum250PictureHome == null) {
            avatarThum250PictureHome = new File(vodConfigs.PATH_AVATAR_IMAGE_250x250);
        }
        if (!avatarThum250PictureHome.exists()) {
            avatarThum250PictureHome.mkdirs();
        }
        return avatarThum250PictureHome;
    }

    /**
     * Resolves to home + "/event" + "/thumb".
     */
    public static final File getEventThumbPictureHome() {
        if (eventThumPictureHome == null) {
            eventThumPictureHome = new File(vodConfigs.PATH_EVENT_IMAGE_THUMB);
        }
        if (!eventThumPictureHome.exists()) {
            eventThumPictureHome.mkdirs();
        }
        return eventThumPictureHome;
    }

    /**
     * Resolves to home + "/MOMO", from the public DIR_NAME_CAMERA constant.
     */
    public static final File getCameraHome() {
        if (cameraHome == null) {
            cameraHome = new File(vodConfigs.PATH_CAMERA);
        }
        if (!cameraHome.exists()) {
            cameraHome.mkdirs();
        }
        return cameraHome;
    }

    public static final File getAvatarLargePictureHome() {
        if (avatarLargePictureHome == null) {
            avatarLargePictureHome = new File(vodConfigs.PATH_AVATAR_IMAGE_LARGE);
        }
        if (!avatarLargePictureHome.exists()) {
            avatarLargePictureHome.mkdirs();
        }
        return avatarLargePictureHome;
    }

    /**
     * The try/catch swallows any Throwable from the existence check or mkdirs, so this call never
     * throws; it returns the cached File whether or not the folder was created. The folder is the
     * same one getAvatar250PictureHome returns.
     */
    public static final File getFeed250PictureHome() {
        try {
            if (avatarFeed250PictureHome == null) {
                avatarFeed250PictureHome = new File(vodConfigs.PATH_AVATAR_IMAGE_250x250);
            }
            if (!avatarFeed250PictureHome.exists()) {
                avatarFeed250PictureHome.mkdirs();
            }
        } catch (Throwable t) {
        }
        return avatarFeed250PictureHome;
    }

    /**
     * Behaves as getFeed250PictureHome, for the 400x400 folder that getAvatar400PictureHome also
     * returns.
     */
    public static final File getFeed400PictureHome() {
        try {
            if (avatarFeed400PictureHome == null) {
                avatarFeed400PictureHome = new File(vodConfigs.PATH_AVATAR_IMAGE_400x400);
            }
            if (!avatarFeed400PictureHome.exists()) {
                avatarFeed400PictureHome.mkdirs();
            }
        } catch (Throwable t) {
        }
        return avatarFeed400PictureHome;
    }

    /**
     * Resolves to home + "/event" + "/large".
     */
    public static final File getEventLargePictureHome() {
        if (eventLargePictureHome == null) {
            eventLargePictureHome = new File(vodConfigs.PATH_EVENT_IMAGE_LARGE);
        }
        if (!eventLargePictureHome.exists()) {
            eventLargePictureHome.mkdirs();
        }
        return eventLargePictureHome;
    }

    /**
     * Despite the field name, this resolves to home + "/temp", the PATH_CAMERA_TEMP_IMAGE folder.
     */
    public static final File getTempHome() {
        if (cameraTempPictureHome == null) {
            cameraTempPictureHome = new File(vodConfigs.PATH_CAMERA_TEMP_IMAGE);
        }
        if (!cameraTempPictureHome.exists()) {
            cameraTempPictureHome.mkdirs();
        }
        return cameraTempPictureHome;
    }

    public static final File getMicroVideoHome() {
        // Not cached; a new File each call, with the folder recreated if missing.
        File file = new File(PATH_MICROVIDEO);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    // Lowercase hex MD5 of the key; falls back to the key itself if MD5 is unavailable
    private static String md5(String key) {
        // TextUtils.isEmpty is true for null as well as "", so both get "" back instead of a
        // digest or an exception.
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the digest of a non-ASCII key depends
            // on that charset.
            mDigest.update(key.getBytes());
            byte[] digest = mDigest.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // Masking with 0xFF turns the signed byte into 0..255: byte -1 gives 255 and "ff",
                // where Integer.toHexString(-1) alone would give "ffffffff".
                String tmp = Integer.toHexString(0xFF & digest[i]);
                // Pads single-digit values, so byte 10 gives "a" and then "0a"; every byte adds
                // exactly two characters and the 16-byte MD5 digest yields 32.
                while (tmp.length() < 2) {
                    tmp = "0" + tmp;
                }
                sb.append(tmp);
            }
            cacheKey = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            cacheKey = key;
        }
        return cacheKey;
    }

    public static final File getBufferedMusicHome() {
        // Concatenating a File with a string uses its path text, e.g.
        // "/storage/emulated/0/talvetra" + "/temp_audio". Plain mkdir creates only the last level,
        // which is enough here because getAppHome has just made sure the parent exists.
        File file = new File(vodConfigs.getAppHome() + DIR_NAME_BUFFERED_AUDIO);
        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }

    /**
     * Same as getBufferedMusicHome, for the "/temp_vchat_audio" folder under home.
     */
    public static final File getBufferedVChatMusicHome() {
        File file = new File(vodConfigs.getAppHome() + DIR_NAME_BUFFERED_VCHAT_AUDIO);
        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }

    /**
     * Uses mkdir like the buffered-audio getters; the getAppHome() call inside the expression
     * creates the parent first.
     */
    public static final File getSplashFileHome() {
        File file = new File(getAppHome() + DIR_NAME_SPLASH_FILE);
        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }

    /**
     * 游戏文件存放目录
     */
    public static final File getGameFileHome() {
        // Same mkdir pattern as getSplashFileHome, for home + "/game".
        File file = new File(getAppHome() + DIR_NAME_GAME_CACHE_FILE);
        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }

    /**
     * These named subfolders use the two-argument File constructor, which inserts the separator,
     * so their names carry no leading slash, unlike the DIR_NAME_ constants.
     */
    public static final File getSdcardEmoteHome() {
        File emotes = new File(getAppHome(), "emotes");
        if (!emotes.exists()) {
            emotes.mkdirs();
        }
        return emotes;
    }

    public static final File getSdcardPopupAdHome() {
        File temp = new File(getAppHome(), "popupAd");
        if (!temp.exists()) {
            temp.mkdirs();
        }
        return temp;
    }

    public static final File getProfileGifHome() {
        File temp = new File(getAppHome(), "profileGif");
        if (!temp.exists()) {
            temp.mkdirs();
        }
        return temp;
    }

    public static final File getNewVersionMomoApkHome() {
        File temp = new File(getAppHome(), "momoapk");
        if (!temp.exists()) {
            temp.mkdirs();
        }
        return temp;
    }

    public static final File getProfileVideoHome() {
        File defaultVideo = new File(getAppHome(), "profileVideo");
        if (!defaultVideo.exists()) {
            defaultVideo.mkdirs();
        }
        return defaultVideo;
    }

    public static final File getVideoCoverHome() {
        File defaultVideo = new File(getAppHome(), "video_cover");
        if (!defaultVideo.exists()) {
            defaultVideo.mkdirs();
        }
        return defaultVideo;
    }

    /**
     * Resolves to PATH_PUBLIC_LOG, which is home + "/log2", and builds a new File each call.
     */
    public static final File getPublicLog() {
        File currentLogHome = new File(vodConfigs.PATH_PUBLIC_LOG);
        if (!currentLogHome.exists()) {
            currentLogHome.mkdirs();
        }
        return currentLogHome;
    }

    /**
     * Resolves to home + "/mdlog"; the name is written inline in the static block rather than as a
     * DIR_NAME_ constant.
     */
    public static final File getMDLogPath() {
        File dir = new File(vodConfigs.PATH_MDLOG);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Resolves to home + "/users", the root that DIR_NAME_USERS names.
     */
    public static final File getAllUsersHome() {
        File usersHome = new File(vodConfigs.PATH_USERS);
        if (!usersHome.exists()) {
            usersHome.mkdirs();
        }
        return usersHome;
    }

    public static File getWeiboThumbFile() {
        if (weibothumbFile == null) {
            weibothumbFile = new File(vodConfigs.PATH_WEIBO_IMAGE_THUMB);
        }
        if (!weibothumbFile.exists()) {
            weibothumbFile.mkdirs();
        }
        return weibothumbFile;
    }

    public static File getWeiboMiddleFile() {
        if (weiboMiddleFile == null) {
            weiboMiddleFile = new File(vodConfigs.PATH_WEIBO_IMAGE_MIDDLE);
        }
        if (!weiboMiddleFile.exists()) {
            weiboMiddleFile.mkdirs();
        }
        return weiboMiddleFile;
    }

    /**
     * Resolves to home + "/share_img"; cached like the weibo getters around it.
     */
    public static File getShareImageFile() {
        if (shareImageFile == null) {
            shareImageFile = new File(vodConfigs.PATH_SHAREIMAGE);
        }
        if (!shareImageFile.exists()) {
            shareImageFile.mkdirs();
        }
        return shareImageFile;
    }

    public static File getWeiboLargeFile() {
        if (weiboLargeFile == null) {
            weiboLargeFile = new File(vodConfigs.PATH_WEIBO_IMAGE_LARGE);
        }
        if (!weiboLargeFile.exists()) {
            weiboLargeFile.mkdirs();
        }
        return weiboLargeFile;
    }

    /**
     * Nested under getPublicCacheDir, so the result is home + "/cache/.decoration"; calling
     * getPublicCacheDir first also creates the "cache" level.
     */
    public static File getDecorationHome() {
        if (decorationHome == null) {
            decorationHome = new File(getPublicCacheDir(), ".decoration");
        }
        if (!decorationHome.exists()) {
            decorationHome.mkdirs();
        }
        return decorationHome;
    }

    /**
     * Both moment cover folders sit under the shared "/moment" folder: home + "/moment/coverS"
     * here and home + "/moment/coverL" below.
     */
    public static final File getMomentCoverSFileDir() {
        if (momentCoverSFile == null) {
            momentCoverSFile = new File(vodConfigs.PATH_MOMENT_COVER_S);
        }
        if (!momentCoverSFile.exists()) {
            momentCoverSFile.mkdirs();
        }
        return momentCoverSFile;
    }

    public static final File getMomentCoverLFileDir() {
        if (momentCoverLFile == null) {
            momentCoverLFile = new File(vodConfigs.PATH_MOMENT_COVER_L);
        }
        if (!momentCoverLFile.exists()) {
            momentCoverLFile.mkdirs();
        }
        return momentCoverLFile;
    }

    /**
     * Plain static flag with no synchronization, false until setMediaActive is called;
     * isMediaActive returns the last value set.
     */
    private static boolean mediaActive;

    public static void setMediaActive(boolean active) {
        mediaActive = active;
    }

    public static boolean isMediaActive() {
        return mediaActive;
    }

    /**
     * Resolves to home + "/3DRender", cached in adRenderHome.
     */
    public static final File get3DRenderHome() {
        if (adRenderHome == null) {
            adRenderHome = new File(PATH_3D_RENDER);
        }
        if (!adRenderHome.exists()) {
            adRenderHome.mkdirs();
        }
        return adRenderHome;
    }

    /**
     * Replaces every occurrence from left to right. After each replacement the search resumes just
     * past the inserted text, so replacement text is never rescanned: "aaa" with "a" replaced by
     * "aa" gives "aaaaaa" after three steps instead of growing without end.
     */
    private static String replaceAll(String source, String oldString, String newString) {
        int index = source.indexOf(oldString);
        while (index != -1) {
            source = source.substring(0, index) + newString + source.substring(index + oldString.length());
            index = source.indexOf(oldString, index + newString.length());
        }
        return source;
    }

    public static final int CONTEXT_LENGTH = 512;

    public final static long LOCATION_SERVICE_OFFSET = 300L;

    public final static long LSERVICE_PERIOD = 60L;

    public final static int LOCATION_GOOGLE_CYCLE_COUNT = 3;

    public final static int LOCATION_MOMO_CYCLE_COUNT = 3;

    public static final int LOC_ACC_LIMIT = 1200;

    public static final int LOC_DISTANCE_LIMIT = 3000;

    public static final int PFEED_DIS_LIMIT = 2000;

    public static final int USER_GUIDE_MIN = 0;

    public static final String UNIPAY_INF_NAME = "premessable.txt";

    public static final String ALIPAY_PLUGIN_NAME = "alipay_msp_3.5.4_201306191652.mp3";

    public static boolean IS_SHAREWEIBO_IN_USERGUID = true;

    public static final String SEPARATOR_ALERT_FLAG = ";";

    /**
     * 需要弹窗的cdma位置
     */
    public static final String ALERT_FLAG_CDMA_LOACTE = "<1>";

    public static final String PUBLIC_PREFERENCE_KEY_GUIDE = "guide_";

    public static final int REGISTER_PASSWORD_MIN_LENGTH = 6;

    public static final String PUBLIC_PREFERENCE_KEY_MOMO_ALIPAY_ID = "mm_alipay_id";

    public static final String PUBLIC_PREFERENCE_KEY_MOMO_WEIXIN_ID = "mm_weixin_id";

    public static final String PUBLIC_PREFERENCE_KEY_MOMO_QQ_ID = "mm_qq_id";

    public static final String PUBLIC_PREFERENCE_KEY_MOMO_LOCATER_TYPE = "momolocate_locater_type_6_2";

    public static final String PUBLIC_PREFERENCE_KEY_MOMO_MULTI_ACCOUNT_USER = "mm_multi_account_user";

    public static final String PUBLIC_PREFERENCE_KEY_PORT = "port";

    public static final String PUBLIC_PREFERENCE_KEY_MOMOID = "momoid";

    public static final String PUBLIC_PREFERENCE_KEY_PASSWORD = "password";

    public static final String PUBLIC_PREFERENCE_KEY_COOKIE = "cookie";

    // 记录chatBG的resourseId
    public static final String PUBLIC_PREFERENCE_KEY_CHATBG_RESOURSEID = "chatbg_resourseid";

    public static final String PUBLIC_PREFERENCE_VALUE_ROAMVIP_TIP = "roam_vip_tip";

    // guest
    public static final String PUBLIC_PREFERENCE_KEY_GUEST_COOKIE = "guest_cookie";

    public static final String PUBLIC_PREFERENCE_KEY_GUESID = "guest_cache_id";

    public static final String PUBLIC_PREFERENCE_KEY_UID = "server_uid_cache";

    public static final String PUBLIC_PREFERENCE_KEY_IMEI = "imei_cache";

    public static final String PUBLIC_PREFERENCE_KEY_HOST = "host";

    /**
     * FULLSEARCH_FULL_TIME and CHECK_VERSION_TIME have no factor of 1000 (6 * 60 * 60 = 21600, 24
     * * 3600 = 86400), while NEARBY_FLUSH_TIME and FRIEND_FLUSH_TIME include one (15 * 60 * 1000 =
     * 900000), so the two groups differ in scale by 1000 and must not be compared directly.
     */
    public static final long FULLSEARCH_FULL_TIME = 6 * 60 * 60L;
    /**
     * 查找附近用户的时间间隔
     */
    public static final long NEARBY_FLUSH_TIME = 15 * 60 * 1000l;
    /**
     * 查找好友的时间间隔
     */
    public static final long FRIEND_FLUSH_TIME = 15 * 60 * 1000l;

    public static final long CHECK_VERSION_TIME = 24 * 3600L;

    public static final String PUBLIC_PREFERENCE_KEY_CHECKVERSION_TIME = "last_checkversion_time";

    /**
     * 上次清除缓存时间
     */
    public static final String PUBLIC_PREFERENCE_KEY_CLEAR_TIME = "last_cleartime";

    public static final String PUBLIC_PREFERENCE_KEY_BAIDULOCATE_TIMESTAMP = "baidu_locate_timestamp";

    public static final String PUBLIC_PREFERENCE_KEY_HIDDEN_SETTING_CONFIG = "hidden_setting_config";

    /**
     * Also built without the factor of 1000: 20 * 60 = 1200.
     */
    public static final long UPLOAD_LOGGER_TIME = 20 * 60L;

    // login
    public static final String PUBLIC_LOGIN_GUEST_ACTIVE_TIME = "login_guest_active_time";

    // cover
    public static final String PUBLIC_COVER_GUEST_ACTIVE_TIME = "cover_guest_active_time";

    public static final String PUBLIC_PREFERENCE_KEY_UNIQUE_TIME = "guest_unique_time";

    /** 别人资料总数量 */
    public static int PROFILE_OTHERINO_COUNT = 4;

    /** 自己资料总数量. */
    public static int PROFILE_PERSONAL_COUNT = 4;

    /** VIP资料数量. */
    public static int VIP_PROFILE_PERSONAL_COUNT = 5;

    public static final int VIP_AVATAR_BG_H = 7;

    public static final int VIP_AVATAR_BG_W = 8;

    /** 默认定位经纬度-北京. */
    public static final double WELCOME_DEFAULT_LATITUDE = 39.994030d;

    public static final double WELCOME_DEFAULT_LONGITUDE = 116.339293d;

    public static final int NAME_LENGTH = 24;

    /**
     * 公司长度
     */
    public static final int JOB_COMPANY_MAX_LENGTH = 20;

    /**
     * 密码最大长度
     */
    public static final int PASSWORD_MAX_LENGTH = 16;

    /**
     * 密码最小长度
     */
    public static final int PASSWORD_MIN_LENGTH = 8;

    public static final int VIDEO_MAX_LENGTH = 100;

    /**
     * 群聊查找人数
     */
    public static final int GROUPSEARCH_LENGTH = 20;

    /**
     * The audio and video size bounds share a floor of 200; the general video cap 10485760 is
     * above FILE_LENGHT_VIDEO_PROFILE_MAX at 4194304, and the audio cap is 256000.
     */
    public static final int FILE_LENGHT_AUDIO_MAX = 256000;

    public static final int FILE_LENGHT_AUDIO_MIN = 200;

    public static final int FILE_LENGHT_VIDEO_MAX = 10485760;

    public static final int FILE_LENGHT_VIDEO_MIN = 200;

    public static final int FILE_LENGHT_VIDEO_PROFILE_MAX = 4194304;

    public static final String PUBLIC_PREFERENCE_KEY_WIFICHECKVERSIONCOUNT = "wificheckversioncount";

    public static final long WIFI_DOWNLOAD_CHECK_VERSION_COUNT = 1;

    /**
     * 更新行业数据时间
     */
    public final static long UPDATE_INDUSTRY_TIME = 12 * 60 * 60L;

    /**
     * 更新wifi含有任务时间
     */
    public final static long UPDATE_WIFI_TIME = 24 * 60 * 60L;

    public final static long UPDATE_OFFIAILACC_TIME = 24 * 60 * 60L;

    public final static long UPDATE_WEBAPP_TIME = 24 * 60 * 60L;

    /**
     * Each media suffix puts "_" after the extension, so a name "abc" plus PICTURE_SUFFIX becomes
     * "abc.jpg_"; LOG_SUFFIX has no trailing underscore.
     */
    public final static String PICTURE_SUFFIX = ".jpg_";

    public final static String VIDEO_SUFFIX = ".mp4_";

    public final static String GIF_SUFFIX = ".gif_";

    public final static String LOG_SUFFIX = ".log";

    public final static String LOG_ERROR_FILEEX = "_";

    public final static String LOG_ERROR_PREFIX_OLD = "error_";

    public final static String LOG_ERROR_PREFIX = "e";

    public final static String LOG_TYPE_WARN_PREFIX = "warn";

    public final static String LOG_TYPE_ERROR_PREFIX = "err";

    public final static String LOG_TYPE_DEBUG_PREFIX = "debug";

    /**
     * Error is 1, warn 2 and debug 3, so sorting by value runs from error to debug.
     */
    public final static int LOG_VALUE_WARN = 2;

    public final static int LOG_VALUE_ERROR = 1;

    public final static int LOG_VALUE_DEBUG = 3;

    /***
     * 图片最大保存宽度
     */
    public final static int IMAGE_MAX_PHOTO_SIZE = 640;

    public final static int IMAGE_MIN_PHOTO_SIZE = 150;

    public final static int IMAGE_CROP_DEFAULT_WIDTH = 300;

    /** 动态图片默认宽度. */
    public static final int IMAGE_MAX_FEED_WIDTHSIZE = 720;

    public static final int IMAGE_MAX_FEED_HEIGHTSIZE = 3000;

    public final static int IMAGE_TYPE_URL = 18;

    public static final int IMAGE_TYPE_SHARED = 17;

    public final static int IMAGE_TYPE_FEEDIMG_S = 15;

    public final static int IMAGE_TYPE_FEEDIMG_L = 16;

    public final static int IMAGE_TYPE_EVENTIMG_S = 20;

    public final static int IMAGE_TYPE_EVENTIMG_L = 21;

    public final static int IMAGE_TYPE_FEEDIMG_250X250 = 31;// 250px

    public final static int IMAGE_TYPE_FEEDIMG_400X400 = 38;

    public final static int IMAGE_TYPE_MOMENT_S = 36;

    public final static int IMAGE_TYPE_MOMENT_L = 37;

    public final static int IMAGE_TYPE_ALBUM_96X96 = 10;

    public final static int IMAGE_TYPE_INDUSTRY_S = 11;

    public final static int IMAGE_TYPE_INDUSTRY_L = 12;

    public final static int IMAGE_TYPE_ALBUM_250x250 = 40;

    public final static int IMAGE_TYPE_ALBUM_400X400 = 39;

    public final static int IMAGE_TYPE_CHAT_VIDEO = 22;

    public final static int IMAGE_TYPE_GCHAT_VIDEO = 23;

    public final static int IMAGE_TYPE_RCHAT_VIDEO = 24;

    public final static int IMAGE_TYPE_RCHAT_LARGE = 25;

    public final static int IMAGE_TYPE_RCHAT_SMALL = 26;

    public final static int IMAGE_TYPE_FEEDVIDEO_L = 28;

    public final static int IMAGE_TYPE_FEEDVIDEO_S = 29;

    public final static int IMAGE_TYPE_LOCAL_PATH = 27;

    public final static int IMAGE_TYPE_GCHAT_LARGE = 13;

    public final static int IMAGE_TYPE_GCHAT_SMALL = 14;

    public final static int IMAGE_TYPE_LOCATION = 4;

    public final static int IMAGE_TYPE_CHAT_ORIGIN = 32;

    public final static int IMAGE_TYPE_GCHAT_ORIGIN = 33;

    public final static int IMAGE_TYPE_RCHAT_ORIGIN = 34;

    /**
     * Kept as a string rather than a number, so matching it against an id needs String.equals.
     */
    public static final String SECRETARY_ID = "10000";

    /**
     * Public and mutable; while it is null, getDeviceInfo returns null, so it has to be assigned
     * before callers expect a map.
     */
    public static DeviceInfoProvider deviceInfoProvider;

    /**
     * Passes the provider's map back as it is, with no copy or check, so a null from the provider
     * also reaches the caller.
     */
    public static HashMap<String, String> getDeviceInfo() {
        if (deviceInfoProvider != null) {
            return deviceInfoProvider.getDeviceInfo();
        }
        return null;
    }

    /**
     * Implementations supply the map that getDeviceInfo returns; this class defines no keys or
     * values for it.
     */
    public interface DeviceInfoProvider {
        HashMap<String, String> getDeviceInfo();
    }

    public static final String PUBLIC_PREFERENCE_KEY_GUEST_FILTER_GENDER = "guest_filter_gender";

    public static final String PUBLIC_PREFERENCE_KEY_IS_GOOGLE_FIRST = "is_google_first_locate";

    public static final int NEARBY_SITE_GROUPCOUNT = 3;
}
