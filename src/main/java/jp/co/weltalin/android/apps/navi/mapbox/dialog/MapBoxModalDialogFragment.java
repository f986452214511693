package jp.co.weltalin.android.apps.navi.mapbox.dialog;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;

/**
 * Must be attached to a MainActivity: every callback casts getActivity() to it, and any other host
 * raises ClassCastException.
 */
public class MapBoxModalDialogFragment extends DialogFragment implements
        View.OnClickListener {
    public static final String TAG = MapBoxModalDialogFragment.class.getSimpleName();
    private static final String COPYRIGHT_URL = "https://www.mapbox.com/about/maps/";
    /**
     * Root of the inflated layout, set in onCreateView. It stays null when there was no activity
     * at that point, and both layout methods dereference it directly.
     */
    private View mInflate;

    /**
     * The fragment framework needs a public constructor with no arguments so it can re-create the
     * fragment after a restart.
     */
    public MapBoxModalDialogFragment() {
    }

    // ダイアログのレイアウトを変更する（縦）
    private void changePortraitLayout() {
        // ダイアログの大きさを変更する
        LinearLayout ll = (LinearLayout) mInflate.findViewById(R.id.mapbox_dialog_layout);
        // Each view is adjusted only if the id is found, so a layout without one of these ids
        // skips that step instead of failing.
        if (ll != null) {
            ViewGroup.LayoutParams params = ll.getLayoutParams();
            // Only the width is replaced; the panel keeps the height from the layout resource.
            params.width = getResources().getDimensionPixelSize(R.dimen.mapbox_dialog_width);
            ll.setLayoutParams(params);
        }

        // タイトル
        TextView tv = (TextView) mInflate.findViewById(com.mapbox.maps.R.id.title);
        if (tv != null) {
            ViewGroup.LayoutParams params = tv.getLayoutParams();
            params.height = getResources().getDimensionPixelSize(R.dimen.mapbox_dialog_title_height);
            tv.setLayoutParams(params);
            // Sets start padding only, relative to layout direction, so in right-to-left locales
            // the padding lands on the right.
            tv.setPaddingRelative(getResources().getDimensionPixelSize(R.dimen.mapbox_dialog_padding_left),
                    0, 0, 0);
        }

        // リンク
        tv = (TextView) mInflate.findViewById(R.id.link);
        if (tv != null) {
            ViewGroup.LayoutParams params = tv.getLayoutParams();
            params.height = getResources().getDimensionPixelSize(R.dimen.mapbox_dialog_title_height);
            tv.setLayoutParams(params);
            tv.setPaddingRelative(getResources().getDimensionPixelSize(R.dimen.mapbox_dialog_padding_left),
                    0, 0, 0);
        }

        // OKボタン
        tv = (TextView) mInflate.findViewById(R.id.buttonText1);
        // The title, link and OK text share one height and start padding, so the rows line up.
        if (tv != null) {
            ViewGroup.LayoutParams params = tv.getLayoutParams();
            params.height = getResources().getDimensionPixelSize(R.dimen.mapbox_dialog_title_height);
            tv.setLayoutParams(params);
            tv.setPaddingRelative(getResources().getDimensionPixelSize(R.dimen.mapbox_dialog_padding_left),
                    0, 0, 0);
        }

        // フッター
        RelativeLayout footerLayout = (RelativeLayout) mInflate.findViewById(R.id.footer);
        if (footerLayout != null) {
            ViewGroup.LayoutParams params = footerLayout.getLayoutParams();
            params.height = getResources().getDimensionPixelSize(R.dimen.mapbox_dialog_title_height);
            footerLayout.setLayoutParams(params);
            // All four sides of the footer get the same padding.
            footerLayout.setPadding(
                    getResources().getDimensionPixelSize(R.dimen.mapbox_dialog_footer_padding),
                    getResources().getDimensionPixelSize(R.dimen.mapbox_dialog_footer_padding),
                    getResources().getDimensionPixelSize(R.dimen.mapbox_dialog_footer_padding),
                    getResources().getDimensionPixelSize(R.dimen.mapbox_dialog_footer_padding));
        }
    }

    // ダイアログのレイアウトを変更する（横）
    private void changeLandscapeLayout() {
        // ダイアログの大きさを変更する
        LinearLayout ll = (LinearLayout) mInflate.findViewById(R.id.mapbox_dialog_layout);
        // Mirrors changePortraitLayout step for step, swapping each dimension for its _land
        // variant; when a view is added to one method, add it to the other.
        if (ll != null) {
            ViewGroup.LayoutParams params = ll.getLayoutParams();
            params.width = getResources().getDimensionPixelSize(R.dimen.mapbox_dialog_width_land);
            ll.setLayoutParams(params);
        }

        // タイトル
        TextView tv = (TextView) mInflate.findViewById(com.mapbox.maps.R.id.title);
        if (tv != null) {
            ViewGroup.LayoutParams params = tv.getLayoutParams();
            params.height = getResources().getDimensionPixelSize(R.dimen.mapbox_dialog_title_height_land);
            tv.setLayoutParams(params);
            tv.setPaddingRelative(getResources().getDimensionPixelSize(R.dimen.mapbox_dialog_padding_left_land),
                    0, 0, 0);
        }

        // リンク
        tv = (TextView) mInflate.findViewById(R.id.link);
        if (tv != null) {
            ViewGroup.LayoutParams params = tv.getLayoutParams();
            params.height = getResources().getDimensionPixelSize(R.dimen.mapbox_dialog_title_height_land);
            tv.setLayoutParams(params);
            tv.setPaddingRelative(getResources().getDimensionPixelSize(R.dimen.mapbox_dialog_padding_left_land),
                    0, 0, 0);
        }

        // OKボタン
        tv = (TextView) mInflate.findViewById(R.id.buttonText1);
        if (tv != null) {
            ViewGroup.LayoutParams params = tv.getLayoutParams();
            params.height = getResources().getDimensionPixelSize(R.dimen.mapbox_dialog_title_height_land);
            tv.setLayoutParams(params);
            tv.setPaddingRelative(getResources().getDimensionPixelSize(R.dimen.mapbox_dialog_padding_left_land),
                    0, 0, 0);
        }

        // フッター
        RelativeLayout footerLayout = (RelativeLayout) mInflate.findViewById(R.id.footer);
        if (footerLayout != null) {
            ViewGroup.LayoutParams params = footerLayout.getLayoutParams();
            params.height = getResources().getDimensionPixelSize(R.dimen.mapbox_dialog_title_height_land);
            footerLayout.setLayoutParams(params);
            footerLayout.setPadding(
                    getResources().getDimensionPixelSize(R.dimen.mapbox_dialog_footer_padding_land),
                    getResources().getDimensionPixelSize(R.dimen.mapbox_dialog_footer_padding_land),
                    getResources().getDimensionPixelSize(R.dimen.mapbox_dialog_footer_padding_land),
                    getResources().getDimensionPixelSize(R.dimen.mapbox_dialog_footer_padding_land));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MainActivity act = (MainActivity) getActivity();
        // getActivity() is null while the fragment is detached; no dialog is built in that case.
        if (act == null) {
            return null;
        }
        Dialog dialog = new Dialog(act);
        final Window window = dialog.getWindow();
        if (window == null) {
            return null;
        }
        // requestFeature must run before any content is set on the window, and DialogFragment sets
        // the view from onCreateView later.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // The transparent window lets the rounded panel drawn in onCreateView show its corners
        // without the default dialog frame behind them.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back press and outside touches do not close the dialog; only the three controls handled
        // in onClick dismiss it.
        setCancelable(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        MainActivity act = (MainActivity) getActivity();
        if (act == null) {
            return null;
        }

        // Inflated with attachToRoot false because DialogFragment attaches the returned view to
        // the dialog itself.
        mInflate = inflater.inflate(R.layout.mapbox_modal_dialog, container, false);

        // 縦・横判断
        boolean isLandscape = false;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        }

        // Only landscape is adjusted at creation. In portrait the sizes from the layout resource
        // stay until onConfigurationChanged calls changePortraitLayout.
        if (isLandscape == true) {
            changeLandscapeLayout();
        }

        LinearLayout ll = (LinearLayout) mInflate.findViewById(R.id.mapbox_dialog_layout);
        if (ll != null) {
            // The panel background is built in code as a white rounded rectangle, with its radius
            // and color read from resources.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.mapbox_dialog_corner_radius));
            drawable.setColor(getResources().getColor(R.color.mapbox_white));
            ll.setBackground(drawable);
        }

        // リンク
        TextView tv = (TextView) mInflate.findViewById(R.id.link);
        // All three controls share this fragment as their listener, and onClick branches on the
        // view id.
        if (tv != null) {
            tv.setOnClickListener(this);
        }

        // OKボタン
        tv = (TextView) mInflate.findViewById(R.id.buttonText1);
        if (tv != null) {
            tv.setOnClickListener(this);
        }

        // closeボタン
        tv = (TextView) mInflate.findViewById(R.id.closeButton);
        if (tv != null) {
            tv.setOnClickListener(this);
        }

        return mInflate;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 画面の向きに合わせてレイアウトを変更する
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Resizes the view that already exists instead of inflating it again. Any orientation
            // other than landscape, including undefined, goes to the portrait branch.
            changeLandscapeLayout();
        } else {
            changePortraitLayout();
        }
    }

    @Override
    public void onClick(View view) {
        MainActivity act = (MainActivity) getActivity();
        if (act == null) {
            return;
        }

        switch (view.getId()) {
            // OK
            case R.id.buttonText1:
                // Only OK calls initialized(); the close and link controls dismiss without it.
                act.initialized();
                dismiss();
                break;
            // リンク
            case R.id.link:
                // The URL is opened before dismiss, so leaving through the link also ends the
                // modal.
                act.openExternalUrl(COPYRIGHT_URL);
                dismiss();
                break;
            // close
            case R.id.closeButton:
                dismiss();
                break;
            // No other view can reach this branch, since onCreateView registers this listener on
            // three views only.
            default:
                break;
        }
    }
}
