/*
 * Compass button that rotates its image against the map azimuth and toggles the azimuth mode on
 * click. While attached it is registered as click listener, global layout listener and map view
 * listener. Both layout passes and map rotation callbacks run updateRotation, which rebuilds an
 * image matrix around the view centre. Clicks log a screen-specific label through ActionLogger
 * before toggling, and the remaining gesture callbacks are left empty.
 */
package jp.co.weltalin.android.apps.navi.ui.view.imageButton;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import beacon2.ActionLogger;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.NaviFragments;
import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.map.MapGestureListener;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;
import jp.co.weltalin.android.apps.navi.utility.AngleUtil;

/**
 * コンパスボタン
 */
public class CompassImageButton extends AnimatedImageButton implements
        MapGestureListener,
        View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener {

    public CompassImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public CompassImageButton(Context context) {
        super(context);
    }

    /**
     * Maps the current screen to a logging label. Several navigation and map-reading types share a
     * label, and types not listed log nothing.
     */
    private void trackCompassClick(UIFragmentType type, ActionLogger logger) {
        if ( type == null || logger == null ) {
            return;
        }

        switch (type) {
        case LOCATION_SEARCH:
            logger.sendClickWithLabel("", "poi_summary", "compass_btn", "");
            break;
        case NAVI_CONFIRM_ROUTE:
            logger.sendClickWithLabel("", "route_info", "compass_btn", "");
            break;
        case NAVI_GENERAL_ROAD:
            logger.sendClickWithLabel("", "route_guide_maps", "compass_btn", "");
            break;
        case NAVI_READ_MAP:
            logger.sendClickWithLabel("", "route_guide_maps", "compass_btn", "");
            break;
        case NAVI_TOLL_ROAD:
            logger.sendClickWithLabel("", "route_guide_maps", "compass_btn", "");
            break;
        case NORMAL_DRIVE:
            logger.sendClickWithLabel("", "top", "compass_btn", "");
            break;
        case NORMAL_READ_MAP:
            logger.sendClickWithLabel("", "top", "compass_btn", "");
            break;
        case ROUTE_SELECT:
            logger.sendClickWithLabel("", "route_list", "compass_btn", "");
            break;
        default:
            break;
        }
    }

    /**
     * Needs a measured size and a MainActivity; until both exist it returns false and leaves the
     * image as it is. The azimuth is negated so the image turns opposite to the map; e.g. azimuth
     * 90 passes -90 to normalizeDegrees, with the pivot at the view centre.
     */
    private boolean updateRotation() {
        if ( getWidth() <= 0 || getHeight() <= 0 || getMainActivity() == null ) {
            return false;
        }
        // The image matrix only takes effect with the MATRIX scale type.
        setScaleType(ImageView.ScaleType.MATRIX);
        Matrix transform = new Matrix();
        transform.setRotate(
                AngleUtil.normalizeDegrees(-MapFacade.getAzimuth()), getWidth()
                        / 2.0f, getHeight() / 2.0f);
        setImageMatrix(transform);

        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        disableAnimation();
        setOnClickListener(this);
        // Layout callbacks let the first rotation apply once the view has a size, since
        // updateRotation refuses zero dimensions.
        getViewTreeObserver().addOnGlobalLayoutListener(this);

        MapFacade.addMapViewListener(this);

        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View v) {
        MainActivity mainActivity = getMainActivity();
        if ( mainActivity != null ) {
            // アクションログ
            UIFragmentType type = mainActivity.getCurrentFragmentType();
            ActionLogger logger = mainActivity.getActionLogger();
            trackCompassClick(type, logger);
            // 地点探しで割り込み
            if ( type == UIFragmentType.LOCATION_SEARCH ) {
                // On the location search screen, an azimuth of exactly 0 ends the click after
                // logging, without toggling or closing the bottom sheet.
                float azimuth = MapFacade.getAzimuth();
                if ( azimuth == 0.0f ) {
                    return;
                }
            }
            // 方位モード、ヘディングアップの切り替え
            MapFacade.toggleAzimuthMode();
        }
        // Runs even when there is no MainActivity.
        NaviFragments.setBottomSheetState(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        setOnClickListener(null);
        // Removes the same three registrations made on attach.
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
        MapFacade.removeMapViewListener(this);

        super.onDetachedFromWindow();

    }

    @Override
    public void onGlobalLayout() {
        updateRotation();
    }

    @Override
    public void onRotate(double degree) {
        updateRotation();
    }

    @Override
    public void onSingleTap(LatLng latLng) {
    }

    @Override
    public void onLongPress(LatLng latLng) {
    }

    @Override
    public void onZoomChange(double delta) {
    }

    @Override
    public void onTouch() {
    }

    @Override
    public void onTilted(double angle) {
    }

    @Override
    public void onTouchMove(LatLng latLng, double avgX, double avgY, double avgZ) {
    }
}
