/*
 * Draws a small translucent Mapbox info icon that opens the activity's Mapbox info screen when
 * tapped; it is hidden if navigation is running when it attaches. Both constructors run setupIcon
 * with the same dimension for width and height, so the icon is square. The code-only constructor
 * also gives it wrap-content layout params. Setup does nothing unless the context is MainActivity.
 */
package jp.co.weltalin.android.apps.navi.ui.view.imageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.utility.UiUtils;

public class MapboxInfoImageView extends BaseImageView implements View.OnClickListener {
    public MapboxInfoImageView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        setupIcon(getResources().getDimensionPixelSize(R.dimen.mapbox_infobtn_size), getResources().getDimensionPixelSize(R.dimen.mapbox_infobtn_size));
    }

    public MapboxInfoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupIcon(getResources().getDimensionPixelSize(R.dimen.mapbox_infobtn_size), getResources().getDimensionPixelSize(R.dimen.mapbox_infobtn_size));
    }

    private void setupIcon(int width, int height) {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity == null) {
            return;
        }

        // 表示位置
        int defaultLeftPadding = getResources().getDimensionPixelSize(R.dimen.mapbox_infobtn_padding);
        int defaultTopPadding = getResources().getDimensionPixelSize(R.dimen.mapbox_infobtn_padding);
        int defaultRightPadding = getResources().getDimensionPixelSize(R.dimen.mapbox_infobtn_padding);
        int defaultBottomPadding = getResources().getDimensionPixelSize(R.dimen.mapbox_infobtn_padding);

        // A side with zero padding takes the default, so padding given in layout XML wins side by
        // side.
        int leftPadding = getPaddingLeft() > 0 ? getPaddingLeft() : defaultLeftPadding;
        int topPadding = getPaddingTop() > 0 ? getPaddingTop() : defaultTopPadding;
        int rightPadding = getPaddingRight() > 0 ? getPaddingRight() : defaultRightPadding;
        int bottomPadding = getPaddingBottom() > 0 ? getPaddingBottom() : defaultBottomPadding;

        setPadding(leftPadding, topPadding, rightPadding, bottomPadding);

        // アイコンの設定
        Bitmap bitmap = UiUtils.getDrawableBitmap(mainActivity, R.drawable.ic_mapbox_white);
        if (bitmap == null) {
            return;
        }
        // Scaled without filtering to the requested size. If the drawable cannot be loaded, the
        // view keeps its padding but gets no image, alpha or click listener.
        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        setImageBitmap(bitmap);
        setScaleType(ScaleType.FIT_XY);
        // An alpha below 1, such as one set in XML, is kept; a fully opaque view drops to 0.45.
        setAlpha(getAlpha() < 1.f ? getAlpha() : 0.45f);
        setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        MainActivity mainActivity = getMainActivity();
        if (mainActivity == null) {
            return;
        }

        // This only hides the view; nothing here makes it visible again when navigation is not
        // running.
        if (mainActivity.isNaviRunning()) {
            setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View view) {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity == null) {
            return;
        }

        mainActivity.showMapboxInfo();
    }
}
