/*
 * Receives WeChat SDK callbacks. On creation and on each new intent, it fetches the WEIXIN and
 * WEIXIN_CIRCLE handlers from ShareManager and sets each one up with this activity and its
 * registry platform. It then hands the intent to the WEIXIN handler's API, with this activity as
 * the event handler. Requests go only to the WEIXIN handler, responses go to both handlers, and
 * the activity finishes after either kind of callback.
 */
package com.talvetra.molive.share.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.talvetra.molive.share.PlatformType;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import unnamed.SharePlatformRegistry;
import unnamed.ShareHandler;
import unnamed.ShareManager;

public class WXCallbackActivity extends Activity implements IWXAPIEventHandler
{
    protected ShareHandler weixinShare = null;
    protected ShareHandler weixinCircleShare = null;

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        ShareManager shareManager = ShareManager.getInstance();
        weixinShare = (ShareHandler) shareManager.getHandler(PlatformType.WEIXIN);
        // Setup comes before handleIntent, so the handlers are bound to this activity when the
        // callbacks arrive.
        weixinShare.setup(this, SharePlatformRegistry.getPlatform(PlatformType.WEIXIN));
        weixinCircleShare = (ShareHandler) shareManager.getHandler(PlatformType.WEIXIN_CIRCLE);
        weixinCircleShare.setup(this, SharePlatformRegistry.getPlatform(PlatformType.WEIXIN_CIRCLE));
        weixinShare.getWxApi().handleIntent(getIntent(), this);
    }

    @Override
    @Instrumented
    protected final void onNewIntent(Intent intent)
    {
        // Repeats the onCreate setup for the new intent, because an existing instance receives the
        // intent here instead of through a fresh onCreate.
        VdsAgent.onNewIntent(this ,intent);        super.onNewIntent(intent);
        ShareManager shareManager = ShareManager.getInstance();
        weixinShare = (ShareHandler) shareManager.getHandler(PlatformType.WEIXIN);
        weixinShare.setup(this, SharePlatformRegistry.getPlatform(PlatformType.WEIXIN));
        weixinCircleShare = (ShareHandler) shareManager.getHandler(PlatformType.WEIXIN_CIRCLE);
        weixinCircleShare.setup(this, SharePlatformRegistry.getPlatform(PlatformType.WEIXIN_CIRCLE));
        weixinShare.getWxApi().handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp resp)
    {
        // Each handler is called in its own try block, so an exception from the first does not
        // stop the second; such exceptions are dropped.
        try
        {
            if (weixinShare != null && resp != null)
            {
                weixinShare.getEventHandler().onResp(resp);
            }
        } catch (Exception e)
        {
        }

        try
        {
            if (weixinCircleShare != null && resp != null)
            {
                weixinCircleShare.getEventHandler().onResp(resp);
            }
        } catch (Exception e)
        {
        }
        // Finishes whether or not either handler received the response.
        finish();
    }

    @Override
    public void onReq(BaseReq req)
    {
        if (weixinShare != null)
        {
            weixinShare.getEventHandler().onReq(req);
        }
        finish();
    }
}
