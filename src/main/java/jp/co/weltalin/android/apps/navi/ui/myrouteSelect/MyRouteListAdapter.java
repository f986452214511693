/*
 * Builds one list row per saved route, showing its title, an optional schedule line and one of
 * four icons chosen by edit mode and the route's auto-display flag. Each row passes taps on its
 * item layout and changes of its toggle to the single ItemListener set on the adapter, together
 * with that row's model. The editable flag is read only while a row is built, so callers must
 * redraw the list after setEditable for the icons to change.
 */
package jp.co.weltalin.android.apps.navi.ui.myrouteSelect;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Calendar;
import java.util.List;

import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.model.MyRouteDataModel;

public class MyRouteListAdapter extends ArrayAdapter<MyRouteDataModel> {

    /**
     * Fetched once in the constructor from the context's system service and used for every row.
     */
    private LayoutInflater inflater = null;
    private boolean editable = false;
    /**
     * May stay null; both row callbacks check it, so taps on rows built before setListener are
     * ignored.
     */
    private ItemListener listener = null;

    public interface ItemListener {
        /**
         * The view is the item layout that was clicked, and the model is the route bound to that
         * row.
         */
        void onItemClick(View view, MyRouteDataModel model);
        void onToggle(View view, MyRouteDataModel model, boolean checked);
    }

    /**
     * The resource id only reaches ArrayAdapter; rows come from getView's own layout.
     */
    public MyRouteListAdapter(Context context, int textViewResourceId, List<MyRouteDataModel> list) {
        super(context, textViewResourceId, list);

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the flag; rows already on screen keep their icons until they are rebuilt.
     */
    public void setEditable(boolean value) {
        editable = value;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MyRouteDataModel model = getItem(position);

        // A new row is inflated on every call instead of reusing convertView, so each row gets
        // fresh listeners bound to its own model.
        View v = inflater.inflate(R.layout.my_route_list_item, null);
        // A null item yields the bare inflated row with no text, listeners or icon changes.
        if (model != null) {
            TextView title = (TextView)v.findViewById(R.id.title);
            title.setText(model.getRouteTitle());
            if(model.isAutoDisplay()) {
                title.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                title.setTypeface(Typeface.DEFAULT);
            }

            LinearLayout itemLayout = (LinearLayout)v.findViewById(R.id.layout_item);
            // Making the layout clickable lets it take the tap and report it through onItemClick.
            itemLayout.setClickable(true);
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, model);
                    }
                }});

            ToggleButton toggle = (ToggleButton)v.findViewById(R.id.toggle);
            // The layout may lack a toggle; then no onToggle events come from this row.
            if (toggle != null) {
                // The state is set before the listener is attached, so filling in the row never
                // fires onToggle.
                toggle.setChecked(model.isAutoDisplay());
                toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton toggle, boolean checked) {
                        if (listener != null) {
                            listener.onToggle(toggle, model, checked);
                        }
                    }});
            }

            TextView dayofweek = (TextView)v.findViewById(R.id.route_dayofweek);
            // Shown only for auto-display routes: today's calendar takes the model's start hour
            // and minute, and the formatted time is followed by the repeat-date text.
            if(model.isAutoDisplay()) {
                Calendar startTime = Calendar.getInstance();
                startTime.set(
                        startTime.get(Calendar.YEAR),
                        startTime.get(Calendar.MONTH),
                        startTime.get(Calendar.DAY_OF_WEEK),
                        model.getStartTime().get(Calendar.HOUR_OF_DAY),
                        model.getStartTime().get(Calendar.MINUTE));
                CharSequence timeText = DateFormat.format("", startTime);
                dayofweek.setText(" " + timeText + " " + model.getRepeatDateString());
                dayofweek.setVisibility(View.VISIBLE);
            }else{
                dayofweek.setVisibility(View.GONE);
            }

            ImageView toggleOn = (ImageView)v.findViewById(R.id.toggle_on);
            ImageView delete = (ImageView)v.findViewById(R.id.delete);
            ImageView toggleOff = (ImageView)v.findViewById(R.id.toggle_off);
            ImageView added = (ImageView)v.findViewById(R.id.added);
            // Exactly one of the four icons stays visible: delete for an auto-display route in
            // edit mode, added for the rest in edit mode, and toggleOn or toggleOff by the flag
            // outside edit mode.
            if (editable) {
                toggleOn.setVisibility(View.GONE);
                toggleOff.setVisibility(View.GONE);

                if(!model.isAutoDisplay()) {
                    delete.setVisibility(View.GONE);
                    added.setVisibility(View.VISIBLE);
                } else {
                    delete.setVisibility(View.VISIBLE);
                    added.setVisibility(View.GONE);
                }
            } else {
                delete.setVisibility(View.GONE);
                added.setVisibility(View.GONE);
                if(!model.isAutoDisplay()) {
                    toggleOn.setVisibility(View.GONE);
                    toggleOff.setVisibility(View.VISIBLE);
                } else {
                    toggleOn.setVisibility(View.VISIBLE);
                    toggleOff.setVisibility(View.GONE);
                }
            }
        }
        return v;
    }

    /**
     * Every position reports enabled, so the ListView delivers clicks for all rows.
     */
    @Override
    public boolean isEnabled(int position) {
        return true;
    }
}
