/*
 * Static helpers that load images into ImageViews with Glide from URLs, files, resources and URIs,
 * optionally circle-cropped or with GlideRoundTransform corners. Every load method first checks
 * its inputs. It silently does nothing when the context, the view or the source is null, when a
 * URL is empty or when a resource id is 0. The other methods pause or resume a context's Glide
 * requests or fetch a URL into Glide's cache as a File.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.talvetra.molive.kuso.gui.base.glide.GlideRoundTransform;

import java.io.File;

public class ImageLoader {

    public static void loadUrl(Context context, String url, ImageView imageView) {
        // TextUtils.isEmpty rejects both null and an empty string, so no request is made for a
        // missing URL.
        if (context != null && imageView != null && !TextUtils.isEmpty(url)) {
            Glide.with(context).load(url).into(imageView);
        }
    }
    
    public static void loadFile(Context context, File localFile, ImageView imageView) {
        if (context != null && imageView != null && localFile != null) {
            Glide.with(context).load(localFile).into(imageView);
        }
    }

    public static void loadResource(Context context, int resourceId, ImageView imageView) {
        if (context != null && imageView != null && resourceId != 0) {
            // Integer.valueOf selects Glide's resource-id load overload.
            Glide.with(context).load(Integer.valueOf(resourceId)).into(imageView);
        }
    }

    public static void loadUrlWithTransform(Context context, String url,
                                            ImageView imageView, Transformation<Bitmap> transform) {
        // Loads as a Bitmap so the caller's Transformation<Bitmap> applies directly to the decoded
        // image.
        if (context != null && imageView != null && !TextUtils.isEmpty(url)) {
            Glide.with(context)
                  .asBitmap()
                  .load(url)
                  .apply(RequestOptions.bitmapTransform(transform))
                  .into(imageView);
        }
    }

    public static void loadCircleUrl(Context context, String url, ImageView imageView){
        if (context != null && imageView != null && !TextUtils.isEmpty(url)) {
            // circleCrop crops the image to a centred circle the size of the target.
            Glide.with(context).load(url).apply(new RequestOptions().circleCrop()).into(imageView);
        }
    }

    public static void loadCircleResource(Context context, int resourceId, ImageView imageView){
        if (context != null && imageView != null && resourceId != 0) {
            Glide.with(context).load(Integer.valueOf(resourceId)).apply(new RequestOptions().circleCrop()).into(imageView);
        }
    }

    public static void loadUri(Context context, Uri uri, ImageView imageView){
        if (context != null && imageView != null && uri != null) {
            // Also circle-cropped, like loadCircleUrl.
            Glide.with(context).load(uri).apply(new RequestOptions().circleCrop()).into(imageView);
        }
    }

    /**
     * Example: a radius of 8 becomes dp2px(8) pixels, so the corners look the same size on screens
     * of any density.
     */
    public static void loadRoundedUrl(Context context,String url, ImageView imageView, int radius) {
        if (context != null && imageView != null && !TextUtils.isEmpty(url)) {
            // The radius is given in dp and converted to pixels by DensityUtil.dp2px before
            // GlideRoundTransform is built.
            GlideRoundTransform transform = new GlideRoundTransform(DensityUtil.dp2px(radius));
            Glide.with(context).load(url).apply(RequestOptions.bitmapTransform(transform)).into(imageView);
        }
    }

    public static void loadRoundedBitmapUrl(Context context,String url, ImageView imageView, int radius) {
        if (context != null && imageView != null && !TextUtils.isEmpty(url)) {
            GlideRoundTransform transform = new GlideRoundTransform(DensityUtil.dp2px(radius));
            // Same as loadRoundedUrl but forces a Bitmap decode before the rounded transform.
            Glide.with(context).asBitmap().load(url).apply(RequestOptions.bitmapTransform(transform)).into(imageView);
        }
    }

    public static void loadRoundedResource(Context context,int resourceId, ImageView imageView, int radius){
        if (context != null && imageView != null && resourceId != 0) {
            GlideRoundTransform transform = new GlideRoundTransform(DensityUtil.dp2px(radius));
            Glide.with(context).load(Integer.valueOf(resourceId)).apply(RequestOptions.bitmapTransform(transform)).into(imageView);
        }
    }
    
    /**
     * Same load as loadRoundedUrl with a radius of 10.
     */
    public static void loadRoundedUrl10(Context context, String url, ImageView imageView) {
        if (context != null && imageView != null && !TextUtils.isEmpty(url)) {
            GlideRoundTransform transform = new GlideRoundTransform(DensityUtil.dp2px(10f));
            Glide.with(context).load(url).apply(RequestOptions.bitmapTransform(transform)).into(imageView);
        }
    }

    /**
     * Same load as loadRoundedResource with a radius of 10.
     */
    public static void loadRoundedResource10(Context context, int resourceId, ImageView imageView) {
        if (context != null && imageView != null && resourceId != 0) {
            GlideRoundTransform transform = new GlideRoundTransform(DensityUtil.dp2px(10f));
            Glide.with(context).load(Integer.valueOf(resourceId)).apply(RequestOptions.bitmapTransform(transform)).into(imageView);
        }
    }

    /**
     * Exceptions from Glide.with or pauseRequests are printed and swallowed, so an unusable
     * context turns the call into a no-op.
     */
    public static void pauseLoading(Context context) {
        try {
            Glide.with(context).pauseRequests();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counterpart of pauseLoading; paused requests for this context resume.
     */
    public static void resumeLoading(Context context) {
        try {
            Glide.with(context).resumeRequests();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void downloadFile(Context context, String url, FileCallback callback) {
        if (context != null && !TextUtils.isEmpty(url)) {
            // Only onResourceReady is overridden, so the callback hears about success alone; a
            // null callback still lets the file download.
            Glide.with(context).downloadOnly().load(url).into(new SimpleTarget<File>() {
                @Override
                public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                    if (callback != null) {
                        callback.onFileReady(resource);
                    }
                }
            });
        }
    }

    @UiThread
    public interface FileCallback {
        void onFileReady(File file);
    }
}
