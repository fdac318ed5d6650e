/*
 * Builds a full-width alert dialog from a fixed layout with a title bar, a content area and up to
 * three buttons that setButton fills in and shows. Click listeners are kept as the buttons' view
 * tags, and one shared onClick reads the tag, reports the button's index 0 to 2 to it, then
 * dismisses while dismissOnClick is set. Content views set later replace whatever is in the
 * content area rather than the whole window, and the static factories fill buttons 0 and 2 for
 * two-choice prompts or button 0 alone.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.talvetra.live.core.util.Log4Android;
import com.talvetra.molive.kuso.R;

import java.util.ArrayList;
import java.util.List;

public class ButtonsDialog extends BaseHoldableDialog implements View.OnClickListener
{

	public ButtonsDialog(Context context)
	{
		// dialog need theme
		super(context, R.style.Theme_Light_FullScreenDialogAct);

		// Calls Dialog's own setContentView because the override below adds into contentView,
		// which is still null at this point.
		super.setContentView(R.layout.hani_common_dialog_generic);

		WindowManager.LayoutParams lp = getWindow().getAttributes();

		// with Full width
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		getWindow().setAttributes(lp);

		// List order fixes the which index used by setButton and reported to listeners: button1 is
		// 0, button3 is 2.
		buttons = new ArrayList<Button>();
		Button b;

		b = (Button) findViewById(R.id.dilaog_button1);
		b.setOnClickListener(this);
		buttons.add(b);

		b = (Button) findViewById(R.id.dilaog_button2);
		b.setOnClickListener(this);
		buttons.add(b);

		b = (Button) findViewById(R.id.dilaog_button3);
		b.setOnClickListener(this);
		buttons.add(b);

		titleView = findViewById(R.id.dialog_layout_title);
		contentView = (ViewGroup) findViewById(R.id.dialog_layout_content);
		buttonBar = findViewById(R.id.dialog_layout_button);
		divider = findViewById(R.id.view_line);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		// Must run after titleView is looked up, since setTitle toggles its visibility.
		setTitle(R.string.dialog_title_alert);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		logger.log("onTouchEvent");
		// Dialog does not expose its cancel flags, so the copies kept by the setters below decide
		// here whether a touch-down reaching the dialog cancels it.
		if (this.cancelable && this.canceledOnOutside && event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
			this.cancel();
			return true;
		}
		return super.onTouchEvent(event);
	}

	private boolean cancelable = true;
	private boolean canceledOnOutside = false;

	@Override
	public void setCancelable(boolean flag)
	{
		super.setCancelable(flag);
		this.cancelable = flag;
	}

	@Override
	public void setCanceledOnTouchOutside(boolean cancel)
	{
		super.setCanceledOnTouchOutside(cancel);
		this.canceledOnOutside = cancel;
	}

	private static Activity findActivity(Context context)
	{
		// Unwraps base contexts until an Activity is found; a context that is not a ContextWrapper
		// yields null.
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}

	private int indexOfButton(View b)
	{
		for (int i = 0; i < buttons.size(); i++) {
			if (buttons.get(i) == b) {
				return i;
			}
		}
		// Returns -1 for a view that is not one of the three buttons.
		return -1;
	}

	@Override
	public void setContentView(View view)
	{
		// Replaces only the content area's children, keeping the title and button bar in place.
		if (contentView.getChildCount() > 0) {
			contentView.removeAllViews();
		}
		contentView.addView(view);
	}

	@Override
	public void setContentView(int layoutResID)
	{
		View v = LayoutInflater.from(getContext()).inflate(layoutResID, null);
		setContentView(v);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params)
	{
		if (contentView.getChildCount() > 0) {
			contentView.removeAllViews();
		}
		contentView.addView(view, params);
	}

	@Override
	public void show()
	{

		Activity activity = findActivity(getContext());
		// Showing for a finishing Activity is skipped; a context with no Activity behind it still
		// shows.
		if (getContext() == null || activity != null && activity.isFinishing()) {
			return;
		}

		super.show();
		int count = 0;
		Button visibleButton = null;
		for (Button b : buttons) {
			if (b.getVisibility() == View.VISIBLE) {
				count += 1;
				visibleButton = b;
			}
		}
		// visibleButton is the last visible one in list order; e.g. with buttons 0 and 2 visible,
		// count is 2 and button 2 is marked selected.
		if (count == 1) {
			visibleButton.setBackgroundResource(R.drawable.hani_btn_dialog_single);
		}
		if (count == 2) {
			visibleButton.setSelected(true);
		}

		if (count == 3) {
			visibleButton.setSelected(true);
		}
	}

	public static ButtonsDialog createThreeButtonDialog(Context context, CharSequence message, CharSequence button1Text, CharSequence button3Text, OnClickListener listener1,
			OnClickListener listener3)
	{
		ButtonsDialog d = new ButtonsDialog(context);
		d.setMessage(message);
		// Fills the first and third slots; the middle button is not touched.
		d.setButton(0, button1Text, listener1);
		d.setButton(2, button3Text, listener3);
		return d;
	}

	public ButtonsDialog setButtonListener(int which, final OnClickListener listener)
	{
		final Button button = buttons.get(which);
		// The listener travels as the view tag; onClick casts it back, so a null listener just
		// means no callback.
		button.setTag(listener);
		return this;
	}

	public static ButtonsDialog createConfirmCancelDialog(Context context, CharSequence message, OnClickListener confirmListener)
	{
		return ButtonsDialog.createThreeButtonDialog(context, message, context.getString(R.string.dialog_btn_cancel), context.getString(R.string.dialog_btn_confim), null,
				confirmListener);
	}

	public static ButtonsDialog createSingleButtonDialog(Context context, CharSequence message, OnClickListener confirmListener)
	{
		ButtonsDialog d = new ButtonsDialog(context);
		d.setMessage(message);
		d.setButton(0, context.getString(R.string.dialog_btn_confim), confirmListener);
		return d;
	}

	@Override
	@Instrumented
	public void onClick(View v)
	{
		VdsAgent.onClick(this, v);
		OnClickListener listener = (OnClickListener) v.getTag();
		if (listener != null) {
			listener.onClick(this, indexOfButton(v));
		}
		// dismissOnClick is reset to true after a click that skipped dismissal, so only one click
		// is affected.
		if (dismissOnClick) {
			dismiss();
		} else {
			dismissOnClick = true;
		}
	}

	private boolean dismissOnClick = true;

	private boolean cancelableInit = true;

	private View titleView = null;

	protected List<Button> buttons;

	private ViewGroup contentView = null;

	protected View buttonBar = null;

	private final View divider;

	private Log4Android logger = new Log4Android(this);

	private OnKeyListener keyListener = new OnKeyListener()
	{

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
		{
			return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
		}
	};

	public Button setButton(int which, CharSequence text, final OnClickListener listener)
	{
		Button button = buttons.get(which);
		button.setText(text);
		// Setting any button also makes the whole button bar visible.
		button.setVisibility(View.VISIBLE);
		setButtonListener(which, listener);
		buttonBar.setVisibility(View.VISIBLE);
		return button;
	}

	public void setMessage(CharSequence content)
	{
		((TextView) findViewById(R.id.dialog_tv_message)).setText(content);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Dialog#setTitle(int)
	 */
	@Override
	public void setTitle(int resid)
	{
		this.setTitle(getContext().getString(resid));
	}

	@Override
	public void setTitle(CharSequence text)
	{
		// A null or empty title hides the whole title bar instead of showing a blank line.
		if (text == null || StringUtils3.isEmpty(text.toString())) {
			titleView.setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.dialog_tv_title)).setText(text);
			titleView.setVisibility(View.VISIBLE);
		}
	}

}
