/*
 * Reads a font-family XML resource through an XmlPullParser and returns either a
 * FontProviderEntry, when the family tag carries provider authority, package and query, or a
 * FontFamilyFiles with one FontFile per nested font tag. parse skips to the first start tag,
 * parseFamily reads the family attributes and picks the branch, and parseFont reads each font
 * entry. skipElement consumes unwanted subtrees, and loadCertificates with decodeSignatures turns
 * a certificate array resource into lists of decoded bytes for the provider request.
 */
package app.fonts;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.Base64;
import android.util.TypedValue;
import android.util.Xml;

import androidx.core.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import fontprovider.FontProviderRequest;

/**
 * Parser to parse font resource files.
 */
public class FontResourceParser {

    /**
     * Reports the TypedValue type of an entry; from Lollipop on TypedArray.getType is used, while
     * older platforms copy the entry into a TypedValue and read its type field.
     */
    private static int getValueType(TypedArray a, int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return a.getType(index);
        } else {
            final TypedValue tv = new TypedValue();
            a.getValue(index, tv);
            return tv.type;
        }
    }

    /**
     * A interface to represent result of parsing font-family resource xml file.
     */
    public interface FontFamilyResult {}

    /**
     * A class to represent a file-based font family.
     */
    public static final class FontFamilyFiles implements FontFamilyResult {
        private final FontFile[] mFonts;
        public FontFamilyFiles(FontFile[] fonts) {
            mFonts = fonts;
        }

        public FontFile[] getFonts() {
            return mFonts;
        }
    }

    /**
     * A class to represent provider-based font family.
     */
    public static final class FontProviderEntry implements FontFamilyResult {
        private final FontProviderRequest mRequest;
        private final int mStrategy;
        private final int mTimeoutMs;
        private final String mSystemFamilyName;

        public FontProviderEntry(FontProviderRequest request, int strategy,
                          int timeoutMs, String systemFamilyName) {
            mRequest = request;
            mStrategy = strategy;
            mTimeoutMs = timeoutMs;
            mSystemFamilyName = systemFamilyName;
        }

        public int getStrategy() {
            return mStrategy;
        }

        public int getTimeoutMs() {
            return mTimeoutMs;
        }

        public FontProviderRequest getRequest() {
            return mRequest;
        }

        public String getSystemFamily() {
            return mSystemFamilyName;
        }
    }

    /**
     * A class to represent a file in font family xml.
     */
    public static final class FontFile {
        private final String mFileName;
        private final int mWeight;
        private final boolean mItalic;
        private final String mVariationSettings;
        private final int mTtcIndex;
        private final int mResourceId;

        public FontFile(String fileName, int weight, boolean italic, String variationSettings,
                               int ttcIndex, int resourceId) {
            mFileName = fileName;
            mWeight = weight;
            mItalic = italic;
            mVariationSettings = variationSettings;
            mTtcIndex = ttcIndex;
            mResourceId = resourceId;
        }

        public String getFileName() {
            return mFileName;
        }

        public int getWeight() {
            return mWeight;
        }

        public boolean isItalic() {
            return mItalic;
        }

        public String getVariationSettings() {
            return mVariationSettings;
        }

        public int getTtcIndex() {
            return mTtcIndex;
        }

        public int getResourceId() {
            return mResourceId;
        }
    }

    /**
     * Returns an empty list when the id is 0 or the array is empty. If the first entry is a
     * reference, each non-zero entry names a string array that yields one decoded set, so two
     * references give two lists; otherwise the whole array is one string array and yields a single
     * set.
     */
    public static List<List<byte[]>> loadCertificates(Resources resources, int certificatesId) {
        if (certificatesId == 0) {
            return Collections.emptyList();
        }
        final TypedArray typedArray = resources.obtainTypedArray(certificatesId);
        try {
            if (typedArray.length() == 0) {
                return Collections.emptyList();
            }
            final List<List<byte[]>> result = new ArrayList<>();
            if (getValueType(typedArray, 0) == TypedValue.TYPE_REFERENCE) {
                for (int i = 0; i < typedArray.length(); i++) {
                    final int certId = typedArray.getResourceId(i, 0);
                    if (certId != 0) {
                        result.add(decodeSignatures(resources.getStringArray(certId)));
                    }
                }
            } else {
                result.add(decodeSignatures(resources.getStringArray(certificatesId)));
            }
            return result;
        } finally {
            // Recycled in finally so the TypedArray is released on every path, including the early
            // empty return and an exception thrown while decoding.
            typedArray.recycle();
        }
    }

    public static FontFamilyResult parse(XmlPullParser parser, Resources resources)
        throws XmlPullParserException, IOException {
        int type;
        // Advances past anything that is not a start tag, such as text or comments, stopping at
        // the first element or at the end of the document.
        while ((type = parser.next()) != XmlPullParser.START_TAG
            && type != XmlPullParser.END_DOCUMENT) {
            // Empty loop
        }

        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }
        return parseFontFamily(parser, resources);
    }

    /**
     * require throws XmlPullParserException unless the current event is a font-family start tag,
     * so a root element with another name fails here.
     */
    private static FontFamilyResult parseFontFamily(XmlPullParser parser, Resources resources)
        throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "font-family");
        final String tag = parser.getName();
        if (tag.equals("font-family")) {
            return parseFamily(parser, resources);
        }
        skipElement(parser);
        return null;
    }

    /**
     * Reads every family attribute and recycles the array before moving the parser, since the
     * attribute set belongs to the current tag. The provider branch needs authority, package and
     * query all non-null; otherwise the method collects font children and returns null when there
     * are none.
     */
    private static FontFamilyResult parseFamily(XmlPullParser parser, Resources resources)
        throws XmlPullParserException, IOException {
        final TypedArray array = resources.obtainAttributes(Xml.asAttributeSet(parser),
            R.styleable.g);
        final String authority = array.getString(R.styleable.h);
        final String providerPackage = array.getString(R.styleable.l);
        final String query = array.getString(R.styleable.m);
        final int certificatesArray = array.getResourceId(R.styleable.i, 0);
        final int strategy = array.getInteger(R.styleable.j, 1);
        final int timeoutMs = array.getInteger(R.styleable.k, 500);
        final String systemFamilyName = array.getString(R.styleable.n);
        array.recycle();
        if (authority != null && providerPackage != null && query != null) {
            while (parser.next() != XmlPullParser.END_TAG) {
                // Ignore all the children of family tags.
                skipElement(parser);
            }
            final List<List<byte[]>> certs = loadCertificates(resources, certificatesArray);
            return new FontProviderEntry(
                new FontProviderRequest(authority, providerPackage, query, certs),
                strategy, timeoutMs, systemFamilyName);
        }

        final List<FontFile> fonts = new ArrayList<>();
        while (parser.next() != XmlPullParser.END_TAG) {
            // Only start tags are handled; text between children is passed over so skipElement is
            // entered only at a start tag.
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;

            final String tag = parser.getName();
            if (tag.equals("font")) {
                fonts.add(parseFont(parser, resources));
            } else {
                skipElement(parser);
            }
        }
        if (fonts.isEmpty()) {
            // No fonts defined. We cannot create the family.
            return null;
        }

        return new FontFamilyFiles(fonts.toArray(new FontFile[fonts.size()]));
    }

    /**
     * Each attribute is read from one of two indices: the first when the array has a value there,
     * else the second, whose default applies if that is absent too. Weight defaults to 400 and ttc
     * index to 0; italic is true only when the stored integer is exactly 1, so 0, 2 or absent all
     * mean upright.
     */
    private static FontFile parseFont(XmlPullParser parser, Resources resources)
        throws XmlPullParserException, IOException {
        final TypedArray array = resources.obtainAttributes(Xml.asAttributeSet(parser),
            R.styleable.o);
        final int weightAttr = array.hasValue(R.styleable.x)
            ? R.styleable.x : R.styleable.q;
        final int weight = array.getInt(weightAttr, 400);
        final int italicAttr = array.hasValue(R.styleable.v)
            ? R.styleable.v : R.styleable.r;
        final boolean isItalic = 1 == array.getInt(italicAttr, 0);
        final int ttcIndexAttr = array.hasValue(R.styleable.y)
            ? R.styleable.y : R.styleable.s;
        final String variationSettings = array.getString(
            array.hasValue(R.styleable.w) ? R.styleable.w : R.styleable.t);
        final int ttcIndex = array.getInt(ttcIndexAttr, 0);
        final int resourceAttr = array.hasValue(R.styleable.u)
            ? R.styleable.u : R.styleable.p;
        // One attribute yields both the resource id and its string form; resourceId stays 0 when
        // it holds no reference.
        final int resourceId = array.getResourceId(resourceAttr, 0);
        final String filename = array.getString(resourceAttr);
        array.recycle();

        // For a font tag with no content, the first next already returns its end tag and the
        // caller's loop continues from there.
        while (parser.next() != XmlPullParser.END_TAG) {
            skipElement(parser);
        }

        return new FontFile(filename, weight, isItalic, variationSettings, ttcIndex, resourceId);
    }

    /**
     * Must be entered with the parser on a start tag, which depth counts as 1; nested start and
     * end tags raise and lower it. For a tag a holding one empty child b, b's start gives 2, b's
     * end 1, and a's end 0, where the method returns.
     */
    private static void skipElement(XmlPullParser parser)
        throws XmlPullParserException, IOException {
        int depth = 1;
        while (depth > 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * Decodes each string with Base64.DEFAULT in order, giving one byte array per input string;
     * Base64.decode throws IllegalArgumentException on malformed input.
     */
    private static List<byte[]> decodeSignatures(String signatures[]) {
        final List<byte[]> result = new ArrayList<>();
        for (String s: signatures) {
            result.add(Base64.decode(s, Base64.DEFAULT));
        }
        return result;
    }
}
