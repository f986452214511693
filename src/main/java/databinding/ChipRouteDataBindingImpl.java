/*
 * Concrete binding for a layout of sixteen bound slots, with no variables. mapBindings collects
 * the views into an array, the private constructor casts them into the base class's fields in its
 * own parameter order, and invalidateAll marks the binding dirty. executeBindings only resets
 * dirtyFlags, so after construction the object serves as a holder of view references.
 * hasPendingBindings turns false once a rebind has run.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ChipRouteDataBindingImpl extends ChipRouteDataBinding  {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * mapBindings reads this table and places each view with a matching id into the slot given as
     * the value. The fifteen entries fill slots 1 to 15.
     */
    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(2131297510, 1);
        viewsWithIds.put(2131297511, 2);
        viewsWithIds.put(2131297920, 3);
        viewsWithIds.put(2131296754, 4);
        viewsWithIds.put(2131297270, 5);
        viewsWithIds.put(2131297269, 6);
        viewsWithIds.put(2131296669, 7);
        viewsWithIds.put(2131297861, 8);
        viewsWithIds.put(2131297240, 9);
        viewsWithIds.put(2131296619, 10);
        viewsWithIds.put(2131298137, 11);
        viewsWithIds.put(2131296925, 12);
        viewsWithIds.put(2131297874, 13);
        viewsWithIds.put(2131297515, 14);
        viewsWithIds.put(2131297506, 15);
    }
    private final android.widget.RelativeLayout mboundView0;

    private long dirtyFlags = -1;

    public ChipRouteDataBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Sixteen is the array length, with slot 0 being the root RelativeLayout.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 16, includes, viewsWithIds));
    }
    private ChipRouteDataBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are not in field order: title comes from slot 10 and row from slot 5, for example.
        // Any change to viewsWithIds must be matched by the casts here.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[4]
            , (jp.co.weltalin.android.apps.navi.ui.components.SimpleChip) bindings[12]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.TextView) bindings[6]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.TextView) bindings[15]
            , (android.widget.LinearLayout) bindings[1]
            , (jp.co.weltalin.android.apps.navi.ui.view.PressAnimationButton) bindings[2]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[8]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.TextView) bindings[11]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clearing the tag removes the marker mapBindings used to find the root view, before
        // setRootTag records this binding on root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }


    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout declares no variables.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            dirtyFlags = 0x0L;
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
    
}
