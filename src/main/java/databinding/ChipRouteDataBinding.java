/*
 * Abstract binding that holds typed public final references to the text views, chip, icon, button
 * and rows of one layout. The constructor passes the component, root and local field count to
 * ViewDataBinding. It then copies each view reference into a field that is set once and never
 * reassigned.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import jp.co.weltalin.android.apps.navi.ui.components.SimpleChip;
import jp.co.weltalin.android.apps.navi.ui.view.PressAnimationButton;

public abstract class ChipRouteDataBinding extends ViewDataBinding {

    public final TextView title;

    public final TextView subtitle;

    public final TextView distance;

    public final SimpleChip chip;

    public final ImageView icon;

    public final TextView duration;

    public final LinearLayout row;

    public final TextView note;

    public final PressAnimationButton button;

    public final TextView status;

    public final TextView address;

    public final LinearLayout firstRow;

    public final LinearLayout secondRow;

    public final TextView footer;

    protected ChipRouteDataBinding(Object _bindingComponent, View _root, int _localFieldCount
        , TextView title
        , TextView subtitle
        , TextView distance
        , SimpleChip chip
        , ImageView icon
        , TextView duration
        , LinearLayout linearLayout
        , TextView note
        , LinearLayout linearLayout1
        , PressAnimationButton button
        , TextView status
        , TextView address
        , LinearLayout firstRow
        , LinearLayout secondRow
        , TextView footer
    ) {
        // super must run first, so the fields are assigned only after ViewDataBinding has taken
        // the root view.
        super(_bindingComponent, _root, _localFieldCount);
        this.title = title;
        this.subtitle = subtitle;
        this.distance = distance;
        this.chip = chip;
        this.icon = icon;
        this.duration = duration;
        // The parameter named linearLayout is stored as row, so callers reach that LinearLayout
        // through the row field.
        this.row = linearLayout;
        this.note = note;
        this.button = button;
        this.status = status;
        this.address = address;
        this.firstRow = firstRow;
        this.secondRow = secondRow;
        this.footer = footer;
    }

}
