/*
 * Holds one feature's name, which the presenter uses for the screen title.
 */
package jp.co.weltalin.android.apps.navi.ui.addressSelect;

public class FeatureInfo
{
    private String name = null;

    public String getName()
    {
        return name;
    }

    public void setName(String _name)
    {
        name = _name;
    }
}
