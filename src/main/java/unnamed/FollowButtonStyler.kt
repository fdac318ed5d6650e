/*
 * Maps an integer follow state onto a button's selected flag and label text.
 */
package unnamed

import android.widget.TextView

import com.talvetra.molive.kuso.R

/**
 * 关注按钮状态绘制器
 * 根据关注状态设置按钮的选中状态和文字
 */
object FollowButtonStyler {

    fun applyFollowState(view: TextView, followState: Int?) {
        // States 0 and 2 render identically. Null or any other value returns without touching the
        // view, so a reused view keeps its previous label and selection.
        when (followState) {
            0 -> {
                view.isSelected = true
                view.text = view.context.getString(R.string.my_info_follow)
            }
            1 -> {
                view.isSelected = false
                view.text = view.context.getString(R.string.my_info_unfollow)
            }
            2 -> {
                view.isSelected = true
                view.text = view.context.getString(R.string.my_info_follow)
            }
            3 -> {
                view.isSelected = false
                view.text = view.context.getString(R.string.my_info_each_follow)
            }
        }
    }
}
