/*
 * Callback receiving a clicked item's view, position and data item.
 */
package unnamed;

import android.view.View;

public interface OnItemClickListener<T>
{
	void onItemClick(View itemView, int position, T item);
}
