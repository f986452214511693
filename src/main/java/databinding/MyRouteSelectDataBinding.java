/*
 * Abstract binding for a layout with an app bar, buttons, text views, a list and a scroll view,
 * plus one variable of type MyRouteSelectFragment.ButtonHandler. The constructor stores typed view
 * references for callers. setRouteSelect is left to the implementation, which uses the handler to
 * wire click listeners.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import jp.co.weltalin.android.apps.navi.ui.components.SimpleAppBar;
import jp.co.weltalin.android.apps.navi.ui.myrouteSelect.MyRouteSelectFragment;

public abstract class MyRouteSelectDataBinding extends ViewDataBinding {

    /**
     * Holds the handler last given to setRouteSelect. It is null until then, and the
     * implementation reads it on each executeBindings.
     */
    protected MyRouteSelectFragment.ButtonHandler mRouteSelect;

    public final SimpleAppBar appBar;

    public final Button button;

    public final RelativeLayout layout;

    public final TextView title;

    public final ListView list;

    public final TextView subtitle;

    public final TextView summary;

    public final Button secondButton;

    public final TextView label;

    public final ScrollView scrollView;

    protected MyRouteSelectDataBinding(Object _bindingComponent, View _root, int _localFieldCount
        , SimpleAppBar appBar
        , Button button
        , RelativeLayout layout
        , TextView title
        , ListView list
        , TextView subtitle
        , TextView summary
        , LinearLayout linearLayout
        , Button secondButton
        , TextView label
        , ImageView image
        , ScrollView scrollView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.appBar = appBar;
        this.button = button;
        this.layout = layout;
        this.title = title;
        this.list = list;
        this.subtitle = subtitle;
        this.summary = summary;
        this.secondButton = secondButton;
        this.label = label;
        this.scrollView = scrollView;
    }

    /**
     * MyRouteSelectDataBindingImpl stores the handler, marks it dirty and requests a rebind. The
     * click listeners therefore change on the next executeBindings, not during this call.
     */
    public abstract void setRouteSelect(MyRouteSelectFragment.ButtonHandler routeSelect);

}
