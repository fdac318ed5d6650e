package unnamed;

import android.content.Context;
import android.widget.TextView;

import com.talvetra.molive.kuso.R;

/**
 * The loading dialog showing a download's progress in percent.
 */
public class DownloadProcessDialog extends LoadingDialog {

    public DownloadProcessDialog(Context context) {
        super(context);
    }

    /**
     * progress runs from 0 to 1.
     */
    public void setProgress(float progress) {
        ((TextView) findViewById(R.id.textview)).setText((int) (progress * 100) + "%");
    }
}
