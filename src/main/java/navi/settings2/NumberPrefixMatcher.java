/*
 * True only when the entire input is 52 followed by non-digit characters. For example, "52" and
 * "52ab" match, but "521" does not.
 */
package navi.settings2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberPrefixMatcher {
    public static boolean matches2(String input) {
        Pattern pattern = Pattern.compile("^52[^0-9]*");
        Matcher matcher = pattern.matcher(input);
        return matcher.matches();
    }
}
