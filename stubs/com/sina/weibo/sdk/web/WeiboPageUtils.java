// Stand-in for the Weibo SDK's page opener (not served): opens the user's page in a browser.
package com.sina.weibo.sdk.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WeiboPageUtils {
    private final Context context;

    private WeiboPageUtils(Context context) {
        this.context = context;
    }

    public static WeiboPageUtils getInstance(Context context, AuthInfo authInfo) {
        return new WeiboPageUtils(context);
    }

    public void startUserMainPage(String uid) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.weibo.cn/u/" + uid));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
