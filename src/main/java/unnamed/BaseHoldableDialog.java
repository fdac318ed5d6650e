/*
 * Registers a dialog with a LifecycleManager while it is shown and removes it again on dismiss.
 * The manager comes from the LifecycleManagerProvider passed to the constructor when that provider
 * yields one, otherwise from the first provider found by unwrapping the dialog's context.
 * Registration happens after the window is shown, and removal runs on every dismiss call, even
 * when the window is not actually dismissed.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

import com.growingio.android.sdk.agent.VdsAgent;

public class BaseHoldableDialog extends Dialog
{
	private LifecycleManagerProvider lifeHoldable;

	public BaseHoldableDialog(Context context)
	{
		super(context);
	}

	public BaseHoldableDialog(Context context, int themeResId)
	{
		super(context, themeResId);
	}

	protected BaseHoldableDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
	}

	protected BaseHoldableDialog(Context context, LifecycleManagerProvider lifecycleManagerProvider, int themeResId)
	{
		super(context, themeResId);
		this.lifeHoldable = lifecycleManagerProvider;
	}

	protected BaseHoldableDialog(Context context, LifecycleManagerProvider lifecycleManagerProvider,
			boolean cancelable, OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
		this.lifeHoldable = lifecycleManagerProvider;
	}

	@Override
	public void show()
	{
		super.show();
		VdsAgent.showDialog(this);
		attachToHolder();
	}

	@Override
	public void dismiss()
	{
		// Skips the real dismiss when the dialog is not showing or its Activity is finishing; the
		// detach below still runs in both cases.
		if (canDismiss()) {
			super.dismiss();
		}
		dettachFromHolder();
	}

	protected void attachToHolder()
	{
		// A provider given at construction wins; if it returns no manager, the context chain is
		// searched instead.
		if (lifeHoldable != null) {
			LifecycleManager manager = lifeHoldable.getManager();
			if (manager != null) {
				manager.addDialog(this);
				return;
			}
		}

		LifecycleManagerProvider contextProvider = findContextProvider();
		if (contextProvider != null) {
			contextProvider.getManager().addDialog(this);
		}
	}

	protected void dettachFromHolder()
	{
		if (lifeHoldable != null) {
			LifecycleManager manager = lifeHoldable.getManager();
			if (manager != null) {
				manager.removeDialog(this);
				return;
			}
		}
		LifecycleManagerProvider contextProvider = findContextProvider();
		if (contextProvider != null) {
			contextProvider.getManager().removeDialog(this);
		}
	}

	private LifecycleManagerProvider findContextProvider()
	{
		Context context = getContext();
		// Unwraps ContextWrapper base contexts until one implements the provider; stops at the
		// first non-wrapper and returns null.
		while (context != null) {
			if (context instanceof LifecycleManagerProvider) {
				return (LifecycleManagerProvider) context;
			}
			if (!(context instanceof ContextWrapper)) {
				break;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}

	protected boolean canDismiss()
	{
		if (!isShowing()) {
			return false;
		}
		if (getContext() != null && (getContext() instanceof Activity)) {
			if (((Activity) getContext()).isFinishing()) {
				return false;
			}
		}
		return true;
	}
}
