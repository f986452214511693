/*
 * Binds a MyRouteSelectFragment.ButtonHandler to three views. button, title and secondButton get
 * click listeners that forward to the handler's onCloseClicked, onEditClicked and onConfigClicked
 * respectively. setRouteSelect, or setVariable with id 1, stores the handler, sets dirty bit 0x1
 * and requests a rebind; invalidateAll sets bit 0x2 instead. executeBindings later swaps
 * dirtyFlags to zero under the lock, reuses or creates one listener object per kind, points each
 * at the current handler and installs it.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.co.weltalin.android.apps.navi.ui.components.SimpleAppBar;
import jp.co.weltalin.android.apps.navi.ui.myrouteSelect.MyRouteSelectFragment;

public class MyRouteSelectDataBindingImpl extends MyRouteSelectDataBinding  {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Slots 4 to 12 come from view ids. Slots 1 to 3 have no entry here; they are the views
     * mapBindings finds by their tags, which the constructor then clears.
     */
    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(2131296503, 4);
        viewsWithIds.put(2131296729, 5);
        viewsWithIds.put(2131297477, 6);
        viewsWithIds.put(2131297075, 7);
        viewsWithIds.put(2131296731, 8);
        viewsWithIds.put(2131297583, 9);
        viewsWithIds.put(2131297582, 10);
        viewsWithIds.put(2131296732, 11);
        viewsWithIds.put(2131297336, 12);
    }
    private final android.widget.RelativeLayout mboundView0;
    /**
     * Each click target has one cached listener. It is created on the first executeBindings that
     * sees a non-null handler, then reused, with setValue swapping in the handler.
     */
    private ReselectClickListener mRouteSelectOnButtonClickAndroidViewViewOnClickListener;
    private DetailClickListener mRouteSelectOnClickLabelAndroidViewViewOnClickListener;
    private ChangeClickListener mRouteSelectOnButtonClickAndroidViewViewOnClickListener1;

    /**
     * -1 sets every bit, so hasPendingBindings is true from the start; the constructor's
     * invalidateAll then narrows it to 0x2.
     */
    private long dirtyFlags = -1;

    public MyRouteSelectDataBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Thirteen slots: 0 for the root RelativeLayout, 1 to 3 for tagged views and 4 to 12 from
        // viewsWithIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, includes, viewsWithIds));
    }
    private MyRouteSelectDataBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (SimpleAppBar) bindings[4]
            , (Button) bindings[3]
            , (RelativeLayout) bindings[5]
            , (TextView) bindings[2]
            , (ListView) bindings[8]
            , (TextView) bindings[11]
            , (TextView) bindings[7]
            , (LinearLayout) bindings[12]
            , (Button) bindings[1]
            , (TextView) bindings[6]
            , (ImageView) bindings[10]
            , (ScrollView) bindings[9]
            );
        this.button.setTag(null);
        this.title.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.secondButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setRouteSelect(MyRouteSelectFragment.ButtonHandler RouteSelect) {
        this.mRouteSelect = RouteSelect;
        synchronized(this) {
            // The OR keeps an already pending invalidateAll bit (0x2) while adding the variable
            // bit (0x1).
            dirtyFlags |= 0x1L;
        }
        // Property id 1 is reported to observers before requestRebind() runs.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized(this) {
            // Bit 0x2 requests a full rebind. executeBindings tests the mask 0x3, so either this
            // bit or the variable bit triggers listener setup.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }


    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Variable id 1 is routeSelect, the id notified by setRouteSelect.
        if (1 == variableId) {
            setRouteSelect((MyRouteSelectFragment.ButtonHandler) variable);
            return true;
        }
        // Any other id leaves the binding unchanged and returns false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and zeroed in one locked step. A setRouteSelect that runs during
        // binding therefore sets a fresh bit and is picked up by the next rebind.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // The handler is read once, so all three listeners point at the same handler.
        MyRouteSelectFragment.ButtonHandler RouteSelect = mRouteSelect;
        DetailClickListener routeSelectOnClickLabelAndroidViewViewOnClickListener = null;
        ReselectClickListener routeSelectOnButtonClickAndroidViewViewOnClickListener2 = null;
        ChangeClickListener routeSelectOnButtonClickAndroidViewViewOnClickListener = null;

        if ((dirtyFlags & 0x3L) != 0) {


                // With a null handler all three locals stay null, so the setOnClickListener calls
                // below remove any earlier listeners.
                if (RouteSelect != null) {
                    // read RouteSelect::onDetailClick
                    routeSelectOnClickLabelAndroidViewViewOnClickListener = (((mRouteSelectOnClickLabelAndroidViewViewOnClickListener == null) ? (mRouteSelectOnClickLabelAndroidViewViewOnClickListener = new DetailClickListener()) : mRouteSelectOnClickLabelAndroidViewViewOnClickListener).setValue(RouteSelect));
                    // read RouteSelect::onReselectButtonClick
                    routeSelectOnButtonClickAndroidViewViewOnClickListener2 = (((mRouteSelectOnButtonClickAndroidViewViewOnClickListener == null) ? (mRouteSelectOnButtonClickAndroidViewViewOnClickListener = new ReselectClickListener()) : mRouteSelectOnButtonClickAndroidViewViewOnClickListener).setValue(RouteSelect));
                    // read RouteSelect::onChangeButtonClick
                    routeSelectOnButtonClickAndroidViewViewOnClickListener = (((mRouteSelectOnButtonClickAndroidViewViewOnClickListener1 == null) ? (mRouteSelectOnButtonClickAndroidViewViewOnClickListener1 = new ChangeClickListener()) : mRouteSelectOnButtonClickAndroidViewViewOnClickListener1).setValue(RouteSelect));
                }
        }
        // Example: on a fresh binding, setRouteSelect(h) makes dirtyFlags 0x2 | 0x1 = 0x3, and 0x3
        // & 0x3 is nonzero, so the listeners are installed.
        if ((dirtyFlags & 0x3L) != 0) {

            this.button.setOnClickListener(routeSelectOnButtonClickAndroidViewViewOnClickListener2);
            this.title.setOnClickListener(routeSelectOnClickLabelAndroidViewViewOnClickListener);
            this.secondButton.setOnClickListener(routeSelectOnButtonClickAndroidViewViewOnClickListener);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Forwards clicks to onEditClicked of the stored handler. setValue returns this for a non-null
     * handler and null otherwise, so its result can go straight to setOnClickListener.
     */
    public static class DetailClickListener implements android.view.View.OnClickListener{
        private MyRouteSelectFragment.ButtonHandler value;
        public DetailClickListener setValue(MyRouteSelectFragment.ButtonHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            this.value.onEditClicked(arg0);
        }
    }

    /**
     * Same pattern as DetailClickListener, forwarding to onCloseClicked; it is installed on
     * button.
     */
    public static class ReselectClickListener implements android.view.View.OnClickListener{
        private MyRouteSelectFragment.ButtonHandler value;
        public ReselectClickListener setValue(MyRouteSelectFragment.ButtonHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            this.value.onCloseClicked(arg0);
        }
    }

    /**
     * Same pattern as DetailClickListener, forwarding to onConfigClicked; it is installed on
     * secondButton.
     */
    public static class ChangeClickListener implements android.view.View.OnClickListener{
        private MyRouteSelectFragment.ButtonHandler value;
        public ChangeClickListener setValue(MyRouteSelectFragment.ButtonHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            this.value.onConfigClicked(arg0);
        }
    }
}
