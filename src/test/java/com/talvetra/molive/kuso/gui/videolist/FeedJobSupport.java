package com.talvetra.molive.kuso.gui.videolist;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.talvetra.molive.kuso.JobTestSupport;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.Servers;
import standin.api.SeedFiles;

/** The feed jobs' shared steps: opus published by another user, wifi, a clock that runs on. */
public final class FeedJobSupport {

    /** Publishes count video opus named prefix0.. by the user (token) and returns the last one's id. */
    public static String publish(Servers s, String token, String prefix, int count, String... extra) throws Exception {
        String id = null;
        for (int i = 0; i < count; i++) {
            String url = s.api.putFile(prefix + i + ".mp4", SeedFiles.mp4(600000, 320, 240));
            String[] kv = new String[]{"token", token, "name", prefix + i, "srcUri", url, "w", "320", "h", "240"};
            String[] all = new String[kv.length + extra.length];
            System.arraycopy(kv, 0, all, 0, kv.length);
            System.arraycopy(extra, 0, all, kv.length, extra.length);
            JsonObject o = JobTestSupport.call(s, "/api/opus/add", all);
            id = o.get("opusId").getAsString();
        }
        return id;
    }

    /** The device is on wifi (off wifi the list asks before it plays). */
    public static void onWifi() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Like JobTestSupport.waitFor, but the main looper's clock runs on (players, progress and delayed posts move). */
    public static void runUntil(Callable<Boolean> done) throws Exception {
        JobTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return done.call();
        });
    }
}
