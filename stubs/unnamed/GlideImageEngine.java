// Stands in for the album picker fork's Glide image engine (grid thumbnails).
package unnamed;

import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GlideImageEngine {
    public void loadThumbnail(ImageView imageView, Uri uri) {
        Glide.with(imageView.getContext()).load(uri).into(imageView);
    }
}
