package com.talvetra.molive.kuso.gui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.talvetra.molive.kuso.JobTestSupport.run;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.talvetra.liveaccount.base.AccountUser;
import com.talvetra.molive.kuso.AppConfigs;
import com.talvetra.molive.kuso.api.bean.User;
import com.talvetra.molive.kuso.api.request.SendSmsRequest;
import com.talvetra.molive.kuso.api.request.UserRegisterRequest;
import com.talvetra.molive.kuso.api.request.ValidateSmsRequest;
import com.talvetra.molive.kuso.util.AccountStringUtils;
import com.talvetra.molive.kuso.gui.login.model.LoginModel;
import com.talvetra.molive.share.weixin.WXCallbackActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.lang.reflect.Field;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.api.ApiStandIn;
import unnamed.AccountStore;
import unnamed.AppConfig;
import unnamed.AppSession;

/** Steps the account job tests share beside JobTestSupport: the shown screen, typing, a restart. */
public final class AccountJobs {

    /** The view of the shown fragment of that class (fragments are tagged by class name), or null. */
    public static View screen(FragmentActivity activity, Class<? extends Fragment> fragment) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(fragment.getName());
        return f == null || f.isHidden() || !f.isResumed() ? null : f.getView();
    }

    public static void type(View screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(View screen, int id) {
        assertTrue(screen.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A phone signed up with this password on another device (the app is left logged out). */
    public static User registered(ApiStandIn api, String phone, String password) throws Exception {
        run(new SendSmsRequest(phone));
        String smsToken = run(new ValidateSmsRequest(phone, api.smsCode(phone), "reg")).getSmsCodeToken();
        return run(new UserRegisterRequest(phone, smsToken, AccountStringUtils.encrypt(password)));
    }

    /** Keeps a user the server signed in as the app's login does, then restarts. */
    public static User keep(User user) throws Exception {
        AccountStore<AccountUser> store = new AccountStore<>();
        store.setAccount(user);
        AppConfig.getInstance().accountDelegate.setStore(store, false);
        restart();
        return user;
    }

    /** What a new process starts with: no session in memory, the saved account read again. */
    public static void restart() throws Exception {
        for (String[] f : new String[][]{{"unnamed.AppSession", "currentUser"}, {"unnamed.AppConfig", "instance"},
                {"unnamed.ShareManager", "instance"}}) {
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        AppSession.loginModel = new LoginModel();
        ((List<?>) ReflectionHelpers.getField(AppConfigs.getInstance(), "userSessionIMServerArrayList")).clear();
    }

    /** Puts WeChat on the device as its SDK checks for it: its package, signed with its certificate. */
    public static void installWeChat() throws Exception {
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        wechat.signatures = new Signature[]{new Signature((String) cert.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /** WeChat answers the sign-in request the SDK sent it: an auth code, delivered to WXCallbackActivity. */
    public static void answerWeChat(String code) {
        Application app = RuntimeEnvironment.getApplication();
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXCallbackActivity.class.getName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(app, args));
        Robolectric.buildActivity(WXCallbackActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }
}
