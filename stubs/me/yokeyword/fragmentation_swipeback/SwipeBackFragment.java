// Stands in for Fragmentation's SwipeBackFragment (me.yokeyword:fragmentation-swipeback, not served); no swipe gesture is used.
package me.yokeyword.fragmentation_swipeback;

import me.yokeyword.fragmentation.SupportFragment;

public class SwipeBackFragment extends SupportFragment {
}
