/*
 * Adapts a RecyclerView with a LinearLayoutManager to ListItemProvider for visibility tracking.
 */
package unnamed;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerViewItemProvider implements ListItemProvider
{

	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;

	public RecyclerViewItemProvider(RecyclerView recyclerView, LinearLayoutManager layoutManager)
	{
		this.recyclerView = recyclerView;
		this.layoutManager = layoutManager;
	}

	@Override
	public View getChildAt(int childPos)
	{
		// childPos indexes currently attached children, not adapter positions.
		return layoutManager.getChildAt(childPos);
	}

	@Override
	public int getChildCount()
	{
		return recyclerView.getChildCount();
	}

	@Override
	public int getLastVisiblePosition()
	{
		// Adapter position from LinearLayoutManager; RecyclerView.NO_POSITION when nothing is
		// visible.
		return layoutManager.findLastVisibleItemPosition();
	}

	@Override
	public int getFirstVisiblePosition()
	{
		// Pairs with child index 0 in scans that walk from the top.
		return layoutManager.findFirstVisibleItemPosition();
	}

}
