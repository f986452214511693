/*
 * Binding with no variables whose root LinearLayout sits in slot 0 of the array from mapBindings.
 * That root is kept in the base class's root field rather than in a private field. The private
 * constructor casts six slots into the base fields, clears the root's tag, records the binding on
 * the root view and marks it dirty. executeBindings then only clears dirtyFlags.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.co.weltalin.android.apps.navi.R;

public class LinearLayoutDataBindingImpl extends LinearLayoutDataBinding  {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Slot 1 is keyed by R.id.image and slots 2 to 5 by literal ids; mapBindings places each
     * matching view at its slot index.
     */
    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.image, 1);
        viewsWithIds.put(2131297369, 2);
        viewsWithIds.put(2131298049, 3);
        viewsWithIds.put(2131297733, 4);
        viewsWithIds.put(2131297570, 5);
    }

    private long dirtyFlags = -1;

    public LinearLayoutDataBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, includes, viewsWithIds));
    }
    private LinearLayoutDataBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // primaryButton takes slot 5 and secondaryButton takes slot 4, the reverse of their
        // registration order.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.Button) bindings[5]
            , (android.widget.Button) bindings[4]
            , (android.widget.TextView) bindings[3]
            );
        // this.root is the base field, not the constructor's View argument, so the tag is cleared
        // on the LinearLayout from slot 0.
        this.root.setTag(null);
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
