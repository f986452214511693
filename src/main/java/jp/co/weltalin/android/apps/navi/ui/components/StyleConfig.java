/*
 * Plain holder of layout and display options: texts, margins, paddings, sizes, counts, selection,
 * opacity, chips and flags. The constructor fills defaults through initDefaults. After that,
 * setters only store values and getters return them, with no checks or derived values.
 */
package jp.co.weltalin.android.apps.navi.ui.components;

import android.widget.LinearLayout;

import java.util.ArrayList;

public class StyleConfig {

    private String titleText;
    private String subtitleText;
    private int marginLeft;
    private int marginRight;
    private int orientation;
    private boolean enabled;
    private int spacing;
    private int minWidth;
    private int minHeight;
    private int maxWidth;
    private int textGravity;
    private int gapSize;
    private int paddingTop;
    private int paddingLeft;
    private int paddingBottom;
    private String hintText;
    private String footerText;
    private int cornerRadius;
    private int titleSize;
    private int subtitleSize;
    private ArrayList<SimpleChip> chips;
    private boolean editable;
    private int maxCount;
    private float opacity;
    private boolean selected;
    private boolean visible;
    private int selectedIndex;
    private boolean closable;
    private int iconSize;
    private String tagText;
    private float scale;
    private SettingRowView colorTheme;
    private int count;
    private int iconPadding;
    private int itemMode;
    private int mode;

    public StyleConfig() {
        initDefaults();
    }

    /**
     * Margins, spacing, gapSize and iconPadding start at 0. Sizes, paddings, counts, indexes,
     * textGravity and cornerRadius start at -1, outside the range of real sizes and indexes, so
     * they can be told apart from an explicit 0. The string fields and colorTheme are not touched
     * here and start as null; itemMode and mode start at the Java default of 0.
     */
    private void initDefaults() {
        textGravity = -1;
        orientation = LinearLayout.VERTICAL;
        marginLeft = 0;
        marginRight = 0;
        enabled = true;
        spacing = 0;
        minWidth = -1;
        minHeight = -1;
        maxWidth = -1;
        paddingTop = -1;
        paddingBottom = -1;
        paddingLeft = -1;
        // scale and opacity start at 1.0f rather than the Java default of 0.
        scale = 1.0f;
        count = -1;
        selectedIndex = -1;
        maxCount = -1;
        opacity = 1.0f;
        iconSize = -1;
        titleSize = -1;
        subtitleSize = -1;
        // Of the flags, enabled, visible and editable start true, while selected and closable
        // start false.
        selected = false;
        gapSize = 0;
        visible = true;
        closable = false;
        cornerRadius = -1;
        iconPadding = 0;
        chips = null;
        editable = true;

    }

    /** Stamped by SimpleList.setAdapter from the list's item mode. */
    public void setItemMode(int itemMode) {
        this.itemMode = itemMode;
    }

    /** Stamped by SimpleList.setAdapter from the list's mode. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTitleText(String title) {
        this.titleText = title;
    }

    public void setSubtitleText(String subtitle) {
        this.subtitleText = subtitle;
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setTextGravity(int textGravity) {
        this.textGravity = textGravity;
    }

    public void setGapSize(int gapSize) {
        this.gapSize = gapSize;
    }

    /**
     * Stored as given, with no range check; the same holds for setOpacity, so values outside 0 to
     * 1 are kept.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Not checked against count or maxCount; -1 is the starting value.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setSubtitleSize(int subtitleSize) {
        this.subtitleSize = subtitleSize;
    }

    public void setClosable(boolean closeable) {
        this.closable = closeable;
    }

    public void setIconPadding(int padding) {
        this.iconPadding = padding;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    /**
     * The list is kept by reference, so later changes to it show through getChips; null is
     * accepted and is the starting value.
     */
    public void setChips(ArrayList<SimpleChip> chips) {
        this.chips = chips;
    }

    public void setTagText(String tagText) {
        this.tagText = tagText;
    }

    /**
     * Returns -1 until setCount is called; getMaxCount and getSelectedIndex behave the same way.
     */
    public int getCount() {
        return count;
    }

    public float getScale() {
        return scale;
    }

    public String getTagText() {
        return tagText;
    }

    public SettingRowView getColorTheme() {
        return colorTheme;
    }

    public int getGapSize() {
        return gapSize;
    }

    public int getIconSize() {
        return iconSize;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public int getSubtitleSize() {
        return subtitleSize;
    }

    public boolean isClosable() {
        return closable;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public int getIconPadding() {
        return iconPadding;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public String getHintText() {
        return hintText;
    }

    public ArrayList<SimpleChip> getChips() {
        return chips;
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * 縦横の表示方法
     * @return 既定値は LinearLayout.VERTICAL
     *
     */
    public int getOrientation() {
        return orientation;
    }


    public int getMaxCount() {
        return maxCount;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String getTitleText() {
        return titleText;
    }

    public String getSubtitleText() {
        return subtitleText;
    }

    public String getFooterText() {
        return footerText;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getSpacing() {
        return spacing;
    }

    public int getMinWidth() {
        return minWidth;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getTextGravity() {
        return textGravity;
    }

    public float getOpacity() {
        return opacity;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isSelected() {
        return selected;
    }
}
