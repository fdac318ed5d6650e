/*
 * String tags for log output, grouped by feature in nested interfaces, so LogTag.Traffic.HTTP
 * yields "traffic_http". The values are plain literals chosen per feature and often differ from
 * the field names. A few values repeat across fields, which makes output under those fields
 * indistinguishable.
 */
package com.talvetra.vodcacheproxy.preload;

public interface LogTag {

    /**
     * Interface fields are implicitly public static final, so the modifiers written here change
     * nothing.
     */
    public static final String COMMON = "momo";
    public static final String DB = "MomoDB";
    public static final String IM_COMMON = "common-im";
    public static final String DynamicIMJAction = "DynamicImj";
    public static final String GAME_IM = "GameIM";
    public static final String Prefs = "Prefs";
    public static final String du = "du";

    /**
     * Nested interface fields are also implicit constants. Because they are compile-time String
     * constants, callers copy the value into their own code when compiled, so changing a tag only
     * affects callers that are recompiled.
     */
    public interface Ad {
        //ad
        String Splash = "Splash";
    }

    public interface Push {
        String Push = "Push";
        String GeTuiPush = "GetuiPush";
        String MIPush = "MIPush";
        String HWPush = "HWPush";
        String OPush = "OPush";
        String ActivationPush = "ActivationPush";
    }

    /**
     * Several values differ from their field names, e.g. IMJReader logs as "IMJPacketReader" and
     * ImjLogin as "IMJ_LOGIN". Search logs by the value, not the field name.
     */
    public interface IM {
        String API = "IMJApi";
        String IMJReader = "IMJPacketReader";
        String IMJWriter = "IMJPacketWriter";
        String XSERVIOCE = "XService";
        String IMJMANAGER = "ImjManager";
        String TMSG = "TMSG";
        String IMJConnector = "IMJConnector";
        String ImjLogin = "IMJ_LOGIN";
        String TipWarn = "TipWarn";
        String ImjAuthInfo ="ImjAuthInfo";
    }

    public interface Profile {
        String Profile = "Profile";
    }

    public interface Digimon {
        String DigimonGetScanner = "DigimonGetScanner";
    }

    public interface EmotionalChat {
        String EmotionalChatFloatView = "EmotionalChatFloatView";
        String EmotionalChatMessageHandler = "EmotionalChatMessageHandler";
        String EmotionalChatReceiver = "EmotionalChatReceiver";
        String EmotionalChatVideoHelper = "EmotionalChatVideoHelper";
        String EmotionalChatView = "EmotionalChatView";
        String EmotionalChatWorker = "EmotionalChatWorker";
    }

    public interface SiteFeed {
        String SiteFeed = "SiteFeed";
    }

    public interface Setting {
        String Privacy = "Privacy";
    }

    public interface Message {
        String Message = "Message";
        String Notice = "Notice";
    }

    public interface Guest {
        String GuestLog = "GuestLog";
        String GuestEvent = "GuestEvent";
        String GuestHTTP = "GuestHttp";
    }

    public interface UserStack {
        String UserStack = "UserStack";
    }

    /**
     * Case varies across these values ("starQuickChat", "party", "noticeHelper" against
     * capitalized ones), so a case-sensitive filter has to match each exactly.
     */
    public interface QuichChat {
        String QuickChatLog = "QuickChatLog";
        String SingleQuichChat = "SingleQuichChat";
        String FriendQuickChat = "FriendQuickChat";
        String StarQuickChat = "starQuickChat";
        String VoiceStarQuickChat = "VoiceStarQuickChat";
        String Party = "party";
        String NoticeHelper = "noticeHelper";
        String OrderRoom = "OrderRoomTag";
        String Agora = "Agora";

    }

    public interface RedPacket {
        String RedPacket = "RedPacket";
    }

    /**
     * SiteFeed here has the same value as SiteFeed.SiteFeed, so lines logged through either field
     * carry one tag.
     */
    public interface FeedModel {
        String SiteFeed = "SiteFeed";
        String FeedModel = "FeedModel";

    }

    public interface AppLink {
        String AppLinkValue = "AppLinkValue";
        String GotoStr = "GotoStr";
    }

    public interface VoiceChat {
        String Handler = "VoiceChatHandler";
        String Message = "VoiceChatMessage";
        String KeepLive = "VoiceKeepLive";
        String VChatKTV = "VchatKtv";
    }

    public interface DollGame {
        String DollActivity = "DollActivity";
        String DollGameState = "DollGameState";
        String DollMessageHandler = "DollMessageHandler";
        String DollGameThread = "DollGameThread";
        String DollView = "DollView";
        String DollAgoraHelper = "DollAgoraHelper";
        String DollGameSoundDetector = "DollGameSoundDetector";
    }

