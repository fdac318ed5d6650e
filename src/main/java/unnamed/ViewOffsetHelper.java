package unnamed;

import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * Utility helper for moving a {@link View} around using
 * {@link ViewCompat#offsetLeftAndRight(View, int)} and
 * {@link ViewCompat#offsetTopAndBottom(View, int)}.
 * <p>
 * Also the setting of absolute offsets has the ability to the maintain the relative positioning
 * from whatever the original layout position was.
 */
class ViewOffsetHelper
{

	private final View view;

	private int layoutTop;
	private int layoutLeft;
	private int offsetTop;
	private int offsetLeft;

	/**
	 * Offsets are absolute relative to the last recorded layout position, not cumulative deltas.
	 */
	public ViewOffsetHelper(View view)
	{
		this.view = view;
	}

	/**
	 * Must be called after each layout pass. A relayout moves the view back to its layout
	 * position, and this re-applies the stored offsets.
	 */
	public void onViewLayout()
	{
		// Now grab the intended top
		this.layoutTop = view.getTop();
		this.layoutLeft = view.getLeft();

		// And offset it as needed
		applyOffsets();
	}

	private void applyOffsets()
	{
		// Shifts by the difference from the current position. Example: layoutTop 100, top now 100,
		// offsetTop 20 moves by 20; if the top is already 120, it moves by 0.
		ViewCompat.offsetTopAndBottom(view, offsetTop - (view.getTop() - layoutTop));
		ViewCompat.offsetLeftAndRight(view, offsetLeft - (view.getLeft() - layoutLeft));
	}

	/**
	 * Set the top and bottom offset for this {@link ViewOffsetHelper}'s view.
	 *
	 * @return true if the offset has changed
	 */
	public boolean setTopAndBottomOffset(int offset)
	{
		// Returns false without moving the view when the offset is unchanged.
		if (offsetTop != offset) {
			offsetTop = offset;
			applyOffsets();
			return true;
		}
		return false;
	}

	/**
	 * Set the left and right offset for this {@link ViewOffsetHelper}'s view.
	 *
	 * @return true if the offset has changed
	 */
	public boolean setLeftAndRightOffset(int offset)
	{
		if (offsetLeft != offset) {
			offsetLeft = offset;
			applyOffsets();
			return true;
		}
		return false;
	}

}
