/*
 * Binding with no variables whose single slot is the root ViewFlipper itself. With no id table,
 * mapBindings returns a one-element array, and the private constructor hands slot 0 to the base
 * field flipper. It then clears that view's tag, records the binding on root and marks it dirty.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ViewFlipperDataBindingImpl extends ViewFlipperDataBinding  {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Null because no view besides the root is bound; the root is found through its binding tag.
     */
    private static final SparseIntArray viewsWithIds = null;

    /**
     * Starts at -1 so hasPendingBindings reports true before the first invalidateAll or
     * executeBindings.
     */
    private long dirtyFlags = -1;

    public ViewFlipperDataBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, includes, viewsWithIds));
    }
    private ViewFlipperDataBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ViewFlipper) bindings[0]
            );
        this.flipper.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // 0x1 is the only bit in use; any nonzero value means a rebind is pending.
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
            // Nothing is bound, so this method only clears the pending state.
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
