/*
 * Holds one initial-index entry, a label plus an empty flag; the response parser fills it and the
 * presenter reads it.
 */
package jp.co.weltalin.android.apps.navi.ui.addressSelect;

public class AddressInitialItem
{
    private String label = null;
    private boolean empty = false;

    public boolean isEmpty()
    {
        return empty;
    }

    public String getLabel()
    {
        return label;
    }

    public void setEmpty(boolean _empty)
    {
        empty = _empty;
    }

    public void setLabel(String _label)
    {
        label = _label;
    }
}
