/*
 * Builds a decorated log tag of the form prefix, space, decoration, slash, tag, and returns
 * StringConstants.defaultString when the prefix or the tag is empty.
 */
package app.util3;

import android.text.TextUtils;

public final class LogTagBuilder {
    private static String prefix = "";

    private static String decorateTag(String tag, String decoration) {
        return prefix + " " + decoration + "/" + tag;
    }

    public static synchronized String buildTag(String tag, String decoration) {
        String decoratedTag;
        if (TextUtils.isEmpty(prefix)) {
            decoratedTag = StringConstants.defaultString;
        } else if (TextUtils.isEmpty(tag)) {
            decoratedTag = StringConstants.defaultString;
        } else {
            // For prefix "P", decoration "D" and tag "T" this gives "P D/T".
            decoratedTag = decorateTag(tag, decoration);
        }
        return decoratedTag;
    }
}
