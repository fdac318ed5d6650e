/*
 * Long-click callback given the item's view, position and data item.
 */
package unnamed;

import android.view.View;

public interface OnItemLongClickListener<T>
{
	boolean onItemLongClick(View itemView, int position, T item);
}
