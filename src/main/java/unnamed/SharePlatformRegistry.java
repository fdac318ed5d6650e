/*
 * Holds one configuration object per share platform type in a static map that is filled when the
 * class loads. The app ID setters write into those shared objects, and ShareManager reads them
 * through getPlatform when it sets up a handler.
 */
package unnamed;

import com.talvetra.molive.share.PlatformType;

import java.util.HashMap;
import java.util.Map;

public class SharePlatformRegistry {

    public interface SharePlatform {

    }


    /**
     * The map is public and mutable. The setters cast entries to concrete classes, so replacing an
     * entry with another type would make them throw ClassCastException.
     */
    public static Map<PlatformType, SharePlatform> platforms = new HashMap<>();

    // Registration
    static {

        // Both variants use the same class but are separate objects, which is why each setter
        // below updates both.
        platforms.put(PlatformType.WEIXIN, new WeixinPlatform(PlatformType.WEIXIN));
        platforms.put(PlatformType.WEIXIN_CIRCLE, new WeixinPlatform(PlatformType.WEIXIN_CIRCLE));

        platforms.put(PlatformType.QQ, new QqPlatform(PlatformType.QQ));
        platforms.put(PlatformType.QZONE, new QqPlatform(PlatformType.QZONE));

        platforms.put(PlatformType.SINA_WB, new WeiboPlatform(PlatformType.SINA_WB));

    }

    /**
     * Sets one ID on both variant entries; until this runs, their appId stays null.
     */
    public static void setWeixinAppId(String appId) {

        WeixinPlatform peixinPlatform = (WeixinPlatform) platforms.get(PlatformType.WEIXIN);
        peixinPlatform.appId = appId;

        WeixinPlatform weixinCirclePlatform = (WeixinPlatform) platforms.get(PlatformType.WEIXIN_CIRCLE);
        weixinCirclePlatform.appId = appId;

    }

    public static void setQqAppId(String appId) {

        QqPlatform qqPlatform = (QqPlatform) platforms.get(PlatformType.QQ);
        qqPlatform.appId = appId;

        QqPlatform qzonePlatform = (QqPlatform) platforms.get(PlatformType.QZONE);
        qzonePlatform.appId = appId;

    }

    public static void setWeiboAppId(String appId) {
        WeiboPlatform weiboPlatform = (WeiboPlatform) platforms.get(PlatformType.SINA_WB);
        weiboPlatform.appId = appId;
    }


    // Platforms
    public static class WeixinPlatform implements SharePlatform {

        private final PlatformType platformType;

        public WeixinPlatform(PlatformType platformType) {
            this.platformType = platformType;
        }

        public String appId = null;

        public PlatformType getPlatformType() {
            return platformType;
        }

    }


    public static class QqPlatform implements SharePlatform {

        private final PlatformType platformType;

        public QqPlatform(PlatformType platformType) {
            this.platformType = platformType;
        }

        public String appId = null;

        public PlatformType getPlatformType() {
            return platformType;
        }

    }

    public static class WeiboPlatform implements SharePlatform {

        private final PlatformType platformType;

        public WeiboPlatform(PlatformType platformType) {
            this.platformType = platformType;
        }

        public String appId = null;

        public PlatformType getPlatformType() {
            return platformType;
        }
    }

    /**
     * Returns null for any type not registered in the static block.
     */
    public static SharePlatform getPlatform(PlatformType platformType) {
        return platforms.get(platformType);
    }

}
