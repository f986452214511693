/*
 * Builds a three-button dialog on top of SimpleDialog. The Context constructor creates a
 * ThemedDialog from the three-button layout, stores its views in the shared fields and gives it a
 * rounded, surface-colored panel over a lightly dimmed, transparent window. One-shot layout
 * listeners add vertical margins to the title and scroll text when they wrap past one line.
 * DecorLayoutListener caps the dialog's height to the screen before calling setDialogHeight.
 * setDialogBase fills in the texts and wraps each click listener so the dialog is dismissed before
 * the caller's listener runs.
 */
package jp.co.weltalin.android.apps.navi.ui.components

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import jp.co.weltalin.android.apps.navi.R

/**
 * DialogFragmentクラス。３つのボタンを表示するバージョン
 */
class ThreeButtonsDialog : SimpleDialog {

    /**
     * Assigned only by the Context constructor; the no-argument constructor leaves it unset, so
     * the center-button methods depend on the Context constructor.
     */
    private lateinit var mCenterButton: ClickableLabel

    /**
     * Runs on each global layout of the dialog's decor view until both the window and the activity
     * are available, then acts once and unregisters itself.
     */
    class DecorLayoutListener(
        private val dialog: Dialog,
        private val owner: ThreeButtonsDialog
    ) : ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {
            val themedDialog = dialog

            if (themedDialog.window != null && owner.activity != null) {
                val window_decor = themedDialog.window!!.decorView
                val dm = owner.activity?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                // For example, with a 1920-pixel screen and a 2000-pixel decor, the decor height
                // becomes 1920 minus the base spacing dimension; a decor that already fits is left
                // unchanged.
                val screenHeight = dm.defaultDisplay.height

                if (screenHeight < window_decor.height) {
                    val windowDecor = window_decor.layoutParams
                    windowDecor.height = screenHeight - owner.activity!!.resources.getDimensionPixelSize(
                        R.dimen.sdk_base_space_base
                    )
                    window_decor.layoutParams = windowDecor

                }
                // setDialogHeight is called whether or not the height was capped.
                owner.setDialogHeight()
                // Removing the listener stops this from running again on later layouts, including
                // the layout triggered by the new layoutParams.
                window_decor.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        }
    }

    constructor() : super()

    constructor(context: Context) : super(context) {
        mContext = context
        // The theme is set on the passed context before ThemedDialog is built from it and before
        // the surface color attribute is resolved against it.
        mContext.setTheme(R.style.AppTheme)

        val dialog = ThemedDialog(mContext)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_3buttons)

        mTextView = dialog.findViewById(R.id.title)
        mTextScroll = dialog.findViewById(R.id.text_scroll)
        mCommentList = dialog.findViewById(R.id.lv_comment)
        mControlList = dialog.findViewById(R.id.lv_control)
        mMultiplyBody = dialog.findViewById(R.id.multiply_body)
        mLeftButton = dialog.findViewById(R.id.left_btn)
        mRightButton = dialog.findViewById(R.id.right_btn)
        mCenterButton = dialog.findViewById(R.id.center_button)
        mLayout = dialog.findViewById(R.id.dialog_layout)

        // This rounded rectangle is the visible panel; the window background is made transparent
        // below so that only these corners show.
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.cornerRadius = mLayout.resources.getDimensionPixelSize(R.dimen.sdk_base_corner_radius_md).toFloat()
        drawable.setColor(mLayout.resources.getColor(ThemeUtils.resolveThemeAttr(R.attr.colorSurface, mContext)))
        mLayout.background = drawable

        val attr: WindowManager.LayoutParams? = dialog.window?.attributes
        // 0.2 dims the content behind the dialog lightly, and the attributes are written back so
        // the change applies.
        attr?.dimAmount = 0.2f
        dialog.window?.attributes = attr
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mTextView.setTextLines(-1)
        mTextView.textViewTreeObserver.addOnGlobalLayoutListener(object:
            ViewTreeObserver.OnGlobalLayoutListener
        {
            // Acts only on the first layout, because it unregisters itself at the end; a one-line
            // title keeps its original height and margins.
            override fun onGlobalLayout() {
                // 2行以上だったら余白をつける
                if (1 < mTextView.lineCount) {
                    val param = mTextView.layoutParams
                    param.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    val marginParam = param as ViewGroup.MarginLayoutParams
                    marginParam.topMargin = mLayout.resources.getDimensionPixelSize(R.dimen.sdk_base_space_xs)
                    marginParam.bottomMargin = mLayout.resources.getDimensionPixelSize(R.dimen.sdk_base_space_xs)
                    mTextView.layoutParams = marginParam
                }
                mTextView.textViewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        mTextScroll.setTextLines(-1)
        mTextScroll.textViewTreeObserver.addOnGlobalLayoutListener(object:
            ViewTreeObserver.OnGlobalLayoutListener
        {
            // The scrolling body text follows the same one-shot rule as the title.
            override fun onGlobalLayout() {
                // 2行以上だったら余白をつける
                if (1 < mTextScroll.lineCount) {
                    val param = mTextScroll.layoutParams
                    param.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    val marginParam = param as ViewGroup.MarginLayoutParams
                    marginParam.topMargin = mLayout.resources.getDimensionPixelSize(R.dimen.sdk_base_space_xs)
                    marginParam.bottomMargin = mLayout.resources.getDimensionPixelSize(R.dimen.sdk_base_space_xs)
                    mTextScroll.layoutParams = marginParam
                }
                mTextScroll.textViewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        val window_decor = dialog.window?.decorView
        window_decor?.viewTreeObserver?.addOnGlobalLayoutListener(DecorLayoutListener(dialog, this))
        // The dialog is made non-cancelable, so closing it is left to the button handlers set in
        // setDialogBase.
        isCancelable = false
        mDialog = dialog
    }

    // ボタンエリアのセット
    fun setCenterButtonText(text: String?) {
        // Null or empty text removes the center button from the layout with GONE rather than
        // leaving a blank gap; any non-empty text shows it.
        if (text != null && 0 < text.length) {
            mCenterButton.visibility = View.VISIBLE
            mCenterButton.setText(text)
        } else {
            mCenterButton.visibility = View.GONE
        }
    }

    fun setDialogBase(pattern: Int,
                      title: String?,
                      leftText: String?,
                      centerText: String?,
                      rightText: String?,
                      leftListener: View.OnClickListener?,
                      centerListener: View.OnClickListener?,
                      rightListener: View.OnClickListener?)
    {
        setPattern(pattern)
        setTitleText(title)
        setLeftButtonText(leftText)
        setCenterButtonText(centerText)
        setRightButtonText(rightText)

        // Each wrapper dismisses mDialog first and then calls the given listener, so a null
        // listener still closes the dialog.
        setOnLeftClickListener(View.OnClickListener { view ->
            mDialog.dismiss()
            leftListener?.onClick(view)
        })

        setOnCenterClickListener(View.OnClickListener { view ->
            mDialog.dismiss()
            centerListener?.onClick(view)
        })

        setOnRightClickListener(View.OnClickListener { view ->
            mDialog.dismiss()
            rightListener?.onClick(view)
        })
    }

    /**
     * Sets the center button's listener directly, with no dismiss; setDialogBase passes it a
     * wrapper that dismisses first.
     */
    fun setOnCenterClickListener(listener: View.OnClickListener) {
        mCenterButton.setOnClickListener(listener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
