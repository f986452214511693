/*
 * Shows up to the fetched destination history as a list and lets the user pick an entry as start
 * point or destination, or switch to edit mode and delete entries through a confirmation dialog.
 * onCreateView loads the list and builds the adapter; onItemClick then either opens the delete
 * dialog or hands a LocationModel to MainActivity and switches screens according to its
 * RoutePointChangeMode. In EvnoNix mode a nested action handler moves a cursor (mDataCursor) over
 * the rows, keeps the adapter's highlight and the list's scroll position in step with it, and
 * selects the cursor row by calling onItemClick directly. Beacon click events are sent only when
 * onCreateView could build a logger.
 */
package jp.co.weltalin.android.apps.navi.ui.destinationHistory;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import app.navi.history.NaviController;
import beacon2.ActionLogger;
import beacon2.LogHelper;
import analytics.PageViewLogger;
import tellano.EvnoNixState;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.ad.NaviStartFromParamManager;
import jp.co.weltalin.android.apps.navi.evnonix.EvnoNixActionHandler;
import jp.co.weltalin.android.apps.navi.constant.enums.RoutePointChangeMode;
import jp.co.weltalin.android.apps.navi.model.HistoryLocation;
import jp.co.weltalin.android.apps.navi.model.LocationModel;
import jp.co.weltalin.android.apps.navi.ui.AbstractUIFragment;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleAppBar;
import jp.co.weltalin.android.apps.navi.ui.keywordSelect.SearchOptions;
import jp.co.weltalin.android.apps.navi.utility.AppLogger;

import org.json.JSONObject;

public class DestinationHistoryFragment extends AbstractUIFragment implements View.OnClickListener, AdapterView.OnItemClickListener
{
    private ListView mListView = null;
    private DestinationHistoryAdapter mListAdapter = null;
    private List<HistoryLocation> mHistoryDataList = null;
    private TextView mNoDataText = null;
    private TextView mEditText = null;
    /**
     * Edit mode flag; toggled by the edit button and copied into each adapter that
     * updateHistoryList builds.
     */
    private boolean mIsEditable = false;
    private EvnoNixActionHandler mEvnoNixHandler;
    /**
     * Stays null when the activity has no beacon parameters, so every logging call checks it
     * first.
     */
    private ActionLogger mBeaconer = null;

    // only for evnonix
    private int mDataCursor = 0;
    // position that clears the highlighted row
    private static final int NO_HIGHLIGHT_POSITION = -2;

    /**
     * Handler only accessible for evnonix
     */
    private static class DestinationEvnoNixHandler extends EvnoNixActionHandler
    {
        /**
         * Turns numbered EvnoNix actions into cursor moves, screen switches and row selection on
         * the attached fragment.
         */
        DestinationEvnoNixHandler(MainActivity mainActivity, AbstractUIFragment fragment)
        {
            super(mainActivity, fragment);
        }

        @Override
        public void handleAction65()
        {
            if (getHistoryFragment() == null)
            {
                return ;
            }
            // A cursor of -1 is first set to 1 so the decrement below lands on row 0.
            if (getDataCursor(getHistoryFragment()) == -1)
            {
                setDataCursor(getHistoryFragment(), 1);
            }
            // Moving up stops at row 0: with cursor 3 it becomes 2 and the list scrolls to keep it
            // centred; at 0 nothing happens.
            if (getDataCursor(getHistoryFragment()) > 0)
            {
                setDataCursor(getHistoryFragment(), getDataCursor(getHistoryFragment())-1);
                highlightRowAt(getHistoryFragment(), getDataCursor(getHistoryFragment()), true);
            }
        }

        @Override
        public void handleAction66()
        {
            if (getHistoryFragment() == null)
            {
                return ;
            }
            // Moving down stops at the last row: with 5 entries the cursor can reach at most index
            // 4.
            if (getDataCursor(getHistoryFragment()) < getHistoryDataList(getHistoryFragment()).size()-1)
            {
                setDataCursor(getHistoryFragment(), getDataCursor(getHistoryFragment())+1);
                highlightRowAt(getHistoryFragment(), getDataCursor(getHistoryFragment()), true);
            }
        }

