/*
 * Lets the user pick a date and time and mark it as the current time, a START time or a GOAL time,
 * then reports the choice to a listener. Callers set the listener, and optionally an initial type
 * and time, before the dialog is built. onCreateDialog inflates the layout, binds two pickers and
 * three image buttons, seeds the pickers via pickerSetting and paints the buttons via
 * updateTimeStauts. mRouteTimeType is shared state that button taps, picker edits and the confirm
 * handler all read or change. On confirm the time comes from the pickers unless the type is
 * CURRENT, and a time too far in the past goes to onTimeExpired instead of onTimeConfirmed.
 */
package jp.co.weltalin.android.apps.navi.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import jp.co.weltalin.android.apps.navi.R;

import java.util.Calendar;

import jp.co.weltalin.android.apps.navi.constant.enums.RouteTimeType;

public class StartGoalTimeDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * onTimeConfirmed gets the dialog tag, type and epoch milliseconds on accept, onNegativeClick
     * gets the tag on the cancel button, and onTimeExpired is called when a non-CURRENT pick has
     * already passed.
     */
    public interface TimeSelectListener {
        void onTimeConfirmed(String tag, RouteTimeType routeTimeType, long selectTime);

        void onNegativeClick(String tag);

        void onTimeExpired();
    }

    /**
     * While null, both buttons only dismiss the dialog and nothing is reported.
     */
    private TimeSelectListener mListener = null;
    private DatePicker mDatePicker;
    private TimePicker mTimePicker;
    private ImageView mCurrentButton;
    private ImageView mGoalButton;
    private ImageView mStartButton;
    /**
     * Read by pickerSetting when the dialog is built, so setRouteTimeType and setRouteTime must be
     * called before then; with the default CURRENT the stored time is ignored and the pickers show
     * now.
     */
    private RouteTimeType mRouteTimeType;
    private long mRouteTime;

    public StartGoalTimeDialogFragment() {
        mDatePicker = null;
        mTimePicker = null;
        mCurrentButton = null;
        mGoalButton = null;
        mStartButton = null;
        mRouteTimeType = RouteTimeType.CURRENT;
        mRouteTime = 0;
    }

    /**
     * Limits the date picker to the window from now to 180 days ahead and seeds both pickers from
     * now or from mRouteTime, depending on the type.
     */
    private void pickerSetting() {
        Calendar calendar = Calendar.getInstance();
        long minTime = calendar.getTimeInMillis();
        calendar.add(Calendar.DAY_OF_MONTH, 180);
        long maxTime = calendar.getTimeInMillis();
        // The lower bound sits one second before now, so the day of the current moment remains
        // selectable.
        this.mDatePicker.setMinDate(minTime - 1000);
        this.mDatePicker.setMaxDate(maxTime);
        this.mTimePicker.setIs24HourView(Boolean.TRUE);
        Resources resources = Resources.getSystem();
        resources.getIdentifier("year", "id", "android");
        // For CURRENT a fresh now is used; otherwise the calendar, which still holds the upper
        // bound, is overwritten with mRouteTime.
        if (this.mRouteTimeType == RouteTimeType.CURRENT) {
            calendar = Calendar.getInstance();
        } else {
            calendar.setTimeInMillis(this.mRouteTime);
        }
        // Fields 1, 2 and 5 are Calendar.YEAR, MONTH (zero-based) and DAY_OF_MONTH. Any date edit
        // turns CURRENT into START, while START and GOAL stay as they are.
        this.mDatePicker.init(calendar.get(1), calendar.get(2), calendar.get(5), new DatePicker.OnDateChangedListener() {
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (StartGoalTimeDialogFragment.this.mRouteTimeType == RouteTimeType.CURRENT) {
                    StartGoalTimeDialogFragment.this.mRouteTimeType = RouteTimeType.START;
                }
            }
        });
        // 11 and 12 are HOUR_OF_DAY and MINUTE; these are set before the time listener is
        // attached, so seeding the picker does not flip the type.
        this.mTimePicker.setCurrentHour(Integer.valueOf(calendar.get(11)));
        this.mTimePicker.setCurrentMinute(Integer.valueOf(calendar.get(12)));
        this.mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                if (StartGoalTimeDialogFragment.this.mRouteTimeType == RouteTimeType.CURRENT) {
                    StartGoalTimeDialogFragment.this.mRouteTimeType = RouteTimeType.START;
                }
            }
        });
    }

    /**
     * CURRENT shares START's look, and GOAL swaps both backgrounds; does nothing until
     * onCreateDialog has bound both buttons.
     */
    private void updateTimeStauts() {
        if (this.mStartButton != null && this.mGoalButton != null) {
            switch (this.mRouteTimeType) {
                case CURRENT:
                case START:
                    this.mStartButton.setBackgroundResource(2131231169);
                    this.mGoalButton.setBackgroundResource(2131231166);
                    return;
                case GOAL:
                    this.mStartButton.setBackgroundResource(2131231168);
                    this.mGoalButton.setBackgroundResource(2131231167);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * The current-time button resets both pickers to now; the start and goal buttons change only
     * the type and leave the pickers alone, because for those types the confirm handler rereads
     * the pickers and overwrites mRouteTime.
     */
    public void onClick(View view) {
        Calendar calendar = Calendar.getInstance();
        long currentTime = calendar.getTimeInMillis();
        int id = view.getId();
        if (id == 2131296694) {
            this.mRouteTime = currentTime;
            this.mDatePicker.updateDate(calendar.get(1), calendar.get(2), calendar.get(5));
            this.mTimePicker.setCurrentHour(Integer.valueOf(calendar.get(11)));
            this.mTimePicker.setCurrentMinute(Integer.valueOf(calendar.get(12)));
            // Must follow the picker updates: updateDate and setCurrentHour/Minute can fire the
            // change listeners, which would turn CURRENT into START.
            this.mRouteTimeType = RouteTimeType.CURRENT;
        } else if (id == 2131297016) {
            this.mRouteTimeType = RouteTimeType.GOAL;
            this.mRouteTime = calendar.getTimeInMillis();
        } else if (id == R.id.start) {
            this.mRouteTimeType = RouteTimeType.START;
            this.mRouteTime = calendar.getTimeInMillis();
        }
        updateTimeStauts();
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getActivity() != null) {
            // Paired with onDestroy, which sets the activity theme to a different style when the
            // fragment goes away.
            getActivity().setTheme(R.style.AppBaseTheme);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final String tag = getTag();
        View customView = ((LayoutInflater) getActivity().getSystemService("layout_inflater")).inflate(2131493241, null);
        builder.setView(customView);
        this.mDatePicker = (DatePicker) customView.findViewById(2131296705);
        this.mTimePicker = (TimePicker) customView.findViewById(R.id.time);
        this.mCurrentButton = (ImageView) customView.findViewById(2131296694);
        this.mGoalButton = (ImageView) customView.findViewById(2131297016);
        this.mStartButton = (ImageView) customView.findViewById(R.id.start);
        this.mGoalButton.setClickable(true);
        this.mStartButton.setClickable(true);
        this.mCurrentButton.setClickable(true);
        this.mGoalButton.setOnClickListener(this);
        this.mStartButton.setOnClickListener(this);
        this.mCurrentButton.setOnClickListener(this);
        // Has to run after the view lookups, since pickerSetting dereferences both pickers.
        pickerSetting();
        updateTimeStauts();
        builder.setTitle("日時の設定");
        builder.setPositiveButton("完了", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Without a listener no time is computed and the dialog just closes.
                if (StartGoalTimeDialogFragment.this.mListener != null) {
                    // set() below replaces only year through minute, so seconds and milliseconds
                    // stay those of this instant.
                    Calendar calendar = Calendar.getInstance();
                    if (StartGoalTimeDialogFragment.this.mRouteTimeType == RouteTimeType.CURRENT) {
                        StartGoalTimeDialogFragment.this.mRouteTime = calendar.getTimeInMillis();
                    } else {
                        calendar.set(StartGoalTimeDialogFragment.this.mDatePicker.getYear(), StartGoalTimeDialogFragment.this.mDatePicker.getMonth(), StartGoalTimeDialogFragment.this.mDatePicker.getDayOfMonth(), StartGoalTimeDialogFragment.this.mTimePicker.getCurrentHour().intValue(), StartGoalTimeDialogFragment.this.mTimePicker.getCurrentMinute().intValue());
                        // Example: at 10:00:30 a picked 09:58 becomes 09:58:30, below the 09:59:30
                        // cut-off, so onTimeExpired fires; a picked 10:00 becomes 10:00:30 and is
                        // confirmed. CURRENT skips the check.
                        StartGoalTimeDialogFragment.this.mRouteTime = calendar.getTimeInMillis();
                    }
                    // A chosen time more than one minute in the past counts as expired
                    if (StartGoalTimeDialogFragment.this.mRouteTimeType == RouteTimeType.CURRENT || StartGoalTimeDialogFragment.this.mRouteTime >= Calendar.getInstance().getTimeInMillis() - 60000) {
                        StartGoalTimeDialogFragment.this.mListener.onTimeConfirmed(tag, StartGoalTimeDialogFragment.this.mRouteTimeType, StartGoalTimeDialogFragment.this.mRouteTime);
                    } else {
                        StartGoalTimeDialogFragment.this.mListener.onTimeExpired();
                    }
                }
                StartGoalTimeDialogFragment.this.dismiss();
            }
        });
        // Dismisses first, then reports the tag captured when the dialog was built.
        builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                StartGoalTimeDialogFragment.this.dismiss();
                if (StartGoalTimeDialogFragment.this.mListener != null) {
                    StartGoalTimeDialogFragment.this.mListener.onNegativeClick(tag);
                }
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // 4 is KeyEvent.KEYCODE_BACK; consuming it on both key down and key up stops the
                // back key from closing the dialog, while a touch outside still cancels it without
                // any listener call.
                if (keyCode == 4) {
                    return true;
                }
                return false;
            }
        });
        builder.setCancelable(true);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null) {
            getActivity().setTheme(2131820557);
        }
    }

    /**
     * After this, neither button reports to a listener.
     */
    public void removeDialogListener() {
        this.mListener = null;
    }

    public void setDialogListener(TimeSelectListener listener) {
        this.mListener = listener;
    }

    /**
     * Affects the pickers only when called before onCreateDialog and with a type other than
     * CURRENT.
     */
    public void setRouteTime(long routeTime) {
        this.mRouteTime = routeTime;
    }

    public void setRouteTimeType(RouteTimeType routeTimeType) {
        this.mRouteTimeType = routeTimeType;
    }
}
