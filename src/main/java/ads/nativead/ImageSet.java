/*
 * Pairs two icon bitmaps, loaded from PngIcons when an instance is built, with a list of keyed
 * text groups. Each group holds entries that carry a text and a fallback text. NativeAdData keeps
 * one of these in its imageSet field, and callers fill or replace the group and entry lists
 * through the setters.
 */
package ads.nativead;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.images.PngIcons;
import app.util3.StringConstants;

public class ImageSet {

    public Bitmap primaryBitmap;
    public Bitmap secondaryBitmap;
    /**
     * Starts empty; setGroups swaps in the caller's list reference, which may be null, and
     * getGroups returns that same list.
     */
    public List<TextGroup> groups = new ArrayList<TextGroup>();

    public ImageSet() {
        new HashMap<>();
        primaryBitmap = PngIcons.getLargeIcon();
        secondaryBitmap = PngIcons.getSmallIcon();
    }

    public Bitmap getPrimaryBitmap() {
        return primaryBitmap;
    }

    public void setGroups(List<TextGroup> groups) {
        this.groups = groups;
    }

    public List<TextGroup> getGroups() {
        return this.groups;
    }

    public Bitmap getSecondaryBitmap() {
        return secondaryBitmap;
    }

    public static class TextEntry {
        /**
         * Both strings start as StringConstants.defaultString, so an entry that is never set
         * returns that value rather than null.
         */
        public String text = StringConstants.defaultString;
        public String fallbackText = StringConstants.defaultString;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getFallbackText() {
            return fallbackText;
        }

        public void setFallbackText(String fallbackText) {
            this.fallbackText = fallbackText;
        }
    }

    public static class TextGroup {
        public String key = StringConstants.defaultString;
        public List<TextEntry> entries = new ArrayList<TextEntry>();

        public List<TextEntry> getEntries() {
            return entries;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setEntries(List<TextEntry> entries) {
            this.entries = entries;
        }

        public String getKey() {
            return key;
        }
    }
}