        @Override
        public void handleAction67()
        {
            MainActivity mainActivity = getMainActivity();
            if (mainActivity == null)
            {
                return ;
            }

            mainActivity.showFragment(UIFragmentType.KEYWORD_SELECT);
        }

        @Override
        public void handleAction68()
        {
            MainActivity mainActivity = getMainActivity();
            if (mainActivity == null)
            {
                return ;
            }

            mainActivity.showFragment(UIFragmentType.FAVORITE_LOCATION);
        }

        @Override
        public void handleAction69()
        {
            if (getHistoryFragment() == null)
            {
                return ;
            }
            // Marks the selection as EvnoNix-driven before reusing the touch path; onItemClick
            // ignores the null view arguments and only uses the position.
            EvnoNixState.isSelectedFromEvnoNix = true;
            getHistoryFragment().onItemClick(null, null, getDataCursor(getHistoryFragment()), 0);
        }

        @Override
        public void handleAction72()
        {
            if (getHistoryFragment() == null)
            {
                return ;
            }

            getHistoryFragment().onBackPressed();
        }

        @Override
        public void handleAction74()
        {
            MainActivity mainActivity = getMainActivity();
            if (mainActivity == null)
            {
                return ;
            }

            // Opens keyword search with these search options set first, unlike the other two
            // actions that show the same screen.
            mainActivity.setSearchOptions(new SearchOptions(true, false));
            mainActivity.showFragment(UIFragmentType.KEYWORD_SELECT);
        }

        @Override
        public void handleAction106()
        {
            MainActivity mainActivity = getMainActivity();
            if (mainActivity == null)
            {
                return ;
            }

            mainActivity.showFragment(UIFragmentType.KEYWORD_SELECT);
        }

        @Override
        public void handleAction107()
        {
            if (getHistoryFragment() == null)
            {
                return ;
            }

            // Clears the highlight without scrolling the list.
            highlightRowAt(getHistoryFragment(), NO_HIGHLIGHT_POSITION, false);
        }

        DestinationHistoryFragment getHistoryFragment()
        {
            return (DestinationHistoryFragment) getFragment();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        PageViewLogger.logPageView(getMainActivity(), "");
        // Beacon parameters come from the activity; without them no logger is created.
        JSONObject LIG = getMainActivity().getBeaconParams();
        if (LIG != null)
        {
            mBeaconer = LogHelper.newLogger(getActivity(), "", LIG);
            if (mBeaconer != null)
            {
                getMainActivity().setCurrentBeaconer(mBeaconer);
                mBeaconer.sendViewWithData("",LogHelper.createLinkHolder("", LIG),LogHelper.buildPageParams("",getMainActivity().getPageInfo()));
                AppLogger.writeVerbose("", "destination " + mBeaconer);
            }
        }
        // Created here but only registered with the framework in onResume.
        mEvnoNixHandler = new DestinationEvnoNixHandler(getMainActivity(), this);
        
        if ( getMainActivity() != null ){
            // history list
    		mHistoryDataList = getMainActivity().getDestinationHistory(20);
        }
        
        View destinationHistoryView = inflater.inflate(R.layout.destination_history_list, container, false);
        destinationHistoryView.setClickable(true);
        
        mListView = (ListView) destinationHistoryView.findViewById(R.id.destinationhistory_listview);
        mNoDataText = (TextView) destinationHistoryView.findViewById(R.id.destinationhistory_nohistory);
        mEditText = (TextView)destinationHistoryView.findViewById(R.id.edit_destination_history);
        
		// setup the list
		mListView.setOnItemClickListener(this);
		mEditText.setOnClickListener(this);

		//ヘッダーのクリック受付
	    SimpleAppBar appBar = destinationHistoryView.findViewById( R.id.appbar );

	    appBar.setBackClickListener(view -> onBackPressed());

        // Must run after the views above are looked up, because it sets the adapter and toggles
        // the empty-state and edit views.
        updateHistoryList();
        
        return destinationHistoryView;
    }
    
