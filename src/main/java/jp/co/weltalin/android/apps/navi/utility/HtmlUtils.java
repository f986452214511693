/*
 * String helpers for text taken from HTML: splitting on line-break tags, undoing a few character
 * entities, and trimming both ASCII and full-width spaces. Each method works on its argument alone
 * with no shared state.
 */
package jp.co.weltalin.android.apps.navi.utility;

import java.util.ArrayList;
import java.util.List;

public class HtmlUtils {

    /**
     * Matches <br>, <BR>, <br/> and <br /> in any letter case, allowing spaces before the optional
     * slash.
     */
    private static String BR_TAG_PATTERN = "<[bB][rR] */?>" ;

    /**
     * &lt;Br&gt;要素で指定文字列を分割する
     *
     * @return 分割後の文字列リスト
     */
    public static List<String> splitByBrTag(String aHtmlText) {
        // String.split drops trailing empty pieces and the filter below drops blank ones, so
        // "a<br> <BR/>b<br>" splits to ["a", " ", "b"] and yields ["a", "b"].
        String[] input = aHtmlText.split(BR_TAG_PATTERN);

        // 分割した文字列リスト
        List<String> splittedStrings = new ArrayList<>();
        // Blank means only regex whitespace or the full-width space U+3000; empty strings match
        // too.
        String onlySpacesPattern = "^[\\s　]*$" ;
        for (String text : input) {
            if (!text.matches(onlySpacesPattern)) {
                splittedStrings.add(text);
            }
        }

        return splittedStrings;
    }

    public static String unescapeHtml(String str) {
        // &amp; is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
        return str.replaceAll("&#39;", "'")
                  .replaceAll("&lt;", "<")
                  .replaceAll("&gt;", ">")
                  .replaceAll("&amp;", "&");
    }

    /**
     * 上位，下位に付加されているホワイトスペースをトリム
     */
    public static String trimWhitespace(String aStr) {
        // null判定
        if (null == aStr){
            return "";
        }

        char[] strAry = aStr.toCharArray();

        // 上位ホワイトスペース
        int offset = 0;
        // charの範囲でループ
        int strLen = strAry.length;
        // Every char up to U+0020 counts as whitespace, so control characters are trimmed as well
        // as spaces, plus the full-width space.
        while ((offset < strLen) && ((strAry[offset] <= ' ') || (strAry[offset] == '　'))) {
            ++offset;
        }

        // 下位ホワイトスペースのcount範囲
        int cntLen = strLen;
        // offset < cntLen keeps the two scans from crossing; an all-blank input ends with offset
        // equal to cntLen and returns "".
        while ((offset < cntLen) && ((strAry[cntLen - 1] <= ' ') || (strAry[cntLen - 1] == '　'))) {
            --cntLen;
        }

        // 上位または下位にホワイトスペースがある場合
        if ((0 < offset) || (cntLen < strAry.length)) {
            return aStr.substring(offset, cntLen);
        }
        // 前後にホワイトスペースがない場合はそのまま返す
        return aStr;
    }
}
