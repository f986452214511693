/*
 * Abstract binding that holds public final references to a LinearLayout root, an icon, a label,
 * two buttons and a caption. The constructor hands the component, root view and local field count
 * to ViewDataBinding before storing each view.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class LinearLayoutDataBinding extends ViewDataBinding {

    public final LinearLayout root;

    public final ImageView icon;

    public final TextView label;

    /**
     * primaryButton and secondaryButton are assigned in parameter order; the implementation
     * decides which mapped view each one gets.
     */
    public final Button primaryButton;

    public final Button secondaryButton;

    public final TextView caption;

    protected LinearLayoutDataBinding(Object _bindingComponent, View _root, int _localFieldCount
        , LinearLayout root
        , ImageView icon
        , TextView label
        , Button primaryButton
        , Button secondaryButton
        , TextView caption
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.root = root;
        this.icon = icon;
        this.label = label;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.caption = caption;
    }

}
