package unnamed;

import static android.widget.AbsListView.OnScrollListener.SCROLL_STATE_FLING;
import static android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

import android.view.View;

import com.talvetra.molive.kuso.common.listvisibility.CalculateMostVisibleItemType;
import com.talvetra.molive.kuso.common.listvisibility.ScrollDirectionDetector;

import java.util.List;

/**
 * Tracks the scroll events and detects the most visible view within a list. When a item is about to leave the
 * activated state or a new item has been calculated, then a callback will be invoked accordingly.
 */
public class MostVisibleItemTracker implements ScrollDirectionDetector.OnScrollDirectionListener
{
	/**
	 * Callback for clients to be notified when the most visible item changes and when it's about to be removed so it can be deactivated.
	 * The callbacks aren't invoked in {@link #reset()}.
	 */
	public interface Callback2
	{
		/**
		 * Calculates the visibility percent of the item in the parameter.
		 *
		 * @return The visibility percentage
		 */
		int calculateVisibilityPercent(View view);

		/**
		 * Activates the new most visible item.
		 *
		 * @param activeView     The view to activate.
		 * @param activePosition The view's position on the list.
		 */
		void activateNewItem(View activeView, int activePosition);

		/**
		 * Deactivates the current Item.
		 *
		 * @param view     The current active view.
		 * @param position The current active view's position on the list.
		 */
		void deactivateCurrentItem(View view, int position);
	}

	private final Callback2 callback;
	private final List items;

	private CalculateMostVisibleItemType visibleItemType = CalculateMostVisibleItemType.TOP_BOTTOM;

	private ActiveItem activeItem = new ActiveItem();
	private final ScrollDirectionDetector directionDetector = new ScrollDirectionDetector(this);

	private ScrollDirectionDetector.ScrollDirection scrollDirection = ScrollDirectionDetector.ScrollDirection.DOWN;
	private int scrollState = SCROLL_STATE_IDLE;

	public MostVisibleItemTracker(Callback2 callback, List items, CalculateMostVisibleItemType visibleItemType)
	{
		this.callback = callback;
		this.items = items;
		this.visibleItemType = visibleItemType;
	}

	@Override
	public void onScrollDirectionChanged(ScrollDirectionDetector.ScrollDirection scrollDirection)
	{
		this.scrollDirection = scrollDirection;
	}

	/**
	 * The most visible item is recalculated only once scrolling stops and the list is non-empty.
	 */
	public void onScrollStateChanged(ListItemProvider listItemProvider, int newState)
	{
		scrollState = newState;

		int first = listItemProvider.getFirstVisiblePosition();
		int last = listItemProvider.getLastVisiblePosition();

		if (scrollState == SCROLL_STATE_IDLE && !items.isEmpty()) {
			findMostVisibleItem(listItemProvider, first, last);
		}
	}

	public void onVisibleItemsChanged(ListItemProvider listItemProvider)
	{
		directionDetector.updateScrollDirection(listItemProvider);

		// During a fling the tracker only drops an item that has left the screen. A new item is
		// chosen only at idle.
		switch (scrollState) {
			case SCROLL_STATE_FLING:
				// deactivate if hidden, do nothing if does not have anything
				// to deactivate (check is done inside)
				deactivateIfHidden(listItemProvider);
			default:
		}
	}

	private void findMostVisibleItem(ListItemProvider listItemProvider,
			int firstPosition, int lastPosition)
	{

		// The scan start depends on the type and, for the two combined types, on the last scroll
		// direction. The default DOWN makes TOP_BOTTOM scan from the top.
		if (visibleItemType == CalculateMostVisibleItemType.TOP) {
			scanFromTop(listItemProvider, firstPosition, lastPosition);
		} else if (visibleItemType == CalculateMostVisibleItemType.BOTTOM) {
			scanFromBottom(listItemProvider, firstPosition, lastPosition);
		} else if (visibleItemType == CalculateMostVisibleItemType.TOP_TOP) {
			switch (scrollDirection) {
				case UP:
					scanFromTop(listItemProvider, firstPosition, lastPosition);
					break;
				case DOWN:
					scanFromBottom(listItemProvider, firstPosition, lastPosition);
				default:
			}
		} else if (visibleItemType == CalculateMostVisibleItemType.TOP_BOTTOM) {
			switch (scrollDirection) {
				case UP:
					scanFromBottom(listItemProvider, firstPosition, lastPosition);
					break;
				case DOWN:
					scanFromTop(listItemProvider, firstPosition, lastPosition);
				default:
			}
		}
	}

