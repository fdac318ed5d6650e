/*
 * Modal spinner dialog: showing starts an endless rotation on its image, dismissing clears it, and
 * cancelling also cancels whichever AsyncTask or MomoTaskExecutor task the caller stored in its
 * fields.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.talvetra.mmutil.log.Log4Android;
import com.talvetra.mmutil.task.MomoTaskExecutor;
import com.talvetra.molive.kuso.R;

public class LoadingDialog extends Dialog
{
	public LoadingDialog(Context context)
	{
		super(context, R.style.AppTheme_Light_CustomDialog_Blue);
		setCancelable(true);
		setContentView(R.layout.common_flipping_loading_diloag);
		((TextView) findViewById(R.id.textview)).setText(R.string.press);
		imageView = findViewById(R.id.imageview);
		// Runs only on cancel, not on dismiss, so a plain dismiss leaves the tasks alone.
		setOnCancelListener(new OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface di)
			{
				if (task != null) {
					task.cancel(true);
				}
				if (executorTask != null) {
					executorTask.cancel(true);
				}
			}
		});
	}

	@Override
	public void show()
	{
		try {
			super.show();
			VdsAgent.showDialog(this);
			// Rotates 0 to 359 degrees about the image's own centre, one turn per 600 ms,
			// repeating indefinitely.
			RotateAnimation localRotateAnimation = new RotateAnimation(0.0F, 359.0F, 1, 0.5F, 1, 0.5F);
			localRotateAnimation.setInterpolator(new LinearInterpolator());
			localRotateAnimation.setDuration(600L);
			localRotateAnimation.setRepeatCount(-1);
			imageView.startAnimation(localRotateAnimation);
		} catch (Exception localException) {
			// Failures from show are logged and swallowed, not rethrown.
			Log4Android.getInstance().e(localException);
		}
	}

	@Override
	public void dismiss()
	{
		try {
			super.dismiss();
			imageView.clearAnimation();
		} catch (Exception localException) {
			Log4Android.getInstance().e(localException);
		}
	}

	public void setMessage(CharSequence content)
	{
		((TextView) findViewById(R.id.textview)).setText(content);
	}

	/**
	 * Package-visible so callers can attach the work this dialog should cancel.
	 */
	AsyncTask task = null;
	MomoTaskExecutor.Task executorTask = null;
	View imageView = null;
}
