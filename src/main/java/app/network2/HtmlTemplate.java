/*
 * Builds the login and account-switch HTML pages by reading a raw text template and replacing
 * %-prefixed placeholders with values from a CustomizeViewInfo passed in the Bundle. Where a value
 * is missing, it falls back to bundled drawables and fixed sizes, colours and text. buildLoginHtml
 * and buildSwitchHtml each read their template through readRawResource. The switch page then runs
 * the full login substitution first and adds alias names and their font sizes. Placeholders are
 * replaced by regex in a fixed order, because some tokens are prefixes of others.
 */
package app.network2;

import android.content.Context;
import android.os.Bundle;

import app.util.CollectionUtils;
import app.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import jp.co.weltalin.yconnect.sdk.R;
import jp.co.weltalin.yconnect.sso.CustomizeViewInfo;

public class HtmlTemplate {

    private static final String TAG = "b";

    /**
     * Null, empty and whitespace-only text all count as unset, so "  " yields defaultValue, while
     * " a " is returned as is without trimming.
     */
    static String orDefault(String str, String defaultValue) {
        if (str == null || str.trim().length() == 0) {
            return defaultValue;
        }
        return str;
    }

    /**
     * An IOException from reading the template propagates to the caller, and no substitution
     * happens.
     */
    public static String buildLoginHtml(Context context, Bundle extras) throws IOException {
        return applyCustomView(context, extras, readRawResource(context, R.raw.b));
    }

    public static String buildSwitchHtml(Context context, Bundle extras) throws IOException {
        return applySwitchView(context, extras, readRawResource(context, R.raw.c));
    }

    /**
     * A missing "customViewInfo" extra is replaced by a new CustomizeViewInfo so the getters below
     * can still be called. Any value they leave null, blank or zero takes the default given here.
     */
    static String applyCustomView(Context context, Bundle extras, String html) {
        CustomizeViewInfo customizeViewInfo =
                (CustomizeViewInfo) extras.getSerializable("customViewInfo");
        if (customizeViewInfo == null) {
            customizeViewInfo = new CustomizeViewInfo();
            Logger.info(TAG, "Uncustomized view.");
        }

        String appLogoPath = orDefault(customizeViewInfo.getAppLogoPath(),
                CollectionUtils.getResourceUri(context, R.drawable.d));
        String appTitle = orDefault(customizeViewInfo.getAppTitle(), "");

        String imgPath = orDefault(customizeViewInfo.getImgPath(),
                CollectionUtils.getResourceUri(context, R.drawable.c));
        String promoWords = orDefault(customizeViewInfo.getPromoWords(),
                "Yahoo! JAPAN IDでログインできます");

        // Sizes are emitted as pixels. Because zero means unset, a caller cannot ask for a zero
        // size.
        int appLogoWidth = defaultIfZero(customizeViewInfo.getAppLogoWidth(), 136);
        int appLogoHeight = defaultIfZero(customizeViewInfo.getAppLogoHeight(), 34);
        int imgWidth = defaultIfZero(customizeViewInfo.getImgWidth(), 200);
        int imgHeight = defaultIfZero(customizeViewInfo.getImgHeight(), 115);
        int imgPaddingUD = defaultIfZero(customizeViewInfo.getImgPaddingUD(), 12);
        int imgPaddingLR = defaultIfZero(customizeViewInfo.getImgPaddingLR(), 20);

        String btnCharColor = orDefault(customizeViewInfo.getBtnCharColor(), "#fff");
        String btnBgColor = orDefault(customizeViewInfo.getBtnBgColor(), "#21aa99");
        String imgBgColor = orDefault(customizeViewInfo.getImgBgColor(), "#21aa99");

        // Order matters: "%imgWidthLandscape" is replaced before "%imgWidth", because the shorter
        // token is its prefix and would otherwise leave "Landscape" trailing after "200px". The
        // same holds for the heights. Landscape sizes are 60% rounded, e.g. width 200 gives 120px
        // and height 115 gives 69px.
        return html
                .replaceAll("%appsso_y129",
                        CollectionUtils.getResourceUri(context, R.drawable.k))
                .replaceAll("%appLogoPath", appLogoPath)
                .replaceAll("%appLogoWidth", appLogoWidth + "px")
                .replaceAll("%appLogoHeight", appLogoHeight + "px")
                .replaceAll("%appTitle", appTitle)
                .replaceAll("%imgPath", imgPath)
                .replaceAll("%imgWidthLandscape", Math.round(imgWidth * 0.6) + "px")
                .replaceAll("%imgWidth", imgWidth + "px")
                .replaceAll("%imgHeightLandscape", Math.round(imgHeight * 0.6) + "px")
                .replaceAll("%imgHeight", imgHeight + "px")
                .replaceAll("%imgPaddingUD", imgPaddingUD + "px")
                .replaceAll("%imgPaddingLR", imgPaddingLR + "px")
                .replaceAll("%imgBgColor", imgBgColor)
                .replaceAll("%promoWords", promoWords)
                .replaceAll("%btnCharColor", btnCharColor)
                .replaceAll("%btnBgColor", btnBgColor);
    }

    /**
     * The alias values come from the "alias_src" and "alias_dst" extras and must be non-null,
     * since getFontSize calls length() on them.
     */
    static String applySwitchView(Context context, Bundle extras, String html) {
        String result = applyCustomView(context, extras, html);

        String aliasSrc = extras.getString("alias_src");
        String aliasDst = extras.getString("alias_dst");
        String aliasSrcFontSize = getFontSize(aliasSrc);
        String aliasDstFontSize = getFontSize(aliasDst);

        // %switchWords always receives the same fixed prompt text; only the aliases and their
        // sizes vary per call.
        return result
                .replaceAll("%switchWords", "このアプリで利用するIDを選択してください。")
                .replaceAll("%alias_src", aliasSrc)
                .replaceAll("%alias_dst", aliasDst)
                .replaceAll("%aliasSrcFontSize", aliasSrcFontSize)
                .replaceAll("%aliasDstFontSize", aliasDstFontSize);
    }

    /**
     * Longer text gets a smaller font: 1–20 characters give 16px, 21–26 give 13px, and anything
     * else, including an empty string, gives 11px. For example, a 24-character alias gets 13px.
     */
    static String getFontSize(String str) {
        int length = str.length();
        if (1 <= length && length <= 20) {
            return "16px";
        } else if (21 <= length && length <= 26) {
            return "13px";
        } else {
            return "11px";
        }
    }

    /**
     * Reads the resource line by line with the platform default charset and rejoins the lines with
     * "\n". Every line, including the last, therefore ends in a newline whatever line endings the
     * resource had.
     */
    static String readRawResource(Context context, int resourceId) throws IOException {
        InputStream is = context.getResources().openRawResource(resourceId);
        StringBuilder stringBuilder = new StringBuilder();

        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
        String line;
        while ((line = bufferedReader.readLine()) != null) {
            stringBuilder.append(line);
            stringBuilder.append("\n");
        }

        String result = stringBuilder.toString();

        is.close();
        bufferedReader.close();
        return result;
    }

    static int defaultIfZero(int value, int defaultValue) {
        return value == 0 ? defaultValue : value;
    }

}
