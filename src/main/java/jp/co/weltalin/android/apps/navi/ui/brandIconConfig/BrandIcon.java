/*
 * Holds one brand entry that BrandIconRepository builds from icon.json: its display name, reading
 * and numeric code string, and either logo file names or a search key, depending on whether the
 * entry had an icon value. The second-layer fragment sets the checked flag from the saved
 * selection, toggles it, and reads it back to save which codes are shown and hidden.
 */
package jp.co.weltalin.android.apps.navi.ui.brandIconConfig;

import jp.co.weltalin.android.apps.navi.utility.LogoResourceLoader;
import jp.co.weltalin.android.apps.navi.utility.NoResourceException;

public class BrandIcon {
    enum IconKind {
        STYLE,
        SEARCH,
    }

    private final String name;

    private final String reading;

    private final String code;

    private final String[] iconFiles;

    private final String searchKey;

    private boolean checked = false;

    /** The icon is switched off on the map (voice operation's "off"). */
    private boolean hidden = false;

    public BrandIcon(String name, String reading, String code, String[] icons, String searchKey, IconKind iconKind) {
        this.name = name;
        this.reading = reading;
        this.code = code;
        this.iconFiles = icons;
        this.searchKey = searchKey;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public String getCode() {
        return code;
    }

    public String[] getIconFiles() {
        return iconFiles;
    }

    public String getName() {
        return name;
    }

    public String getReading() {
        return reading;
    }

    /**
     * Looks the logo resource up by code, not by the iconFiles names; a NoResourceException from
     * the loader passes on to the caller.
     */
    public int getIconResId() throws NoResourceException {
        return LogoResourceLoader.getLogoResId(this.code);
    }

    public boolean isChecked() {
        return checked;
    }
    public void onCheckChanged(boolean isChecked) {

    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
