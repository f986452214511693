/*
 * Adapts a list of HistoryLocation entries into destination-history rows, each showing the entry's
 * name and its date formatted by DateFormat. The hosting fragment switches a row-level delete
 * control on or off with setEditable, and moves a grey highlight between rows with
 * setHighlightPosition.
 */
package jp.co.weltalin.android.apps.navi.ui.destinationHistory;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import tellano.EvnoNixState;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.model.HistoryLocation;

public class DestinationHistoryAdapter extends ArrayAdapter<HistoryLocation>
{
    private LayoutInflater mInflater = null;
    /**
     * When true, every row shows its minus control.
     */
    private boolean mEditable = false;
    /**
     * Row index drawn with the grey background; a value that matches no row index leaves every row
     * white.
     */
    private int mHighlightPosition = -1;
    
    public DestinationHistoryAdapter(Context context, int textViewResourceId, List<HistoryLocation> alerts)
    {
        super(context, textViewResourceId, alerts);
        // When EvnoNix is connected the first row starts highlighted; otherwise -1 matches no
        // position, so no row is.
        if(!EvnoNixState.isConnected)
        {
            mHighlightPosition = -1;
        }
        else
        {
            mHighlightPosition = 0;
        }
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public void setHighlightPosition(int hitemPosition)
    {
        mHighlightPosition = hitemPosition;
    }
    
    public void setEditable(boolean isEditable)
    {
        mEditable = isEditable;
    }

    @Override
    public View getView( final int position, View convertView, ViewGroup parent )
    {
        HistoryLocation alert = getItem(position);
        View listItem = null;

        // A new row is inflated on every call and convertView is never reused, so each returned
        // view is built from scratch.
        listItem = mInflater.inflate(R.layout.destination_history_list_item, null);
        
        // Name
        TextView name = (TextView) listItem.findViewById(R.id.destination_history_item_name);
        name.setText(alert.getName());
        
        TextView time = (TextView) listItem.findViewById(R.id.destination_history_item_time);
        time.setText(DateFormat.format("", alert.getDate()));

        View minusParent = listItem.findViewById(R.id.rv_minus_parent);
        if (mEditable)
        {
            minusParent.setVisibility(View.VISIBLE);
        }else{
            minusParent.setVisibility(View.GONE);
        }
        
        // Highlight the selected row
        if (position == mHighlightPosition) {
            listItem.setBackgroundColor(listItem.getResources().getColor(R.color.bg_glay));
        }else{
            listItem.setBackgroundColor(listItem.getResources().getColor(R.color.bg_white));
        }
        return listItem;
    }
    
    /**
     * Every row reports as enabled, so every row can be clicked.
     */
    @Override
    public boolean isEnabled(int position)
    {
        return true;
    }

}
