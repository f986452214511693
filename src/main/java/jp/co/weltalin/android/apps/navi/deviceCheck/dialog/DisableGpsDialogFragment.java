/*
 * Warns that GPS is off, using a custom layout with a link to the system location settings, a help
 * button that opens a web guide, and a button that stores a do-not-show-again flag. Each way out
 * delivers RESULT_OK to the target fragment exactly once: the link sends it itself and sets
 * resultSent, while button presses and other closes leave it to onDismiss. Taps on the link and on
 * the buttons are also logged as "yes", "help" or "no".
 */
package jp.co.weltalin.android.apps.navi.deviceCheck.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import beacon2.LogHelper;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;

public class DisableGpsDialogFragment extends DialogFragment implements View.OnClickListener {

  public static final String TAG = "disable_gps_dialog_fragment";

  /** Where the do-not-show-next-time choice is kept; DeviceCheckFragment reads it before showing this dialog. */
  public static final String PREFERENCE_NAME = "disable_gps_dialog";
  public static final String KEY_NOT_SHOW = "not_show_next_time";

  private static final String HELP_URL = "https://map.example/blog/archives/20160614_carnavi_guide0202_and.html";

  /**
   * Set only by the link path so that onDismiss skips a second result; it stays false for button
   * presses and back.
   */
  private boolean resultSent = false;

  @Override
  public Dialog onCreateDialog( Bundle savedInstanceState ) {
    final MainActivity activity = (MainActivity) getActivity();
    AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );

    LayoutInflater factory = (LayoutInflater) getActivity().getApplicationContext().getSystemService( Activity.LAYOUT_INFLATER_SERVICE );
    View disableGpsDialog = factory.inflate( R.layout.dialog_device_check_disable_gps, null );

    TextView textViewHidden = disableGpsDialog.findViewById( R.id.textView_hidden );
    TextView textViewShow = disableGpsDialog.findViewById( R.id.textView_show );
    // Of the two texts, only textView_show is displayed in this dialog.
    textViewHidden.setVisibility( View.GONE );
    textViewShow.setVisibility( View.VISIBLE );

    TextView disableGpsHelpLink = disableGpsDialog.findViewById( R.id.textView_disable_gps_help_link );
    // The help link text is handled by this fragment's onClick, not by a dialog button.
    disableGpsHelpLink.setOnClickListener( this );

    builder.setView( disableGpsDialog );
    builder.setTitle( R.string.dialog_title_disable_gps_info );

    // ヘルプを見る時
    builder.setNegativeButton(
        "ヘルプを見る",
        (dialog, which) -> {
          if (activity != null) {
            LogHelper.logTopEventParams(activity.getApplicationContext(), "Dialog", "gps", "help");
          }
          // Opens the help page with ACTION_VIEW in whatever app handles web URLs; the dialog then
          // closes by itself and onDismiss reports the result.
          startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( HELP_URL ) ) );
        } );

    // 次回以降表示しない時
    builder.setPositiveButton(
        R.string.do_not_show_next_time,
        (dialog, which) -> {
          if (activity != null) {
            LogHelper.logTopEventParams(activity.getApplicationContext(), "Dialog", "gps", "no");
          }
          // apply() saves the flag in the background; only true is ever written here, so this
          // dialog cannot clear it.
          requireContext().getSharedPreferences( PREFERENCE_NAME, Context.MODE_PRIVATE ).edit().putBoolean( KEY_NOT_SHOW, true ).apply();
        } );

    return builder.create();
  }

  /**
   * ダイアログが終了した場合は無条件で呼出し元にactivityResultを投げる
   */
  @Override
  public void onDismiss( DialogInterface dialog ){
    // Runs on every close, including after onClick. On the link path the result was already sent
    // from onClick, so it is not sent again. A target fragment must be set.
    if (!resultSent) {
      Fragment targetFragment = getTargetFragment();
      targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
    }
    super.onDismiss( dialog );
  }

  @Override
  public void onClick( View v ) {
    Fragment targetFragment = getTargetFragment();
    // The result goes out and resultSent is set before dismiss(), so the onDismiss that follows
    // skips its own send; as in onDismiss, a target must be set.
    targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
    resultSent = true;
    dismiss();

    MainActivity activity = (MainActivity) getActivity();
    if (activity != null) {
      LogHelper.logTopEventParams(activity.getApplicationContext(), "Dialog", "gps", "yes" );
    }

    // After closing, opens the system location source settings, where location can be switched on.
    Intent intent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
    startActivity( intent );
  }
}
