package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;

import com.talvetra.molive.share.PlatformType;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * WeChat sign-in (share) and web page sharing (shareMedia) for chats or Moments. WeChat answers
 * through WXCallbackActivity, which hands the response to getEventHandler().
 */
public class WeixinHandler extends ShareHandler {
    private IWXAPI wxApi;
    private PlatformType platformType = PlatformType.WEIXIN;
    private ShareListener authListener;
    private ShareStatusListener shareListener;

    @Override
    public void setup(Activity activity, SharePlatformRegistry.SharePlatform platform) {
        SharePlatformRegistry.WeixinPlatform weixin = (SharePlatformRegistry.WeixinPlatform) platform;
        platformType = weixin.getPlatformType();
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(activity.getApplicationContext(), weixin.appId, true);
            wxApi.registerApp(weixin.appId);
        }
    }

    @Override
    public boolean isAvailable() {
        return wxApi != null && wxApi.isWXAppInstalled();
    }

    @Override
    public void share(Activity activity, ShareListener listener) {
        if (!isAvailable()) {
            listener.onError(platformType, "微信未安装");
            return;
        }
        authListener = listener;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        wxApi.sendReq(req);
    }

    @Override
    public void shareMedia(Activity activity, ShareMedia media, ShareStatusListener listener) {
        if (!isAvailable()) {
            listener.onError(platformType);
            return;
        }
        ShareContent content = (ShareContent) media;
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = content.getUrl();
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = content.getTitle();
        message.description = content.getDescription();
        if (content.getBitmap() != null) {
            message.setThumbImage(Bitmap.createScaledBitmap(content.getBitmap(), 150, 150, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        req.scene = platformType == PlatformType.WEIXIN_CIRCLE ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        shareListener = listener;
        wxApi.sendReq(req);
    }

    @Override
    public IWXAPI getWxApi() {
        return wxApi;
    }

    /**
     * Answers only the request this handler sent, so the chat and Moments handlers can both be
     * given every response.
     */
    @Override
    public IWXAPIEventHandler getEventHandler() {
        return new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq req) {
            }

            @Override
            public void onResp(BaseResp resp) {
                if (resp instanceof SendAuth.Resp) {
                    ShareListener listener = authListener;
                    authListener = null;
                    if (listener == null) {
                        return;
                    }
                    if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                        Map<String, String> result = new HashMap<>();
                        result.put("code", ((SendAuth.Resp) resp).code);
                        listener.onComplete(platformType, result);
                    } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                        listener.onCancel(platformType);
                    } else {
                        listener.onError(platformType, resp.errStr);
                    }
                } else if (resp instanceof SendMessageToWX.Resp) {
                    ShareStatusListener listener = shareListener;
                    shareListener = null;
                    if (listener == null) {
                        return;
                    }
                    if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                        listener.onComplete(platformType);
                    } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                        listener.onCancel(platformType);
                    } else {
                        listener.onError(platformType);
                    }
                }
            }
        };
    }
}
