package unnamed;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * Behavior that lays out a child and applies pending offsets to it through a {@link ViewOffsetHelper}.
 */
public class ViewOffsetBehavior<V extends View> extends CoordinatorLayout.Behavior<V>
{
	private ViewOffsetHelper offsetHelper;

	private int pendingTopOffset = 0;
	private int pendingLeftOffset = 0;

	public ViewOffsetBehavior()
	{
	}

	public ViewOffsetBehavior(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Lets CoordinatorLayout lay out the child first. Any offset requested before the first layout
	 * is then applied on top of that position.
	 */
	@Override
	public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection)
	{
		// Now let the view be laid out by the CoordinatorLayout
		layoutChild(parent, child, layoutDirection);

		// The helper is created on the first layout and stays bound to that child.
		if (offsetHelper == null) {
			offsetHelper = new ViewOffsetHelper(child);
		}

		// Store the current values of the child view
		offsetHelper.onViewLayout();
		// Now offset it if required
		if (pendingTopOffset != 0) {
			offsetHelper.setTopAndBottomOffset(pendingTopOffset);
			// Pending offsets are one-shot; zero means nothing queued, so the helper's current
			// offset is kept.
			pendingTopOffset = 0;
		}
		if (pendingLeftOffset != 0) {
			offsetHelper.setLeftAndRightOffset(pendingLeftOffset);
			pendingLeftOffset = 0;
		}

		// Keep the child laid out as normal
		return true;
	}

	protected void layoutChild(CoordinatorLayout parent, V child, int layoutDirection)
	{
		parent.onLayoutChild(child, layoutDirection);
	}

}
