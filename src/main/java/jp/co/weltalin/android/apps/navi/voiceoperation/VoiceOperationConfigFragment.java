/*
 * Settings screen with one switch for voice operation, backed by the VoiceOperationMode key in the
 * "VoiceOperation" preferences. Turning the switch on writes true directly only when both the
 * caution and agreement dialogs are marked hidden. Otherwise it starts the dialog chain at the
 * first step not marked hidden. The dialogs answer through onClick, which sets the switch and the
 * stored mode. A preference listener, registered in onViewCreated and removed in onDestroyView,
 * keeps the switch equal to the stored mode whichever code writes it.
 */
package jp.co.weltalin.android.apps.navi.voiceoperation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.ui.AbstractUIFragment;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleAppBar;
import jp.co.weltalin.android.apps.navi.utility.AppLogger;

public class VoiceOperationConfigFragment extends AbstractUIFragment implements VoiceOperationDialogCallback, SharedPreferences.OnSharedPreferenceChangeListener {
    
    private SharedPreferences mSharedPreferences;
    private Switch mVoiceOperationModeSwitch;
    
    @Override
    public void onBackPressed() {
        MainActivity activity = getMainActivity();
        if (activity == null) {
            return;
        }
        activity.popFragment();
    }
    
    /**
     * Answer from the caution or agreement dialog; the fields are null once the view is destroyed,
     * so a late answer is dropped.
     */
    @Override
    public void onClick(final boolean checked) {

        if (mVoiceOperationModeSwitch == null || mSharedPreferences == null) {
            return;
        }

        // After a decline this turns the switch back off, which also runs the switch listener's
        // off branch and stores false before the write below.
        mVoiceOperationModeSwitch.setChecked(checked);

        mSharedPreferences
            .edit()
            .putBoolean("VoiceOperationMode", checked)
            .apply();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(2131493268, container, false);
    }

    @Override
    public void onDestroyView() {
        // Unregistering stops preference changes from reaching a destroyed view, and nulling the
        // fields turns later onClick calls into no-ops.
        mSharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
        mSharedPreferences = null;
        mVoiceOperationModeSwitch = null;
        super.onDestroyView();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Runs for every key in the "VoiceOperation" file, including the dialogs' hide flags, so
        // only the mode key is acted on.
        if (TextUtils.equals(key, "VoiceOperationMode")) {
            boolean voiceOperationMode = sharedPreferences.getBoolean("VoiceOperationMode", false);
            if (mVoiceOperationModeSwitch != null) {
                //switchの表示を変更
                mVoiceOperationModeSwitch.setChecked(voiceOperationMode);
            }
            AppLogger.logError("VoiceOperationMode変更 = " + voiceOperationMode);
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final FragmentActivity activity = getActivity();
        final MainActivity mainActivity = getMainActivity();
        mSharedPreferences = activity.getSharedPreferences("VoiceOperation", Context.MODE_PRIVATE);
        mSharedPreferences.registerOnSharedPreferenceChangeListener(this);
        final boolean voiceOperationMode = mSharedPreferences.getBoolean("VoiceOperationMode", false);

        mVoiceOperationModeSwitch = view.findViewById(R.id.voice_operation_switch);
        // Set before the listener is attached, so showing the stored mode does not start any
        // dialog.
        mVoiceOperationModeSwitch.setChecked(voiceOperationMode);
        mVoiceOperationModeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            final boolean isHide = mSharedPreferences.getBoolean("VoiceOperationHideCautionDialog", false);
            final boolean isAgreementHide = mSharedPreferences.getBoolean("VoiceOperationHideAgreementDialog", false);
            // With both flags true the mode is stored at once; with only the caution flag true,
            // the agreement dialog opens; otherwise the caution dialog opens and decides whether
            // the agreement follows. Example: caution false and agreement true opens the caution
            // dialog, whose accept reports true directly.
            if (isChecked && isHide && isAgreementHide) {
                mSharedPreferences.edit().putBoolean("VoiceOperationMode", true).apply();
            }else if (isChecked && isHide) {
                VoiceOperationAgreementDialogFragment.showDialog(activity, this);
            }else if (isChecked){
                VoiceOperationCautionDialogFragment.showDialog(activity, this);
            }else {
                mSharedPreferences.edit().putBoolean("VoiceOperationMode", false).apply();
            }
        });
        //サービス利用規約のクリックON
        final TextView msg = view.findViewById(R.id.voice_operation_agreement_description);
        // Makes links in the description text respond to taps.
        msg.setMovementMethod(LinkMovementMethod.getInstance());

        final SimpleAppBar appBar = view.findViewById(R.id.app_bar);
        appBar.setBackClickListener((v -> onBackPressed()));
        appBar.setOption1ClickListener(v -> mainActivity.onAppBarOption1Click());
    }
}
