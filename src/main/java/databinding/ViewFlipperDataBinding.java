/*
 * Abstract binding for a layout whose only bound view is a ViewFlipper, kept in a public final
 * field after the ViewDataBinding constructor runs.
 */
package databinding;

import android.view.View;
import android.widget.ViewFlipper;

import androidx.databinding.ViewDataBinding;

public abstract class ViewFlipperDataBinding extends ViewDataBinding {

    public final ViewFlipper flipper;

    protected ViewFlipperDataBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ViewFlipper flipper
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.flipper = flipper;
    }

}
