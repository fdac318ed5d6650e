/*
 * Gives visibility tracking uniform access to attached child views and visible positions.
 */
package unnamed;

import android.view.View;

public interface ListItemProvider
{

	View getChildAt(int childPos);

	int getChildCount();

	int getLastVisiblePosition();

	int getFirstVisiblePosition();
}
