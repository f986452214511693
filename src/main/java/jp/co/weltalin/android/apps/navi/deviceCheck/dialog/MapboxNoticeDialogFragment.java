/*
 * Shows a notice dialog that the user cannot cancel, with an accept button and a cancel button.
 * Accept stores true in a setting from the app's DomainRegistry and closes the dialog. Cancel
 * closes it after switching provideDialogFlg to MBX_PROVIDE_DIALOG_OPEN, and onDismiss passes that
 * flag to the target fragment as the result code. onCreateView builds the card, links the privacy
 * text, renders HTML text that contains inline images and applies the landscape layout when
 * needed; onConfigurationChanged switches the layout when the screen rotates.
 */
package jp.co.weltalin.android.apps.navi.deviceCheck.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import app.domain.DomainRegistry;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.mapbox.dialog.MapBoxProvideLocationInfoDialogFragment;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleButton;
import jp.co.weltalin.android.apps.navi.utility.ScreenUtils;
import jp.co.weltalin.android.apps.navi.utility.UiUtils;

public class MapboxNoticeDialogFragment extends DialogFragment {

    public static final String FRAGMENT_TAG = "mapbox_notice_dialog_fragment";

    private ImageView mImage;
    private RelativeLayout mFrame;
    private TextView mTitle;
    private int mResultCode;
    /**
     * This value is delivered as the result code in onDismiss. It starts as
     * MBX_PROVIDE_DIALOG_NOT_OPEN and only the cancel button changes it.
     */
    private int provideDialogFlg;

    {
        // The instance initializer runs on every construction, including re-creation by the
        // fragment manager, so a restored fragment starts at NOT_OPEN again.
        provideDialogFlg = MapBoxProvideLocationInfoDialogFragment.MBX_PROVIDE_DIALOG_NOT_OPEN;
    }

    /**
     * Hides the image and moves the title to its landscape margin. The frame normally uses the
     * landscape height, but when the screen height is at or below the max dimension, the frame
     * takes the screen height minus two page spacings. For example, a 700 px screen with 16 px
     * spacing gives 700 − 32 = 668 px.
     */
    private void changeLandscapeLayout() {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity == null) {
            return;
        }

        if (mImage != null) {
            mImage.setVisibility(View.GONE);
        }

        if (mTitle != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTitle.getLayoutParams();
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.top_geo_title_margin_landscape);
            mTitle.setLayoutParams(params);
        }

        if (mFrame != null) {
            int frameHeight = getResources().getDimensionPixelSize(R.dimen.geo_frame_height_landscape);
            int screenHeight = ScreenUtils.getScreenHeight(mainActivity.getApplicationContext());
            if (screenHeight <= getResources().getDimensionPixelSize(R.dimen.geo_frame_height_max_lib_landscape)) {
                frameHeight = screenHeight - (getResources().getDimensionPixelSize(R.dimen.gen_page_spacing_original) * 2);
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mFrame.getLayoutParams();
            params.height = frameHeight;
            mFrame.setLayoutParams(params);
        }
    }

    /**
     * In portrait the title's top margin is 0, the reverse of the landscape path. The frame
     * returns to its original height, with no cap from the screen size.
     */
    private void changePortraitLayout() {
        if (mImage != null) {
            mImage.setVisibility(View.VISIBLE);
        }

        if (mTitle != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTitle.getLayoutParams();
            params.topMargin = 0;
            mTitle.setLayoutParams(params);
        }

        if (mFrame != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mFrame.getLayoutParams();
            params.height = getResources().getDimensionPixelSize(R.dimen.geo_frame_height_original);
            mFrame.setLayoutParams(params);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The same orientation test is written inline here instead of in a shared helper.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            changeLandscapeLayout();
        } else {
            changePortraitLayout();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) {
            return null;
        }
        Dialog dialog = new Dialog(activity);
        if (dialog.getWindow() == null) {
            return null;
        }
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setCancelable(false);

        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.dialog_fragment_mapbox_rebooted, container, false);
        mFrame = view.findViewById(R.id.frame);
        if (mFrame != null) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.gen_corner_radius_btn));
            gradientDrawable.setColor(getResources().getColor(R.color.gen_surface_1));
            mFrame.setBackground(gradientDrawable);
        }
        mImage = view.findViewById(R.id.image);
        mTitle = view.findViewById(R.id.title);

        // Only landscape is applied at creation; portrait relies on the sizes in the inflated
        // layout.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            changeLandscapeLayout();
        }

        final String pp = getString(R.string.pp_title_en);
        TextView ppTextView = view.findViewById(R.id.pp_text);
        if (ppTextView != null) {
            // The view's own text is used as the regex, so the whole text becomes one link whose
            // target is the pp_title_en string. Metacharacters in that text would be treated as
            // regex syntax.
            String pattern = ppTextView.getText().toString();
            Pattern p = Pattern.compile(pattern);
            Linkify.TransformFilter transformFilter = new Linkify.TransformFilter() {
                @Override
                public String transformUrl(Matcher matcher, String s) {
                    return pp;
                }
            };
            Linkify.addLinks(ppTextView, p, pp, null, transformFilter);

            UiUtils.removeUnderlineLinks(ppTextView);
        }

        Html.ImageGetter imageGetter = new Html.ImageGetter() {
            // Every img tag in the HTML gets this same drawable, whatever its source. Alpha 0xAD
            // is 173 of 255. The bounds are set to the drawable's intrinsic size because an image
            // span draws nothing without bounds.
            public Drawable getDrawable(String source) {
                Drawable d = getResources().getDrawable(R.drawable.bul_data_small);
                d.setAlpha(0xAD);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                return d;
            }
        };
        // No tag handler is passed, so unknown tags get Html's default handling.
        Spanned spanned = Html.fromHtml(this.getResources().getString(R.string.communication_to_be_used), imageGetter, null);
        // Found by raw numeric id and used without a null check.
        TextView textView = view.findViewById(2131297306);
        textView.setText(spanned);

        SimpleButton button = view.findViewById(R.id.btnAccept);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 設定値を true で保存してから閉じる。
                    final DomainRegistry registry = DomainRegistry.getInstance();
                    // provideDialogFlg stays NOT_OPEN here, so onDismiss reports NOT_OPEN after
                    // acceptance.
                    registry.getAppComponent().getSettingRepository().getMapboxNoticeSetting().set(Boolean.TRUE);
                    MapboxNoticeDialogFragment.this.dismiss();
                }
            });

            // Sets the elevation of the button's inner "layout" view to 0, which removes its
            // elevation shadow.
            View v = button.findViewById(R.id.layout);
            if (v != null) {
                v.setElevation(0);
            }
        }

        SimpleButton cancel_button = view.findViewById(R.id.btnCancel);
        if (cancel_button != null) {
            cancel_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag must be set before dismiss() because onDismiss reads it to build
                    // the result.
                    MapboxNoticeDialogFragment.this.provideDialogFlg = MapBoxProvideLocationInfoDialogFragment.MBX_PROVIDE_DIALOG_OPEN;
                    MapboxNoticeDialogFragment.this.dismiss();
                }
            });

            View v = cancel_button.findViewById(R.id.layout);
            if (v != null) {
                v.setElevation(0);
            }
        }

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (getTargetFragment() != null) {
            // The result code is one of the MapBoxProvideLocationInfoDialogFragment constants, not
            // an Activity result constant, so the target has to compare against those.
            getTargetFragment().onActivityResult(getTargetRequestCode(), this.provideDialogFlg, null);
        }
        super.onDismiss(dialog);
    }
}