    public interface Emotion {
        String EmoService = "EmotionService";

        String HotEmotion = "HotEmotion";
        String SearchGIF = "SearchGIF";
        String SendGIF = "SendGIF";

        String AutoEmotion = "AutoEmotion";
    }

    public interface Topic {
        String TOPIC = "topic";
    }

    /**
     * Both values begin with "traffic_", so one prefix filter catches HTTP and DB entries
     * together.
     */
    public interface Traffic {
        String HTTP = "traffic_http";
        String DB = "traffic_db";
    }

    /**
     * forTest and TEST are two names for the same string "forTest".
     */
    public interface Test {
        String forTest = "forTest";
        String TEST = "forTest";
        String QrCode = "QrCode";

        String batteryInfo = "batteryInfo";
        String embRequest = "embRequest";
        String embAction = "embAction";
    }

    public interface Other {
        String ObjectCache = "ObjectCache";
        String MomoPerformance = "MomoPerformance";
        String MemoryLeakChecker = "MemoryLeakChecker";
        String FloatView = "FloatView";
    }

    public interface Image {
        String ImageProcess = "ImageProcess";
    }

    /**
     * All three values share the "ImageLoader_" prefix, so they can be filtered as a group.
     */
    public interface ImageLoader {
        String Init = "ImageLoader_init";
        String StreamEncoder = "ImageLoader_streamEnc";
        String Disk = "ImageLoader_disk";
    }

    public interface Moment {
        String MomentFaceManager = "MomentFaceManager";
        String VideoFaceUtils = "VideoFaceUtils";
        String VideoRecordFragment = "VideoRecordFragment";
        String MicroVideoModel = "MicroVideoModel";
        String Log878 = "log8.7.8";
        String MomoRecorderImpl = "MomoRecorderImpl";
    }

    public interface Ditty {
        String Ditty = "Ditty";
        String DittyDownload = "DittyDownload";
        String DittyMsgPreviewPresenter = "DittyMsgPreviewPresenter";
    }

    public interface Animator {
        String ValueAnimator = "ValueAnimator";
    }

    public interface Player {
        String IJK = "ijkPlayer";
    }

    public interface SessionList {
        String SessionListUpdatre = "SessionListUpdatre";
    }

    public interface DynamicResource {
        String DR = "DynamicResource";
    }

    public interface LockerScreen {
        String LockService = "LockService";
        String LockGameActivity = "LockGameActivity";
        String RefreshProvider = "RefreshProvider";
    }

    public interface MK {
        String MKActivity = "MKActivity";
        String MKHelper = "MKHelper";
        String Utils = "MkUtils";
        String Bridge = "Bridge";
    }

    public interface FrontPage {
        String TileModule = "TileModuleTag";
    }

    public interface GameWolf {
        String GameWolf = "WolfGame";
    }

    public interface Live {
        String Live = "live";
    }

    public interface Dm {
        String ApplicetionActive = "ApplicetionActive";
    }

    /**
     * The values differ from the field names in form and case, e.g. MmcvModel logs as "CV_Model".
     */
    public interface Mmcv {
        String MmcvModel = "CV_Model";
        String MmfrModel = "Fr_model";
    }

    public interface Fly {
        String FlyActivity = "FlyActivity";
    }

    public interface WenWen {
         String WenwenEditPage = "wenwenedit" ;
         String WenwenUpload = "WenwenUpload" ;
    }

    public interface WebView {
        String WebObject = "WebObject";
        String WebViewActivity = "WebViewActivity";
    }
    public interface Encryption {
        String Coded = "Coded";
    }

    public interface GraphicsAnalyze {
        String GraphicsPresenter = "GraphicsPresenter";
    }

    public interface DynamicDebugger {
        String DD = "DynamicDebugger";

    }

    /**
     * "weex" is itself a prefix of "weex_exception", so filtering on the first value also matches
     * the second.
     */
    public interface Weex {
        String WEEX = "weex";
        String Exception = "weex_exception";
    }

    public interface Performance {
        String Performance="Performance";
    }

    public interface Login {
        String LoginPresenter = "LoginPresenter";
        String AccountRepository = "AccountRepository";
        String AccountSwitchHelper = "AccountSwitchHelper";
    }

    /**
     * "FragmebntLifecycle" is spelled the same in name and value, so a search must use this exact
     * spelling.
     */
    public interface Monitor {
        String AppEvent = "AppEvent";
        String ActivityLifecycle = "ActivityLifecycle";
        String FragmebntLifecycle = "FragmebntLifecycle";
        String StepChain = "StepChain";
    }
}
