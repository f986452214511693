/*
 * Mutable data for one RowAdapter row: four texts, an id, icon id, group id, type, visibility
 * flags and a click listener. RowAdapter may overwrite type, iconId, id and firstVisible from the
 * group id on each bind, so values set on those fields can be replaced.
 */
package jp.co.weltalin.android.apps.navi.ui.components;

import android.view.View;

public class RowItem {

    private int id;
    /**
     * Texts start empty rather than null, so RowAdapter passes a string to setText even when
     * nothing was set.
     */
    private String text = "";
    private String subText = "";

    private String detailText = "";
    private String extraText = "";
    private int iconId = 0;
    /**
     * -1 matches neither group case in RowAdapter.applyDefaults, so an item left at this value
     * keeps its own type, icon id, id and firstVisible.
     */
    private int groupId = -1;
    private int type = 0;
    private int textStyle = 0;
    private boolean firstVisible = false;
    private boolean secondVisible = false;

    private boolean thirdVisible = false;
    /**
     * When this is null, RowAdapter clears any listener left on the first button.
     */
    private View.OnClickListener clickListener = null;
    public boolean isFirstVisible() {
        return firstVisible;
    }
    public boolean isSecondVisible() {
        return secondVisible;
    }
    public boolean isThirdVisible() {
        return thirdVisible;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getSubText() {
        return subText;
    }

    public int getType() {
        return type;
    }

    public int getIconId() {
        return iconId;
    }

    public String getDetailText() {
        return detailText;
    }

    public String getExtraText() {
        return extraText;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getTextStyle() {
        return textStyle;
    }

    public void setFirstVisible(boolean firstVisible) {
        this.firstVisible = firstVisible;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
