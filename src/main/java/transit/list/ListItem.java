/*
 * Data holder for one list row: type, title, code, icon and badge bitmaps, and an enabled flag
 * that the constructor sets to true.
 */
package transit.list;

import android.graphics.Bitmap;

public class ListItem {
    private String code;
    private boolean enabled;
    private Bitmap icon;
    private Bitmap badge;
    private String title;
    private int type;

    /**
     * icon1 becomes the icon and icon2 the badge.
     */
    public ListItem(int type, int index, String title, String code, Bitmap icon1, Bitmap icon2) {
        this.type = type;
        this.title = title;
        this.code = code;
        this.icon = icon1;
        this.badge = icon2;
        this.enabled = true;
    }

    public String getCode() {
        return this.code;
    }

    public Bitmap getIcon() {
        return this.icon;
    }

    public Bitmap getBadge() {
        return this.badge;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public int getType() {
        return this.type;
    }
}