	private void scanFromTop(ListItemProvider listItemProvider, int firstPosition, int lastPosition)
	{
		int candidateMostVisible = 0;
		ActiveItem candidateActiveItem;

		// Assumes child 0 is the item at firstPosition, so each following child index maps to
		// firstPosition plus that index.
		ActiveItem topActiveItem = new ActiveItem().update(firstPosition, listItemProvider.getChildAt(0));
		candidateMostVisible = topActiveItem.getVisibilityPercent(callback);
		candidateActiveItem = new ActiveItem().update(topActiveItem.getPosition(), topActiveItem.getView());

		int childPosition = 1;
		for (int newestPosition = firstPosition + 1; childPosition < listItemProvider.getChildCount(); newestPosition++) {
			View view = listItemProvider.getChildAt(childPosition);
			int percentage = callback.calculateVisibilityPercent(view);

			// A strict comparison means ties keep the item nearer the top. Example: 60, 60, 40
			// selects firstPosition.
			if (percentage > candidateMostVisible) {
				candidateMostVisible = percentage;
				candidateActiveItem.update(newestPosition, view);
			}
			childPosition++;
		}

		// If no child is visible at all, the current item is deactivated.
		if (candidateMostVisible > 0) {
			switchActiveItem(candidateActiveItem);
		} else {
			deactivateCurrent();
		}
	}

	private void scanFromBottom(ListItemProvider listItemProvider, int firstPosition, int lastPosition)
	{
		int candidateMostVisible = 0;
		ActiveItem candidateActiveItem;

		// This mirrors scanFromTop from the last child, so ties keep the item nearer the bottom.
		ActiveItem bottomActiveItem = new ActiveItem().update(lastPosition, listItemProvider.getChildAt(listItemProvider.getChildCount() - 1));
		candidateMostVisible = bottomActiveItem.getVisibilityPercent(callback);
		candidateActiveItem = new ActiveItem().update(bottomActiveItem.getPosition(), bottomActiveItem.getView());

		int itemPosition = lastPosition - 1;
		for (int childPosition = listItemProvider.getChildCount() - 2; childPosition >= 0; itemPosition--) {
			View view = listItemProvider.getChildAt(childPosition);
			int percentage = callback.calculateVisibilityPercent(view);
			if (percentage > candidateMostVisible) {
				candidateMostVisible = percentage;
				candidateActiveItem.update(itemPosition, view);
			}
			childPosition--;
		}

		if (candidateMostVisible > 0) {
			switchActiveItem(candidateActiveItem);
		} else {
			deactivateCurrent();
		}
	}

	/**
	 * Deactivates the current active item if it is hidden, meaning its visibility percentage equals to 0. It's useful when fling is performed and the current
	 * item scrolled out of sight.
	 */
	private void deactivateIfHidden(ListItemProvider listItemProvider)
	{
		// Only an active item is checked; an item at 0 percent or below is treated as hidden.
		if (activeItem.isActive()) {
			int visibilityPercent = activeItem.getVisibilityPercent(callback);

			if (visibilityPercent <= 0) {
				deactivateCurrent();
			}
		}
	}

	private void switchActiveItem(ActiveItem newItemToActivate)
	{
		// Re-selecting the same view at the same position is a no-op, so no deactivate or activate
		// callbacks fire.
		if ((newItemToActivate.getView() == activeItem.getView())
				&& (newItemToActivate.getPosition() == activeItem.getPosition())) {
			return;
		}

		deactivateCurrent();
		activateItem(newItemToActivate);
	}

	private void activateItem(ActiveItem activeItem)
	{
		// Copies into the tracker's own holder so the scan's candidate object is not shared.
		this.activeItem.update(activeItem.getPosition(), activeItem.getView());
		callback.activateNewItem(this.activeItem.getView(), this.activeItem.getPosition());
	}

	public void deactivateCurrent()
	{
		// The callback fires only for an active item, so repeated calls are harmless.
		if (activeItem.isActive()) {
			callback.deactivateCurrentItem(activeItem.getView(), activeItem.getPosition());
			activeItem.clear();
		}
	}

	public void reset()
	{
		// Clears without invoking deactivateCurrentItem.
		activeItem.clear();
	}

	static class ActiveItem
	{
		/**
		 * A null position means no active item.
		 */
		private Integer position;
		private View view;

		private ActiveItem()
		{
		}

		public int getPosition()
		{
			// Returns 0 when cleared, so check isActive() before trusting the position.
			return this.position == null ? 0 : this.position;
		}

		public View getView()
		{
			return view;
		}

		public ActiveItem update(int position, View view)
		{
			this.position = position;
			this.view = view;
			return this;
		}

		public void clear()
		{
			this.position = null;
			this.view = null;
		}

		public boolean isActive()
		{
			return this.position != null && this.view != null;
		}

		public int getVisibilityPercent(Callback2 callback)
		{
			return callback.calculateVisibilityPercent(view);
		}
	}

}
