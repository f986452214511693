/*
 * Holds the data for one entry of a menu list: its kind, title, optional key, icon, count, texts
 * and the selected, highlighted and visible flags, plus an optional click listener. All five
 * shorter constructors delegate to the six-argument one. That constructor keeps the context so
 * that setIconResource can later turn a resource id into a Drawable. Most setters are fluent and
 * return the same instance, so an item is usually configured in one chained expression right after
 * construction. The getters only read the stored state back.
 */
package jp.co.weltalin.android.apps.navi.ui.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

public class MenuItem2 {
    // メニューリストで表示する項目の種類
    public enum ItemType {
        /** ヘッダー */
        HEADER,
        ITEM,
        /** フッター */
        FOOTER,
        BANNER,

        /** ドラレコ */
        DRIVE_RECORD
    }

    /**
     * Final, so it cannot change after construction. The four-argument key constructor is the only
     * one that sets it to a caller value; all the others pass an empty string.
     */
    private final String key;
    /**
     * Stored only so that setIconResource can resolve a resource id after construction. No other
     * method reads it.
     */
    private Context context;

    private String title;
    /**
     * Final, because every constructor requires a type and nothing replaces it later.
     */
    private final MenuItem2.ItemType type;

    /**
     * The text fields start as empty strings, so their getters return null only if a caller passes
     * null in.
     */
    private String subText = "";
    /**
     * Starts at 0 and goes back to 0 in clearSubText. Only withSubTextStyle stores any other
     * value.
     */
    private int subTextStyle = 0;
    private Drawable icon;
    private int count;
    private String caption = "";
    private boolean selected = false;
    private boolean highlighted = false;
    private View.OnClickListener clickListener = null;
    private String description = "";
    private boolean visible = true;
    private String hint = "";

    public MenuItem2 withDescription(String description) {
        this.description = description;
        return this;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Can only turn the flag on; no method here sets it back to false.
     */
    public MenuItem2 highlight() {
        this.highlighted = true;
        return this;
    }

    /**
     * Like highlight, this only ever sets the flag to true.
     */
    public MenuItem2 select() {
        this.selected = true;
        return this;
    }

    /**
     * Resets the text and its style together. withSubText, by contrast, leaves any style that was
     * set earlier in place.
     */
    public MenuItem2 clearSubText() {
        this.subText = "";
        this.subTextStyle = 0;
        return this;
    }

    public void clearClickListener() {
        this.clickListener = null;
    }

    /**
     * Returns the primitive field autoboxed, so the result is never null.
     */
    public Boolean isSelected() {
        return selected;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public int getCount() {
        return count;
    }

    public String getKey() {
        return key;
    }

    public String getCaption() {
        return this.caption;
    }

    public String getHint() {
        return this.hint;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public int getSubTextStyle() {
        return subTextStyle;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public String getDescription() {
        return description;
    }

    public String getSubText() {
        return subText;
    }

    public String getTitle() {
        return title;
    }

    public ItemType getType() {
        return type;
    }

    public Boolean isHighlighted() {
        return highlighted;
    }

    /**
     * Replaces any icon that was given at construction, looking the id up through the stored
     * context.
     */
    public void setIconResource(int resId) {
        this.icon = ContextCompat.getDrawable(context, resId);
    }

    public void setCount(int count) {
        this.count = count;
    }

    public MenuItem2 withCaption(String caption) {
        this.caption = caption;
        return this;
    }

    public MenuItem2 withHint(String hint) {
        this.hint = hint;
        return this;
    }

    /**
     * Changes only the text. A style set earlier by withSubTextStyle is kept.
     */
    public MenuItem2 withSubText(String text) {
        this.subText = text;
        return this;
    }

    public MenuItem2 withSubTextStyle(String text, int style) {
        this.subText = text;
        this.subTextStyle = style;
        return this;
    }

    public MenuItem2 withVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public MenuItem2 withClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    /**
     * No icon and an empty key. Like every other short form, it delegates to the six-argument
     * constructor.
     */
    public MenuItem2(Context context, String title, ItemType type, int count) {
        this(context, title, type, count, null, "");
    }

    /**
     * Resolves iconId into a Drawable immediately, through the context passed in.
     */
    public MenuItem2(Context context, String title, ItemType type, int count, int iconId) {
        this(context, title, type, count, ContextCompat.getDrawable(context, iconId), "");
    }

    public MenuItem2(Context context, String title, ItemType type, int count, Drawable icon) {
        this(context, title, type, count, icon, "");
    }

    public MenuItem2(Context context, String title, ItemType type) {
        this(context, title, type, 0, null, "");
    }

    /**
     * Empty title, count 0, no icon and an empty key; only the type is given.
     */
    public MenuItem2(Context context, ItemType type) {
        this(context, "", type, 0, null, "");
    }

    /**
     * The only constructor that sets a key; the title is left empty.
     */
    public MenuItem2(Context context, ItemType type, int count, String key) {
        this(context, "", type, count, null, key);
    }

    /**
     * Every other constructor ends up here. The values are stored as given, with no checks for
     * null.
     */
    public MenuItem2(Context context, String title, ItemType type, int count, Drawable icon, String key) {
        this.context = context;
        this.title = title;
        this.type = type;
        this.count = count;
        this.icon = icon;
        this.key = key;
    }
}
