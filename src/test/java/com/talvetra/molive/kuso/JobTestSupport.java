package com.talvetra.molive.kuso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talvetra.liveaccount.base.AccountUser;
import com.talvetra.molive.im.service.TVSessionService;
import com.talvetra.molive.kuso.api.bean.SmsCodeToken;
import com.talvetra.molive.kuso.api.bean.User;
import com.talvetra.molive.kuso.api.request.SendSmsRequest;
import com.talvetra.molive.kuso.api.request.UserRegisterRequest;
import com.talvetra.molive.kuso.api.request.ValidateSmsRequest;
import com.talvetra.molive.kuso.gui.login.contract.LoginPwdContract;
import com.talvetra.molive.kuso.gui.login.presenter.LoginPwdPresenter;
import com.talvetra.molive.kuso.gui.main.ui.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.Servers;
import standin.api.ApiStandIn;
import unnamed.AccountJsonDelegate;
import unnamed.AccountStore;
import unnamed.ApiCallback;
import unnamed.AppConfig;
import unnamed.AppSession;
import unnamed.BaseRequest;
import unnamed.SettingsCache;

/** Shared by the job tests: the bounded wait, a request run to its answer, a fresh user's login, stand-in calls. */
public final class JobTestSupport {
    private static final AtomicInteger PHONES = new AtomicInteger(100);

    /** The stand-in servers for each test: started before it (handed to the test), stopped after it. */
    public static TestRule standIns(Consumer<Servers> started) {
        return new ExternalResource() {
            private Servers servers;

            @Override
            protected void before() throws Throwable {
                started.accept(servers = Servers.start());
            }

            @Override
            protected void after() {
                try {
                    servers.stop();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        };
    }

    /** On this screen the volume-down key lowers the phone's music volume by a step (7 of 15 to 6). */
    public static void assertVolumeDownLowersTheVolume(Activity screen) {
        AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /** Idles the main looper until the condition holds; fails after 30 s (saving a mix is slow on a busy machine). */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    public static <T> T run(BaseRequest<T> request) throws Exception {
        final Object[] out = {null, null};
        request.execute(new ApiCallback<T>() {
            @Override
            public void onSuccess(T data) {
                out[0] = data;
                out[1] = "ok";
            }

            @Override
            public void onError(int code, String msg) {
                out[1] = "error " + code + " " + msg;
            }
        });
        waitFor(() -> out[1] != null);
        assertTrue(String.valueOf(out[1]), "ok".equals(out[1]));
        return (T) out[0];
    }

    /** Registers a new user through the app's requests and keeps the session as the login screen does. */
    public static User login(ApiStandIn api, String phone) throws Exception {
        run(new SendSmsRequest(phone));
        SmsCodeToken t = run(new ValidateSmsRequest(phone, api.smsCode(phone), "reg"));
        User user = run(new UserRegisterRequest(phone, t.getSmsCodeToken(), "secret123"));
        AppConfig.getInstance().accountDelegate.setDelegate(new AccountJsonDelegate<AccountUser>());
        AccountStore<AccountUser> store = new AccountStore<>();
        store.setAccount(user);
        AppConfig.getInstance().accountDelegate.setStore(store, false);
        AppSession.saveUser(user);
        return user;
    }

    public static void waitToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Registers a user with a fresh phone on the stand-in as any client does; returns {uid, token, phone, password}. */
    public static String[] newUser(Servers s) throws Exception {
        String phone = "1390000" + String.format("%04d", PHONES.incrementAndGet());
        call(s, "/api/auth/sendSms", "phone_num", phone);
        String sms = call(s, "/api/auth/validateSms", "phone_num", phone, "business", "reg", "code", s.api.smsCode(phone))
                .get("smsCodeToken").getAsString();
        JsonObject u = call(s, "/api/auth/register", "phone_num", phone, "password", "pw" + phone, "smsCodeToken", sms);
        return new String[]{u.get("uid").getAsString(), u.get("token").getAsString(), phone, "pw" + phone};
    }

    /** Logs the user in through the password screen's presenter and the app's login request. */
    public static void login(String[] user) throws Exception {
        LoginPwdContract.View view = (LoginPwdContract.View) Proxy.newProxyInstance(JobTestSupport.class.getClassLoader(),
                new Class<?>[]{LoginPwdContract.View.class}, (p, m, a) -> null);
        AppSession.logout(); // an earlier test's user stays in memory: start logged out as a new process does
        new LoginPwdPresenter(view).login(user[2], user[3]);
        waitFor(AppSession::isLoggedIn);
    }

    /**
     * The app's start on a device: its ANDROID_ID (the app's device id comes from it; Robolectric's has none), the
     * start's permissions allowed, no settings yet as in a new process. Its IM bind gets an idle binder (Robolectric runs no service by itself) unless the test registers
     * standin.ShadowServiceBinding, which binds the real service.
     */
    public static ActivityController<MainActivity> startApp(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f6c2a9e8b17d054");
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.RECORD_AUDIO", "android.permission.READ_PHONE_STATE");
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TVSessionService.class), new Binder());
        SettingsCache.Companion.setSysSetting(null);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** The launcher's intent, as a tap on the app's icon sends it; the manifest resolves it to MainActivity. */
    public static Intent launcher() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
        return launcher;
    }

    /** Starts the app from the launcher. */
    public static Activity launch() {
        return startApp(launcher()).get();
    }

    /** The screen that was started last, of the given type, brought up as Android brings it up. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** On the launched app's home, taps the centre button, then the popup's choice; returns the screen that it opens. */
    public static <T extends Activity> T centre(Activity main, int choice, Class<T> type) throws Exception {
        waitFor(() -> SettingsCache.Companion.getSysSetting() != null);
        main.findViewById(R.id.chooseOpus).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(choice).performClick();
        return next(main, type);
    }

    /** A stand-in call as any client makes it; returns the envelope's data. */
    public static JsonObject call(Servers s, String path, String... kv) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection con = (HttpURLConnection) new URL(s.api.baseUrl() + path).openConnection();
        con.setDoOutput(true);
        try (OutputStream out = con.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = con.getInputStream(); Scanner sc = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            JsonObject env = JsonParser.parseString(sc.next()).getAsJsonObject();
            assertTrue(env.toString(), env.get("ec").getAsInt() == 200);
            return env.has("data") ? env.getAsJsonObject("data") : env;
        }
    }