    /**
     * Updates the highlight only in EvnoNix mode and once an adapter exists; when the position
     * changed the list also scrolls so the row sits near the middle.
     */
    private void highlightRowView(int hitemPosition, boolean positionChanged)
    {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity == null)
        {
            return ;
        }
        if (!mainActivity.isEvnoNixMode() || mListAdapter == null)
        {
            return ;
        }
        mListAdapter.notifyDataSetChanged();

        if (positionChanged)
        {
            // Centres the row among the visible children: position 7 with 6 children on screen
            // gives 7 - 3 = 4 as the top row; negative results are clamped to 0.
            int mostUpPos = hitemPosition - mListView.getChildCount() / 2;
            if (mostUpPos < 0)
            {
                mostUpPos = 0;
            }
            mListView.setSelectionFromTop(mostUpPos, 0);
        }
        // A real index whose entry is null keeps the previous highlight; NO_HIGHLIGHT_POSITION
        // skips this lookup.
        if (hitemPosition != NO_HIGHLIGHT_POSITION
                && mHistoryDataList.size() > hitemPosition && null == mHistoryDataList.get(hitemPosition))
        {
            return ;
        }

        mListAdapter.setHighlightPosition(hitemPosition);
    }
    
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
    {
        if (getActivity() instanceof MainActivity)
        {
            if(mIsEditable)
            {
                // In edit mode a tap asks to confirm deletion instead of choosing the entry.
                DeleteConfirmDialog re = new DeleteConfirmDialog(getActivity(), position);
                re.show();
            }
            else
            {
                HistoryLocation hist = mHistoryDataList.get(position);

                if ( null != hist && getMainActivity() != null) {
                    LocationModel locationModel = new LocationModel(hist);
                    if(mBeaconer != null){
    					mBeaconer.sendClickWithLabel("", "searchdestination_history", "line_item", "");
    				}
                    // A start-point override sets the start; any other mode except NONE replaces
                    // the destination; both then go back to the via-point configuration.
                    if (getMainActivity().getRoutePointChangeMode() == RoutePointChangeMode.START_POINT_OVERRIDE)
                    {
                        getMainActivity().setStartPoint(locationModel, false);
                        getMainActivity().showFragment(UIFragmentType.VIA_CONFIG);
                    }
                    else if (getMainActivity().getRoutePointChangeMode() != RoutePointChangeMode.NONE)
                    {
                        getMainActivity().setDestination(locationModel, false);
                        getMainActivity().showFragment(UIFragmentType.VIA_CONFIG);
                    }
                    else
                    {
                        // With no route point being changed, the entry becomes the destination, a
                        // new route search is requested, and the start is recorded as coming from
                        // destination history.
                        getMainActivity().setDestination(locationModel, false);
                        getMainActivity().setNeedsRouteSearch(true);
                        getMainActivity().showFragment(UIFragmentType.ROUTE_SELECT);
                        NaviStartFromParamManager.setCurrentFrom(NaviStartFromParamManager.NaviStartFromParam.DEST_HISTORY);
                    }
                }
            }
        }
    }
    
    /**
     * Confirmation builder for deleting the history entry at the given position; it only sets
     * title and buttons when the host activity is a MainActivity.
     */
    private class DeleteConfirmDialog extends AlertDialog.Builder{
        public DeleteConfirmDialog(Context context, final int position) {
            super(context);
            
            if (getActivity() instanceof MainActivity) 
            {
                final MainActivity a = (MainActivity) getActivity();
                final HistoryLocation location = mHistoryDataList.get(position);
                
                    
               // The title joins the entry's name with the delete message from resources.
               this.setTitle(""+location.getName()+ "" + a.getResources().getString(R.string.history_area_delete_message));
               // The positive button's listener does nothing, so that choice only dismisses the
               // dialog.
               this.setPositiveButton("", new DialogInterface.OnClickListener() {  
                   public void onClick(DialogInterface dialog, int whichButton) {  
                    }  
                });
               this.setNegativeButton("", new DialogInterface.OnClickListener() {  
                   public void onClick(DialogInterface dialog, int whichButton) {  
                       if (a != null)
                       {
                           // Hands the chosen entry to NaviController's removeFavorite before
                           // dropping it from the local list.
                           NaviController.instance.removeFavorite(location);
                       }
                       // The index is rechecked because the list may have changed since the dialog
                       // was built; rebuilding the list then redraws the rows without the entry.
                       if(mHistoryDataList != null && mHistoryDataList.size()>position)
                       {
                            mHistoryDataList.remove(position);
                            updateHistoryList(); 
                       } 
                    }
                });
                
            }
        }
    }
    
