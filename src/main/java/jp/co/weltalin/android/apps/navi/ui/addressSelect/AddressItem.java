/*
 * Holds one address-directory row: label, name, kana, area code, extra code, a flag for a deeper
 * level and a flag for matching an initial label. The parser fills it, AddressSelectResult sorts
 * and marks it, and the presenter indexes it by name.
 */
package jp.co.weltalin.android.apps.navi.ui.addressSelect;

public class AddressItem
{
    private String label = null;
    private String areaCode = null;
    private String name = null;
    private String kana = null;
    private String extraCode = null;
    private boolean next = false;
    /**
     * Set by markInitialMatches in AddressSelectResult when this is the first row carrying an
     * initial's label.
     */
    private boolean selected = false;

    public String getAreaCode()
    {
        return areaCode;
    }

    public String getExtraCode()
    {
        return extraCode;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public String getKana()
    {
        return kana;
    }

    public String getLabel()
    {
        return label;
    }

    public String getName()
    {
        return name;
    }

    public boolean isNext()
    {
        return next;
    }

    public void setAreaCode(String _areaCode)
    {
        areaCode = _areaCode;
    }

    public void setExtraCode(String _extraCode)
    {
        extraCode = _extraCode;
    }

    public void setSelected(boolean _selected)
    {
        selected = _selected;
    }

    /**
     * Null and empty input are both ignored, so a missing or blank kana keeps the earlier value,
     * which stays null if never set.
     */
    public void setKana(String _kana)
    {
        if(_kana == null){
            return;
        }
        if(!_kana.equals("")) {
            kana = _kana;
        }
    }

    public void setLabel(String _label)
    {
        label = _label;
    }

    public void setLatitude(String _lati)
    {
        // unused
    }

    public void setLongitude(String _longi)
    {
        // unused
    }

    public void setName(String _name)
    {
        name = _name;
    }

    public void setNext(boolean _next)
    {
        next  = _next;
    }

}