    /** What the API stand-in answers at this path and query (for checks on the server's state). */
    public static String get(ApiStandIn api, String pathAndQuery) throws Exception {
        try (InputStream in = new URL(api.baseUrl() + pathAndQuery).openStream()) {
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }

    /** The device's media store as the app and the album picker query it: the files a test put there. */
    public static class MediaStoreProvider extends ContentProvider {
        static final List<Map<String, Object>> rows = new ArrayList<>();

        /** Lists a file: column, value, column, value... */
        public static void add(Object... columnsAndValues) {
            Map<String, Object> row = new HashMap<>();
            for (int i = 0; i < columnsAndValues.length; i += 2) row.put((String) columnsAndValues[i], columnsAndValues[i + 1]);
            rows.add(row);
            Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        }

        public static void clear() {
            rows.clear();
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            String column = selection == null ? null : selection.trim().split("[ =]")[0];
            if (uri.getLastPathSegment().matches("\\d+")) {
                column = "_id";
                args = new String[]{uri.getLastPathSegment()};
            }
            for (Map<String, Object> row : rows) {
                if (column != null && !Arrays.asList(args).contains(String.valueOf(row.get(column)))) continue;
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
                c.addRow(values);
            }
            return c;
        }

        @Override
        public boolean onCreate() { return true; }
        @Override
        public String getType(Uri uri) { return null; }
        @Override
        public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override
        public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
