// Stands in for the device: starts the stand-in servers, then the app under Robolectric as Android does, and shows its first screen.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import standin.api.ApiStandIn;

import standin.proxy.ShadowProxyPreload;

/** {@code standin.Start <screenshot.png> [kuso://jump/...]}: prints the screen's view tree and saves a screenshot. */
public final class Start {
    public static void main(String[] args) throws Exception {
        // the test below runs in Robolectric's class loader: it reads its arguments from the properties
        System.setProperty("start.shot", args[0]);
        System.setProperty("start.link", args.length > 1 ? args[1] : "");
        Servers servers = Servers.start();
        System.out.println("API stand-in " + servers.api.baseUrl() + ", kuso.host=" + System.getProperty("kuso.host"));
        System.out.println("opus " + publish(servers.api, "13900000001", "本机的第一条作品") + " on the stand-in");
        // Robolectric's native graphics draw real pixels; where its native runtime has no build for this machine, the legacy mode still runs.
        Class<?> run = Start.class.getResource("/native/" + os() + "/" + arch() + "/") != null ? Native.class : Legacy.class;
        System.out.println("graphics: " + run.getSimpleName().toUpperCase());
        Result result = JUnitCore.runClasses(run);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        servers.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** A user registers with the phone and posts a picture (drawn here) as an opus, through the server's paths as the app's upload and publish do; returns the opus id. */
    public static String publish(ApiStandIn api, String phone, String name) throws IOException {
        post(api, "/api/auth/sendSms", "phone_num", phone);
        String smsToken = post(api, "/api/auth/validateSms", "phone_num", phone, "code", api.smsCode(phone), "business", "reg").get("smsCodeToken").getAsString();
        String token = post(api, "/api/auth/register", "phone_num", phone, "password", "e10adc3949ba59abbe56e057f20f883e", "smsCodeToken", smsToken).get("token").getAsString();
        BufferedImage image = new BufferedImage(360, 640, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setPaint(new GradientPaint(0, 0, Color.ORANGE, 360, 640, Color.BLUE));
        g.fillRect(0, 0, 360, 640);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        Response upload = new OkHttpClient().newCall(new Request.Builder().url(api.baseUrl() + "/api/upload/common").post(new MultipartBody.Builder()
                .setType(MultipartBody.FORM).addFormDataPart("token", token)
                .addFormDataPart("file", "picture.png", RequestBody.create(MediaType.parse("image/png"), png.toByteArray())).build()).build()).execute();
        String url = JsonParser.parseString(upload.body().string()).getAsJsonObject().get("url").getAsString();
        return post(api, "/api/opus/add", "token", token, "name", name, "mode", "1",
                "images", "[{\"img\":\"" + url + "\",\"w\":360,\"h\":640}]").get("opusId").getAsString();
    }

    private static JsonObject post(ApiStandIn api, String path, String... params) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < params.length; i += 2) {
            form.add(params[i], params[i + 1]);
        }
        JsonObject answer = JsonParser.parseString(new OkHttpClient().newCall(new Request.Builder().url(api.baseUrl() + path).post(form.build()).build())
                .execute().body().string()).getAsJsonObject();
        if (answer.get("ec").getAsInt() != 200) {
            throw new IOException(path + ": " + answer);
        }
        return answer.getAsJsonObject("data");
    }

    private static String os() {
        String os = System.getProperty("os.name").toLowerCase();
        return os.startsWith("mac") ? "mac" : os.startsWith("windows") ? "windows" : "linux";
    }

    private static String arch() {
        String arch = System.getProperty("os.arch");
        return arch.equals("amd64") ? "x86_64" : arch;
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35, shadows = {ShadowProxyPreload.class, ShadowServiceBinding.class})
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public static class Legacy {
        @Test
        public void start() throws Exception {
            String shot = System.getProperty("start.shot"), link = System.getProperty("start.link");
            // the device's id, which Robolectric's device lacks (the app derives its device id from it)
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "3f6c2a9e8b17d054");
            Intent intent = link.isEmpty()
                    ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
            Activity activity = launch(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            // what the app starts from there comes to the front, as on a device
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                Activity started = launch(next);
                if (started == null) {
                    System.out.println("started outside the app: " + next);
                } else {
                    activity = started;
                }
            }
            View root = activity.getWindow().getDecorView();
            print(root, "");
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                print(dialog.getWindow().getDecorView(), "dialog: ");
            }
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(shot)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + new File(shot).getAbsolutePath());
        }
    }

    /** Starts the activity the intent resolves to in the app and runs it until its screen settles. */
    static Activity launch(Intent intent) throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        if (intent.getComponent() == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(new Intent(intent).setPackage(pkg), 0);
            if (info == null) {
                return null;
            }
            intent.setComponent(new ComponentName(pkg, info.activityInfo.name));
        }
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        settle(activity.getWindow().getDecorView());
        return activity;
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Native extends Legacy {
    }

    /** Runs the main looper while the app's requests come back, until the tree stays the same for a second (15 s at most). */
    static void settle(View root) throws InterruptedException {
        String last = "";
        for (int i = 0, same = 0; i < 150 && same < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            StringBuilder tree = new StringBuilder();
            dump(root, "", tree);
            same = tree.toString().equals(last) ? same + 1 : 0;
            last = tree.toString();
        }
    }

    static void print(View root, String indent) {
        StringBuilder tree = new StringBuilder();
        dump(root, indent, tree);
        System.out.print(tree);
    }

    private static void dump(View view, String indent, StringBuilder out) {
        out.append(indent).append(view.getClass().getName());
        if (view.getId() != View.NO_ID) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                out.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append(view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " GONE" : " INVISIBLE").append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }
}
