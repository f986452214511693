/*
 * Concrete binding for that layout, which declares no variables. The public constructor asks
 * ViewDataBinding.mapBindings to collect six views from the inflated tree, passes them to the base
 * class and marks the binding dirty. executeBindings only clears dirtyFlags, so the object's
 * lasting job is to hold view references. invalidateAll, executeBindings and hasPendingBindings
 * share dirtyFlags under the object's lock.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class AppBarListDataBindingImpl extends AppBarListDataBinding  {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * mapBindings matches each key against view ids in the tree and stores the view at the slot
     * given as the value. Slots 1 to 5 therefore line up with the casts in the private
     * constructor.
     */
    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(2131296503, 1);
        viewsWithIds.put(2131296758, 2);
        viewsWithIds.put(2131296759, 3);
        viewsWithIds.put(2131296760, 4);
        viewsWithIds.put(2131296761, 5);
    }
    private final android.widget.RelativeLayout mboundView0;

    private long dirtyFlags = -1;

    public AppBarListDataBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Six is the array length: slot 0 holds the root RelativeLayout, plus the five slots
        // registered in viewsWithIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, includes, viewsWithIds));
    }
    private AppBarListDataBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (jp.co.weltalin.android.apps.navi.ui.components.SimpleAppBar) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (jp.co.weltalin.android.apps.navi.ui.components.SimpleDivider) bindings[4]
            , (jp.co.weltalin.android.apps.navi.ui.components.SimpleList) bindings[5]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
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
