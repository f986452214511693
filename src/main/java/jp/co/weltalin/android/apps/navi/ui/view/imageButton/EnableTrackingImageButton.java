/*
 * Leaves a map-reading screen on click. From normal map reading it switches to normal drive, and
 * from navigation map reading it returns to the previous screen, logging the click first in both
 * cases; other screens ignore the click.
 */
package jp.co.weltalin.android.apps.navi.ui.view.imageButton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;

/**
 * 追尾開始ボタン
 */
public class EnableTrackingImageButton extends
        AnimatedImageButton implements View.OnClickListener {

    public EnableTrackingImageButton(Context context, AttributeSet attr) {
        super(context, attr);
        // Unlike the other buttons, the click listener is set once in the constructor rather than
        // on attach, and not in the layout editor.
        disableAnimation();

        if ( !isInEditMode() ) {
            setOnClickListener(this);
        }
    }

    public EnableTrackingImageButton(Context context) {
        super(context);
        disableAnimation();

        if ( !isInEditMode() ) {
            setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if ( getMainActivity() == null
                || getMainActivity().getCurrentFragmentType() == null ) {
            return;
        }

        switch (getMainActivity().getCurrentFragmentType()) {
        case NORMAL_READ_MAP:
            // Logging is skipped when there is no logger, but the screen switch still happens.
            if ( getMainActivity().getActionLogger() != null ) {
                getMainActivity().getActionLogger().sendClickWithLabel("", "top",
                        "mapstat_btn", "2");
            }
            getMainActivity().switchFragment(UIFragmentManager.UIFragmentType.NORMAL_DRIVE);
            break;
        case NAVI_READ_MAP:
            if ( getMainActivity().getActionLogger() != null ) {
                getMainActivity().getActionLogger().sendClickWithLabel("", "route_guide_maps",
                        "route_guid_return_btn", "");
            }
            // 遷移元UIへ
            getMainActivity().switchFragment(getMainActivity().getPreviousFragmentType());
            break;
        default:
            break;
        }
    }
}