    @Override
    public void onClick(View v){
        if (v.getId() == R.id.edit_destination_history) {
        	//編集イベント送信
        	if(mBeaconer != null){
				mBeaconer.sendClickWithLabel("", "searchdestination_history", "edit_btn", "");
			}
            setEditable();
        }
    }
    
    /**
     * Flips edit mode and pushes it to the current adapter; invalidateViews redraws the visible
     * rows so their minus controls appear or disappear at once.
     */
    private void setEditable() {
        mIsEditable = !mIsEditable;
        mListAdapter.setEditable(mIsEditable);
        mListView.invalidateViews();
        
        if(mIsEditable) {
        	if (mEditText != null) {
        		mEditText.setText("");
        	}
        }
        else {
        	if (mEditText != null) {
        		mEditText.setText("");
        	}
        }
    }
    
    private void updateHistoryList()
    {
    	// A new adapter is built on each call so it reflects the list's current contents and the
    	// current edit mode.
    	if(mHistoryDataList != null && mHistoryDataList.size()>0)
        {
    		mListAdapter = new DestinationHistoryAdapter(getActivity(), 0, mHistoryDataList);
            mListAdapter.setEditable(mIsEditable);
            mListView.setAdapter(mListAdapter);
            
            // Hide no data text
            mNoDataText.setVisibility(View.GONE);
        }
        else 
        {
            // With a null or empty list the empty-state text is shown and the edit button hidden,
            // since there is nothing to delete.
            mNoDataText.setVisibility(View.VISIBLE);
            mEditText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Set handler
        setEvnoNixHandler(mEvnoNixHandler);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The Handler binds to the calling thread's looper, so the re-highlight runs on the UI
        // thread 200 ms after the configuration change.
        new Handler().postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                if (getMainActivity() != null && getMainActivity().isEvnoNixConnected())
                {
                    // Restores the cursor row's highlight and scrolls it back near the middle of
                    // the list.
                    highlightRowAt(DestinationHistoryFragment.this, getDataCursor(DestinationHistoryFragment.this), true);
                }
                
            }
        }, 200);
    }
    
    /**
     * These static helpers give the nested action handler access to the fragment's cursor, list
     * and highlight routines.
     */
    static int getDataCursor(DestinationHistoryFragment f)
    {
        return f.mDataCursor;
    }
    
    static void setDataCursor(DestinationHistoryFragment f, int v)
    {
        f.mDataCursor = v;
    }
    
    static void highlightRowAt(DestinationHistoryFragment f, int hitemPosition, boolean positionChanged)
    {
        f.highlightRowView(hitemPosition, positionChanged);
    }
    
    static List getHistoryDataList(DestinationHistoryFragment f)
    {
        return f.mHistoryDataList;
    }
    
    static void refreshHistoryList(DestinationHistoryFragment f)
    {
        f.updateHistoryList();
    }

    @Override
    public void onBackPressed() {
        MainActivity mainActivity = getMainActivity();

        if (mBeaconer != null) {
            mBeaconer.sendClickWithLabel("", "searchdestination_history", "return", "");
        }

        if (mainActivity != null) {
            // While a route point is being changed this screen is popped off the stack; otherwise
            // the activity's own back navigation runs.
            if (mainActivity.getRoutePointChangeMode() != RoutePointChangeMode.NONE) {
                mainActivity.popFragment();
            } else {
                mainActivity.navigateBack();
            }
        }
    }
}
