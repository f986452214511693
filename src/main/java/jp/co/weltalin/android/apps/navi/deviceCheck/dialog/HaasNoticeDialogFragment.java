/*
 * Shows a notice dialog that the user cannot cancel. It lays out its card, scroll area, title,
 * image and button differently for landscape and portrait, and turns two phrases in the secondary
 * introduction into links. onCreateDialog builds a bare Dialog with no title and a transparent
 * window. onCreateView inflates the content, caches the views in fields, adds the links and
 * applies the layout for the current orientation. onConfigurationChanged reapplies that layout to
 * the same cached views. When the dialog is dismissed it reports RESULT_OK to the target fragment,
 * if one was set.
 */
package jp.co.weltalin.android.apps.navi.deviceCheck.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleButton;

public class HaasNoticeDialogFragment extends DialogFragment {

    public static final String FRAGMENT_TAG = "haas_notice_dialog_fragment";
    /**
     * These view fields are filled in onCreateView and stay null until then, or if the layout has
     * no such view. Every layout method checks each one for null before using it.
     */
    private ImageView mImage;
    private ScrollView mScrollView;
    private SimpleButton mButton;
    private TextView mTitle;
    private TextView mIntroductionSecondary;
    private View mDialog;

    /**
     * Reads the orientation from getResources() rather than from a passed-in Configuration. Any
     * value other than landscape, including undefined, gets the portrait layout.
     */
    private void changeHaasDialogConfiguration() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            changeToLandscapeLayout();
        } else {
            changeToPortraitLayout();
        }
    }

    /**
     * Returns without changing anything when no activity is attached. The casts below need the
     * title and secondary introduction to sit in a LinearLayout, and the scroll view and card to
     * sit in a ConstraintLayout; any other parent throws ClassCastException.
     */
    private void changeToLandscapeLayout() {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity == null) {
            return;
        }

        if (mImage != null) {
            mImage.setVisibility(View.GONE);
        }

        if (mTitle != null) {
            // The modified params are set back on the view so the new margin takes effect in the
            // next layout pass.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTitle.getLayoutParams();
            params.topMargin = 0;
            mTitle.setLayoutParams(params);
        }

        if (mIntroductionSecondary != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mIntroductionSecondary.getLayoutParams();
            params.topMargin = getResources().getDimensionPixelOffset(R.dimen.haas_notice_introduction_secondary_margin_top_landscape);
            mIntroductionSecondary.setLayoutParams(params);
        }

        if (mScrollView != null) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mScrollView.getLayoutParams();

            int scrollViewHeight = getResources().getDimensionPixelOffset(R.dimen.haas_notice_scroll_view_height_landscape);
            params.height = scrollViewHeight;
            mScrollView.setLayoutParams(params);
        }

        if (mButton != null) {
            // Only the height argument differs between the two orientations; the first argument is
            // 1 in both.
            mButton.setSize(1, getResources().getDimensionPixelSize(R.dimen.haas_button_height_landscape));
        }

        if (mDialog != null) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mDialog.getLayoutParams();
            params.height = getResources().getDimensionPixelOffset(R.dimen.haas_notice_dialog_height_landscape);
            params.width = getResources().getDimensionPixelOffset(R.dimen.haas_notice_dialog_width_landscape);
            mDialog.setLayoutParams(params);
        }
    }

    /**
     * Restores the image and every "original" dimension that the landscape path replaced. Unlike
     * the landscape path, it runs without checking for an attached activity.
     */
    private void changeToPortraitLayout() {
        if (mImage != null) {
            mImage.setVisibility(View.VISIBLE);
        }

        if (mTitle != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTitle.getLayoutParams();
            params.topMargin = getResources().getDimensionPixelOffset(R.dimen.haas_notice_title_text_margin_top);
            mTitle.setLayoutParams(params);
        }

        if (mIntroductionSecondary != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mIntroductionSecondary.getLayoutParams();
            params.topMargin = getResources().getDimensionPixelOffset(R.dimen.haas_notice_introduction_secondary_margin_top_original);
            mIntroductionSecondary.setLayoutParams(params);
        }

        if (mScrollView != null) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mScrollView.getLayoutParams();

            int scrollViewHeight = getResources().getDimensionPixelOffset(R.dimen.haas_notice_scroll_view_height_original);
            params.height = scrollViewHeight;
            mScrollView.setLayoutParams(params);
        }

        if (mButton != null) {
            mButton.setSize(1, getResources().getDimensionPixelSize(R.dimen.haas_button_height_original));
        }

        if (mDialog != null) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mDialog.getLayoutParams();
            params.height = getResources().getDimensionPixelOffset(R.dimen.haas_notice_dialog_height_original);
            params.width = getResources().getDimensionPixelOffset(R.dimen.haas_notice_dialog_width_original);
            mDialog.setLayoutParams(params);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // The super call comes first; the relayout then reads the updated orientation through
        // getResources() rather than from newConfig.
        super.onConfigurationChanged(newConfig);

        changeHaasDialogConfiguration();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) {
            return null;
        }
        // The Dialog is bound to the activity; if the fragment is detached, the method returns
        // null above instead.
        Dialog dialog = new Dialog(activity);
        if (dialog.getWindow() == null) {
            return null;
        }
        // requestFeature must run before any content is set on the window, which is why it comes
        // right after construction. The transparent background lets the rounded card drawn in
        // onCreateView show its corners.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Back presses and touches outside the dialog do not dismiss it, so the button is the only
        // way to close it.
        setCancelable(false);

        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity == null) {
            return null;
        }
        // attachToRoot is false because DialogFragment attaches the returned view itself.
        View view = inflater.inflate(R.layout.dialog_fragment_haas_notice, container, false);

        mDialog = view.findViewById(R.id.dialog);
        if (mDialog != null) {
            // The rounded, filled card background is built in code, so any background set on this
            // view in the layout is replaced.
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.gen_corner_radius_btn));
            gradientDrawable.setColor(getResources().getColor(R.color.gen_surface_1));
            mDialog.setBackground(gradientDrawable);
        }

        mScrollView = view.findViewById(R.id.body);
        // These two views are looked up by raw numeric id. If the layout has no view with that id,
        // the field stays null and the layout methods skip it.
        mImage = view.findViewById(2131297067);
        mTitle = view.findViewById(2131297070);

        mButton = view.findViewById(R.id.button);
        if (mButton != null) {
            mButton.setOnClickListener((v) -> {
                // dismiss() triggers onDismiss, which sends the result to the target fragment.
                dismiss();
            });
        }

        // Both URLs are final locals so the anonymous transform filters below can capture them.
        final String TERM_OF_SERVICE_HELP_URL = getString(R.string.data_collection_guide_url);
        final String PRIVACY_POLICY_URL = getString(R.string.yahoo_jp_privacy_policy);
        mIntroductionSecondary = view.findViewById(R.id.introductionSecondary);

        if (mIntroductionSecondary != null) {
            // The resource string is compiled as a regex, so any metacharacters in it are
            // interpreted. The filter ignores the matched text, so every match links to the same
            // help URL. The URL is also passed as the scheme; because the returned URL already
            // starts with it, Linkify prepends nothing.
            String pattern = getString(R.string.dcs_notice_body_guide_url);
            Pattern p = Pattern.compile(pattern);
            Linkify.TransformFilter transformFilter = new Linkify.TransformFilter() {
                @Override
                public String transformUrl(Matcher matcher, String s) {
                    return TERM_OF_SERVICE_HELP_URL;
                }
            };
            Linkify.addLinks(mIntroductionSecondary, p, TERM_OF_SERVICE_HELP_URL, null, transformFilter);

            // The second pass links a different phrase to the privacy policy URL. This
            // pattern-based addLinks adds spans without clearing earlier ones, so the first links
            // remain.
            pattern = getString(R.string.dcs_notice_body_privacy_policy_url);
            p = Pattern.compile(pattern);
            transformFilter = new Linkify.TransformFilter() {
                @Override
                public String transformUrl(Matcher matcher, String s) {
                    return PRIVACY_POLICY_URL;
                }
            };
            Linkify.addLinks(mIntroductionSecondary, p, PRIVACY_POLICY_URL, null, transformFilter);
        }

        // Both orientations are applied explicitly at creation, so a dialog opened in landscape
        // starts with the landscape dimensions.
        changeHaasDialogConfiguration();

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The result is always RESULT_OK with no data Intent. The request code is whatever the
        // caller set with setTargetFragment.
        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
        }
        super.onDismiss(dialog);
    }
}
