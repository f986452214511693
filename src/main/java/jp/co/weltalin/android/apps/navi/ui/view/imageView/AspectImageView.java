/*
 * Sizes an image view so that its height follows from its width and a ratio, ignoring the
 * drawable. The ratio comes from layout attributes in the constructor, from setDesiredAspect, or
 * from SavedState when instance state is restored. onMeasure applies the ratio only when it is
 * positive and otherwise falls back to the normal ImageView measuring.
 */
package jp.co.weltalin.android.apps.navi.ui.view.imageView;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import jp.co.weltalin.android.apps.navi.R;

/**
 * 指定された縦横比でViewのサイズを決定する。
 * ImageViewの縦横比を固定することが可能となる。
 * drawableの縦横比やスケーリングTypeの影響は受けない。
 * <p/>
 * 縦横比を直接指定するか、横と縦の比率から縦横比を計算する。
 */
public class AspectImageView extends BaseImageView {
    /**
     * Holds width divided by height; 0 means unset, and any non-positive value turns aspect sizing
     * off.
     */
    private float aspectRatio = 0f;

    public AspectImageView(Context _context) {
        this(_context, null);
    }

    public AspectImageView(Context _context, AttributeSet _attrs) {
        this(_context, _attrs, 0);
    }

    public AspectImageView(final Context _context, final AttributeSet _attributeSet, final int _defStyleAttr) {
        super(_context, _attributeSet, _defStyleAttr);
        // In the layout editor no attributes are read, so the ratio stays 0 and the view measures
        // normally.
        if (this.isInEditMode()) {
            return;
        }

        final TypedArray typedArray = _context.obtainStyledAttributes(_attributeSet, R.styleable.AspectImageView, _defStyleAttr, 0);
        try {
            // 縦横比の取得
            this.aspectRatio = typedArray.getFloat(0, 0f);
            if (this.aspectRatio == 0f) {
                // 縦横の比率からの取得
                final int widthRatio = typedArray.getInt(2, 0);
                final int heightRatio = typedArray.getInt(1, 0);
                // A negative value throws from the constructor, so inflating a layout with it
                // fails.
                if (widthRatio < 0 || heightRatio < 0) {
                    throw new IllegalArgumentException("Aspect ratio must not be negative value.");
                }
                // If either part is 0 the ratio stays 0; for example, 16 and 9 give 16f / 9f ≈
                // 1.778.
                if ((widthRatio > 0 && heightRatio > 0)) {
                    this.aspectRatio = (float) widthRatio / (float) heightRatio;
                }
            }

        } finally {
            // Recycled in finally so the array is returned even when the negative-value exception
            // is thrown.
            typedArray.recycle();
        }
    }

    @Override
    protected void onMeasure(final int _widthMeasureSpec, final int _heightMeasureSpec) {
        // A width spec of 0 is UNSPECIFIED with size 0, which gives no width to derive from; the
        // negated comparison also treats NaN as unset.
        if (!(this.aspectRatio > 0f) || _widthMeasureSpec == 0) {
            super.onMeasure(_widthMeasureSpec, _heightMeasureSpec);
            return;
        }

        // The width mode and the whole height spec are ignored: width 1080 with ratio 1.778 gives
        // 1080 / 1.778 ≈ 607.4, truncated to height 607.
        final int w = View.MeasureSpec.getSize(_widthMeasureSpec);
        final int h = (int) (w / this.aspectRatio);
        this.setMeasuredDimension(w, h);
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable _state) {
        if (!(_state instanceof SavedState)) {
            super.onRestoreInstanceState(_state);
            return;
        }

        SavedState savedState = (SavedState) _state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // Re-applies the saved ratio and requests a new layout, so a ratio set at runtime survives
        // recreation.
        this.setDesiredAspect(savedState.aspectRatio);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState parcelableState = new SavedState(superState);
        parcelableState.aspectRatio = this.aspectRatio;
        return parcelableState;
    }

    /**
     * 自身の縦横比を指定する。
     * @param _ratio 設定する縦横比
     */
    public void setDesiredAspect(final float _ratio) {
        // The value is not checked; 0 or a negative ratio switches onMeasure back to default
        // measuring.
        this.aspectRatio = _ratio;
        this.invalidate();
        this.requestLayout();
    }

    /**
     * Parcels the superclass state first and the ratio after it, and the Parcel constructor reads
     * them back in the same order.
     */
    public static class SavedState extends BaseSavedState {

        float aspectRatio;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in) {
            super(in);
            this.aspectRatio = in.readFloat();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeFloat(this.aspectRatio);
        }

        /**
         * Parcelable requires this CREATOR to rebuild SavedState from a Parcel when state is
         * restored.
         */
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }
}
