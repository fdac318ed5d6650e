// Stands in for the album picker fork's OnSelectedListener (told of the picked items).
package unnamed;

import android.net.Uri;

import java.util.List;

public interface OnSelectedListener {
    void onSelected(List<Uri> uriList, List<String> pathList);
}
