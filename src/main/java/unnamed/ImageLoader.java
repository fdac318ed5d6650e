package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.widget.ImageView;

import com.talvetra.molive.kuso.gui.base.glide.GlideRoundTransform;

import java.io.File;

/**
 * Every loader does nothing when the context or the view is null, or when the source is empty,
 * null or zero.
 */
public class ImageLoader {

    public static void loadUrl(Context context, String url, ImageView imageView) {
        if (context != null && imageView != null && !TextUtils.isEmpty(url)) {
            dp.b(context).a(url).a(imageView);
        }
    }
    
    public static void loadFile(Context context, File localFile, ImageView imageView) {
        if (context != null && imageView != null && localFile != null) {
            dp.b(context).a(localFile).a(imageView);
        }
    }

    public static void loadResource(Context context, int resourceId, ImageView imageView) {
        if (context != null && imageView != null && resourceId != 0) {
            dp.b(context).a(Integer.valueOf(resourceId)).a(imageView);
        }
    }

    public static void loadUrlWithTransform(Context context, String url,
                                            ImageView imageView, em<Bitmap> transform) {
        if (context != null && imageView != null && !TextUtils.isEmpty(url)) {
            dp.b(context)
                  .f()
                  .a(url)
                  .a(lk.a(transform))
                  .a(imageView);
        }
    }

    public static void loadCircleUrl(Context context, String url, ImageView imageView){
        if (context != null && imageView != null && !TextUtils.isEmpty(url)) {
            // Uses the same options as loadCircleUrl and loadCircleResource.
            dp.b(context).a(url).a(new lk().i()).a(imageView);
        }
    }

    public static void loadCircleResource(Context context, int resourceId, ImageView imageView){
        if (context != null && imageView != null && resourceId != 0) {
            dp.b(context).a(Integer.valueOf(resourceId)).a(new lk().i()).a(imageView);
        }
    }

    public static void loadUri(Context context, Uri uri, ImageView imageView){
        if (context != null && imageView != null && uri != null) {
            dp.b(context).a(uri).a(new lk().i()).a(imageView);
        }
    }

    public static void loadRoundedUrl(Context context,String url, ImageView imageView, int radius) {
        if (context != null && imageView != null && !TextUtils.isEmpty(url)) {
            // The radius is given in dp and converted to pixels by DensityUtil.dpToPx before
            // GlideRoundTransform is built.
            GlideRoundTransform transform = new GlideRoundTransform(DensityUtil.dpToPx(radius));
            dp.b(context).a(url).a(lk.a(transform)).a(imageView);
        }
    }

    /**
     * The same as loadRoundedUrl with the extra f() step that loadUrlWithTransform also uses.
     */
    public static void loadRoundedBitmapUrl(Context context,String url, ImageView imageView, int radius) {
        if (context != null && imageView != null && !TextUtils.isEmpty(url)) {
            GlideRoundTransform transform = new GlideRoundTransform(DensityUtil.dpToPx(radius));
            dp.b(context).f().a(url).a(lk.a(transform)).a(imageView);
        }
    }

    public static void loadRoundedResource(Context context,int resourceId, ImageView imageView, int radius){
        if (context != null && imageView != null && resourceId != 0) {
            GlideRoundTransform transform = new GlideRoundTransform(DensityUtil.dpToPx(radius));
            dp.b(context).a(Integer.valueOf(resourceId)).a(lk.a(transform)).a(imageView);
        }
    }
    
    public static void loadRoundedUrl10(Context context, String url, ImageView imageView) {
        if (context != null && imageView != null && !TextUtils.isEmpty(url)) {
            // Fixed corner radius of 10 dp.
            GlideRoundTransform transform = new GlideRoundTransform(DensityUtil.dpToPx(10f));
            dp.b(context).a(url).a(lk.a(transform)).a(imageView);
        }
    }

    public static void loadRoundedResource10(Context context, int resourceId, ImageView imageView) {
        if (context != null && imageView != null && resourceId != 0) {
            GlideRoundTransform transform = new GlideRoundTransform(DensityUtil.dpToPx(10f));
            dp.b(context).a(Integer.valueOf(resourceId)).a(lk.a(transform)).a(imageView);
        }
    }

    public static void pauseLoading(Context context) {
        // Failures are printed and swallowed, so callers never see an exception.
        try {
            dp.b(context).b();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void resumeLoading(Context context) {
        try {
            dp.b(context).a();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void downloadFile(Context context, String url, FileCallback callback) {
        if (context != null && !TextUtils.isEmpty(url)) {
            // Skipped for a null context or an empty url; a null callback is allowed.
            dp.b(context).i().a(url).a(new lt<File>() {
                @Override
                public void a(@NonNull File resource, @Nullable ly<? super File> transition) {
                    if (callback != null) {
                        callback.onFileReady(resource);
                    }
                }
            });
        }
    }

    /**
     * Callbacks are annotated to run on the UI thread.
     */
    @UiThread
    public interface FileCallback {
        void onFileReady(File file);
    }
}
