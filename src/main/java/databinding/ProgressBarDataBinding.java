/*
 * Abstract binding for a layout holding a ProgressBar; its constructor forwards the binding
 * component, root view and local field count to ViewDataBinding.
 */
package databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.databinding.ViewDataBinding;

public abstract class ProgressBarDataBinding extends ViewDataBinding {

    protected ProgressBarDataBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ProgressBar progressBar
    ) {
        super(_bindingComponent, _root, _localFieldCount);
    }

}
