/*
 * Binding with no variables for a ConstraintLayout root and one ProgressBar keyed by
 * R.id.progress_circular. mapBindings fills a two-slot array, and the private constructor passes
 * slot 1 to the base class and keeps slot 0 as mboundView0. It then clears the root's tag and
 * marks everything dirty. executeBindings only zeroes dirtyFlags.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.co.weltalin.android.apps.navi.R;

public class ProgressBarDataBindingImpl extends ProgressBarDataBinding  {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.progress_circular, 1);
    }
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    private long dirtyFlags = -1;

    public ProgressBarDataBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Two slots: slot 0 for the root found by its binding tag, and slot 1 for the view keyed
        // in viewsWithIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, includes, viewsWithIds));
    }
    private ProgressBarDataBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ProgressBar) bindings[1]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Runs last, after the root is tagged with this binding, so the requested rebind sees a
        // fully built object.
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
        // With no variables there is nothing to apply. Clearing the flags is what makes
        // hasPendingBindings return false afterwards.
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
