/*
 * Abstract base binding for a layout with an app bar, an image, a divider and a list. The
 * constructor hands the binding component, root view and local field count to ViewDataBinding,
 * then keeps typed references to those views as public final fields for callers.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import jp.co.weltalin.android.apps.navi.ui.components.SimpleAppBar;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleDivider;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleList;

public abstract class AppBarListDataBinding extends ViewDataBinding {

    public final SimpleAppBar appBar;

    public final ImageView image;

    public final SimpleDivider divider;

    public final SimpleList list;

    protected AppBarListDataBinding(Object _bindingComponent, View _root, int _localFieldCount
        , SimpleAppBar appBar
        , ImageView image
        , ImageView image1
        , SimpleDivider divider
        , SimpleList list
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.appBar = appBar;
        this.image = image;
        this.divider = divider;
        this.list = list;
    }

}
