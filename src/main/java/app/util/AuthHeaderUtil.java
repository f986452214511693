package app.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the parameters of a WWW-Authenticate header, e.g. {@code Bearer error="104",
 * error_description="..."}: the auth scheme before the first parameter is skipped, each
 * {@code name=value} pair is kept with its quotes removed.
 */
public final class AuthHeaderUtil {

    private AuthHeaderUtil() {
    }

    public static Map<String, String> parse(String header) {
        Map<String, String> params = new HashMap<>();
        if (header == null) {
            return params;
        }
        String rest = header.trim();
        int space = rest.indexOf(' ');
        int equals = rest.indexOf('=');
        if (space > 0 && (equals < 0 || space < equals)) {
            rest = rest.substring(space + 1);
        }
        int i = 0;
        int n = rest.length();
        while (i < n) {
            int eq = rest.indexOf('=', i);
            if (eq < 0) {
                break;
            }
            String name = rest.substring(i, eq).trim();
            int j = eq + 1;
            while (j < n && rest.charAt(j) == ' ') {
                j++;
            }
            String value;
            if (j < n && rest.charAt(j) == '"') {
                int close = rest.indexOf('"', j + 1);
                if (close < 0) {
                    close = n;
                }
                value = rest.substring(j + 1, close);
                j = close + 1;
                int comma = rest.indexOf(',', j);
                i = comma < 0 ? n : comma + 1;
            } else {
                int comma = rest.indexOf(',', j);
                int end = comma < 0 ? n : comma;
                value = rest.substring(j, end).trim();
                i = comma < 0 ? n : comma + 1;
            }
            if (!name.isEmpty()) {
                params.put(name, value);
            }
        }
        return params;
    }
}
