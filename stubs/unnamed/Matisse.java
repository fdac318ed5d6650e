// Stands in for the album picker fork's Matisse entry (a picker over MediaStore: com.zhihu.matisse.ui.MatisseActivity).
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.ui.MatisseActivity;

import java.util.Set;

/** Collects the picker settings; the picker reads them from {@link #spec}. */
public class Matisse {
    public static Matisse spec;

    private final Activity activity;
    public Set<MimeType> mimeTypes = MimeType.ofAll();
    public int maxSelectable = 1;
    public ImageResizeOption filter;
    public int orientation = -1;
    public int spanCount = 3;
    public GlideImageEngine imageEngine = new GlideImageEngine();
    public OnSelectedListener onSelectedListener;

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public Matisse choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        this.mimeTypes = mimeTypes;
        return this;
    }

    public Matisse countable(boolean countable) {
        return this;
    }

    public Matisse originalEnable(boolean enable) {
        return this;
    }

    public Matisse capture(CaptureStrategy captureStrategy) {
        return this;
    }

    public Matisse maxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    public Matisse addFilter(ImageResizeOption filter) {
        this.filter = filter;
        return this;
    }

    public Matisse orientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    public Matisse thumbnailScale(float scale) {
        return this;
    }

    public Matisse imageEngine(GlideImageEngine imageEngine) {
        this.imageEngine = imageEngine;
        return this;
    }

    public Matisse setOnSelectedListener(OnSelectedListener listener) {
        this.onSelectedListener = listener;
        return this;
    }

    /** True: a video is picked alone, never together with images. */
    public Matisse showSingleMediaType(boolean showSingleMediaType) {
        return this;
    }

    public Matisse gridExpectedSize(int spanCount) {
        this.spanCount = spanCount;
        return this;
    }

    public Matisse maxOriginalSize(int size) {
        return this;
    }

    public Matisse setOnCheckedListener(CheckStateListener listener) {
        return this;
    }

    public Matisse autoHideToolbarOnSingleTap(boolean enable) {
        return this;
    }

    /** The picked items come back to the activity's onActivityResult. */
    public void forResult(int requestCode) {
        spec = this;
        activity.startActivityForResult(new Intent(activity, MatisseActivity.class), requestCode);
    }

    /** Without a request code the picked items are handed on through IntentRouter.dispatch. */
    public void start() {
        spec = this;
        activity.startActivity(new Intent(activity, MatisseActivity.class));
    }
}
