/*
 * View layout helpers that check text truncation, hide children that overflow a horizontal
 * LinearLayout, toggle a border by line count and set margins. The functions that read measured
 * sizes only give useful answers after a measure pass, and hideOverflowChips waits for one itself
 * when the layout is not final.
 */
package jp.co.weltalin.android.apps.navi.utility

import android.text.Layout
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.children
import jp.co.weltalin.android.apps.navi.ui.components.SimpleChip

object LayoutUtils {
    @JvmStatic
    fun isTextTruncated(textView: TextView?): Boolean {
        if (textView == null) return false
        // Compares the single-line text width with the measured width less padding. Only a wider
        // text returns true, and the result is only meaningful after measurement.
        return Layout.getDesiredWidth(textView.text, textView.paint).toInt() >
            textView.measuredWidth - textView.compoundPaddingLeft - textView.compoundPaddingRight
    }

    /**
     * チップ等の領域をオーバーし答えが見えなくなったものを見えなくする
     *
     * @param layout チップ等が配置されたLinearLayout
     */
    @JvmStatic
    fun hideOverflowChips(layout: LinearLayout) {
        // When the layout has not been laid out or still has a pending layout request, measured
        // widths may be stale, so the same pass runs from a one-shot layout-change listener
        // instead.
        if (!ViewCompat.isLaidOut(layout) || layout.isLayoutRequested) {
            // レイアウト最終化されていなかったらリスナー登録でやり直し
            layout.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {

                    // Removed first so the check runs only on the first layout after registration,
                    // not on every later one.
                    view.removeOnLayoutChangeListener(this)
                    val containerWidthWith = layout.measuredWidth

                    // set widthで余白領域より幅の広い部分を見えなくする
                    var usedWidth = 0 // [px]
                    val viewToHide: MutableList<View> = ArrayList()
                    for (view in layout.children) {
                        // The sum is never reset, so once it passes the container width, that
                        // child and every later one are hidden: widths 120, 120 and 120 in a 300px
                        // container give sums 120, 240 and 360, which hides only the third. A chip
                        // that fits but shows truncated text is hidden too, and its width still
                        // counts toward the sum.
                        usedWidth += view.measuredWidth
                        if (usedWidth > containerWidthWith) {
                            viewToHide.add(view)
                        } else if (view is SimpleChip && view.isTextTruncated) {
                            // 中身のチップが「…」に置き換えられていたら仕切る意義がない
                            viewToHide.add(view)
                        }
                    }

                    // Visibility is changed only after every width has been summed.
                    for (view in viewToHide) {
                        view.visibility = View.GONE
                    }
                }
            })
        } else {
            val containerWidthWith = layout.measuredWidth

            // set widthで余白領域より幅の広い部分を見えなくする
            var usedWidth = 0 // [px]
            val viewToHide: MutableList<View> = ArrayList()
            for (view in layout.children) {
                // Same cumulative overflow and truncated-chip rules as the deferred pass above,
                // run at once because the layout is final.
                usedWidth += view.measuredWidth
                if (usedWidth > containerWidthWith) {
                    viewToHide.add(view)
                } else if (view is SimpleChip && view.isTextTruncated) {
                    // 中身のチップが「…」に置き換えられていたら仕切る意義がない
                    viewToHide.add(view)
                }
            }

            for (view in viewToHide) {
                view.visibility = View.GONE
            }
        }
    }

    /**
     * Shows border while textView's text fits on one line and hides it once the text wraps; checked
     * again after every layout of textView, so later text changes are followed.
     */
    @JvmStatic
    fun registerLineOverflowListener(textView: TextView, border: View) {
        textView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            border.visibility = if (textView.lineCount > 1) View.GONE else View.VISIBLE
        }
    }

    @JvmStatic
    fun setMarginsDp(view: View, startDp: Int, topDp: Int, endDp: Int, bottomDp: Int) {
        val context = view.context
        // The cast requires MarginLayoutParams and throws for any other params type; each dp value
        // is converted to pixels by UiUtils.dpToPx with the view's context.
        val params = view.layoutParams as ViewGroup.MarginLayoutParams
        params.setMargins(
            UiUtils.dpToPx(startDp.toFloat(), context),
            UiUtils.dpToPx(topDp.toFloat(), context),
            UiUtils.dpToPx(endDp.toFloat(), context),
            UiUtils.dpToPx(bottomDp.toFloat(), context)
        )
        // Assigning the params back makes the view request a new layout with the new margins.
        view.layoutParams = params
    }

    @JvmStatic
    fun setTopMargin(view: View?, top: Int) {
        // A null view is ignored; top is taken as pixels, unlike in setMarginsDp.
        val v = view ?: return
        val params = v.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = top
        v.layoutParams = params
    }
}
