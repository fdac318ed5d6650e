/*
 * Variant of ButtonsDialog whose window is centred and as wide as the screen's shorter side, with
 * its own factories for cancel/confirm and single-button prompts. Listener binding goes through
 * bindButtonListener, which stores the listener as the button tag that the inherited onClick
 * reads.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;

import com.talvetra.molive.kuso.R;

public class CenteredButtonDialog extends ButtonsDialog
{

	@Override
	public ButtonsDialog setButtonListener(int which, OnClickListener listener)
	{
		// setButton in the parent calls this method, so every listener the factories pass lands
		// here.
		return bindButtonListener(which, listener);
	}

	public CenteredButtonDialog(Context context)
	{
		super(context);
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();

		// Takes the smaller of the two screen dimensions, so a 1080 by 1920 screen gives 1080 in
		// either orientation.
		int width = AppInfo.getScreenHeight() > AppInfo.getScreenWidth() ? AppInfo.getScreenWidth() : AppInfo.getScreenHeight();
		lp.width = width;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
		this.getWindow().setAttributes(lp);
	}

	public static CenteredButtonDialog createCenteredThreeButton(Context context, CharSequence message, CharSequence button1Text, CharSequence button3Text, OnClickListener listener1,
			OnClickListener listener3)
	{
		CenteredButtonDialog d = new CenteredButtonDialog(context);
		d.setMessage(message);
		d.setButton(0, button1Text, listener1);
		d.setButton(2, button3Text, listener3);
		return d;
	}

	public CenteredButtonDialog bindButtonListener(int which, final OnClickListener listener)
	{
		final Button button = buttons.get(which);
		button.setTag(listener);
		return this;
	}

	public static CenteredButtonDialog createCenteredSwapped(Context context, CharSequence message, OnClickListener confirmListener, OnClickListener cancelListener)
	{

		// Cancel text and cancelListener go on button 0, confirm on button 2, the reverse of the
		// parameter order.
		return CenteredButtonDialog.createCenteredThreeButton(context, message, context.getString(R.string.dialog_btn_cancel), context.getString(R.string.dialog_btn_confim), cancelListener,
				confirmListener);
	}

	public static CenteredButtonDialog createCenteredCancelConfirm(Context context, CharSequence message, OnClickListener confirmListener)
	{

		// Cancel on button 0 has no listener, so tapping it only dismisses.
		return CenteredButtonDialog.createCenteredThreeButton(context, message, context.getString(R.string.dialog_btn_cancel), context.getString(R.string.dialog_btn_confim), null,
				confirmListener);
	}

	public static CenteredButtonDialog createCenteredSingleButton(Context context, CharSequence message, OnClickListener confirmListener)
	{
		CenteredButtonDialog d = new CenteredButtonDialog(context);
		d.setMessage(message);
		d.setButton(0, context.getString(R.string.dialog_btn_confim), confirmListener);
		return d;
	}

}
