/*
 * Static helpers shared by the tasks: string checks and parsing, a literal replace and a
 * character-delimited split, nullable Cursor column readers, location-permission checks, UTF-8
 * encoding and a repeating-key XOR. Each method stands alone and keeps no state, except the
 * speed-country version pair, which reads and writes one preference key through PreferenceHelper.
 */
package jp.co.lorrara.networkreachability.task;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import jp.co.lorrara.networkreachability.utils.PreferenceHelper;

public final class TaskUtils {

    public static boolean isAlphabetic(String str) {
        // Only non-empty runs of ASCII letters pass: "US" is true, while "", "419", null and
        // accented letters are false.
        return str != null && str.matches("^[a-zA-Z]+$");
    }

    /**
     * Plain holder whose four fields all start as null, so callers must check each one before use.
     */
    public static class Measurement {
        public Long minValue = null;
        public Long maxValue = null;
        public String first = null;
        public String second = null;
    }

    /**
     * Returns null until saveSpeedCountryVersion has stored a value under the same key.
     */
    public static String getSpeedCountryVersion(Context context) {
        PreferenceHelper prefHelper = new PreferenceHelper(context);
        return prefHelper.preferences.getString("pref_key_speed_country_ver", null);
    }

    public static void saveSpeedCountryVersion(Context context, String version) {
        PreferenceHelper prefHelper = new PreferenceHelper(context);
        prefHelper.putString("pref_key_speed_country_ver", version);
    }

    /**
     * Strips every comma and one leading '+', then parses, so "+1,234.5" gives 1234.5f. Null,
     * empty-after-stripping or unparsable input returns fallbackValue instead of throwing.
     */
    public static float parseFloatOr(String str, float fallbackValue) {
        Float v = null;
        try {
            if (str != null) {
                str = replaceAll(str, ",", "");
                if (str.length() != 0) {
                    v = Float.parseFloat(str.startsWith("+") ? str.substring(1) : str);
                }
            }
        } catch (Exception nfe) {
            // NumberFormatException
        }
        return v == null ? fallbackValue : v; 
    }

    /**
     * Replaces every literal occurrence without regex, unlike String.replaceAll, so "1,234,567"
     * with "," and "" gives "1234567". An empty string or empty pattern returns the input
     * unchanged, and a null string or pattern throws NullPointerException.
     */
    public static String replaceAll(String string, String pattern, String replace) {
        if (string.length() == 0 || pattern.length() == 0) {
            return string;
        }
        int pos = 0;
        int index = string.indexOf(pattern, pos);
        if (index == -1) {
            return string;
        }
        int length = pattern.length();
        int replaceLength = replace.length();
        int diff = replaceLength - length;
        if (diff < 0) {
            diff = 0;
        }
        // The extra capacity leaves room for about 16 replacements longer than the pattern before
        // the builder has to grow.
        StringBuilder sb = new StringBuilder(string.length() + diff * 16);
        // limit starts at -1 and only decreases, so the loop runs until no match is left.
        int limit = -1;
        while (index != -1 && limit != 0) {
            sb.append(string.substring(pos, index));
            sb.append(replace);
            pos = index + length;
            --limit;
            index = string.indexOf(pattern, pos);
        }
        sb.append(string.substring(pos));
        return sb.toString();
    }

    public static Integer getIntColumn(Cursor cursor, String column) {
        int columnIndex = cursor.getColumnIndex(column);
        return cursor.isNull(columnIndex) ? null : cursor.getInt(columnIndex);
    }

    public static Float getFloatColumn(Cursor cursor, String column) {
        int columnIndex = cursor.getColumnIndex(column);
        return cursor.isNull(columnIndex) ? null : cursor.getFloat(columnIndex);
    }

    public static Double getDoubleColumn(Cursor cursor, String column) {
        int columnIndex = cursor.getColumnIndex(column);
        return cursor.isNull(columnIndex) ? null : cursor.getDouble(columnIndex);
    }

    public static String getStringColumn(Cursor cursor, String column) {
        int columnIndex = cursor.getColumnIndex(column);
        return cursor.isNull(columnIndex) ? null : cursor.getString(columnIndex);
    }

    public static boolean hasLocationPermission(Context context) {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                result = (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) 
                        && (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED);
            } else {
                result = (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
            }
        }
        return result;
    }

    public static boolean isCoarseLocationGranted(Context context) {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        }
        return result;
    }

    public static boolean hasNumericPrefix(String str) {
        if (str == null) {
            return false;
        }
        int len = str.length();
        if (len > 6 || len < 3) {
            return false;
        }
        String prefix = str.substring(0, 3);
        return prefix != null && prefix.matches("^[0-9]+$");
    }

    public static byte[] toUtf8Bytes(String self) {
        byte[] bytes = null;
        if (self != null) {
            try {
                bytes = self.getBytes("UTF-8");
            } catch (Exception ex) {
                bytes = null;
            }
        }
        return bytes;
    }

    /**
     * Splits on whitespace when pattern is null, on that one character when pattern has length 1,
     * and otherwise on any single character contained in pattern, not on the pattern as a
     * substring. Adjacent delimiters give empty pieces, a trailing delimiter gives a trailing "",
     * and empty input gives an empty array.
     */
    public static String[] splitWithLimit(String string, String pattern, int limit) {
        int st = 0, ed = 0, index = 0, length = string.length();
        boolean notMatch = true, match = false;

        if (length == 0) {
            return new String[0];
        }

        ArrayList<String> list = new ArrayList<String>();
        if (pattern == null) {
            while (index < length) {
                if (Character.isWhitespace(string.charAt(index))) {
                    ++ed;
                    // When the delimiter count reaches limit, the rest of the string from st,
                    // including this delimiter onward, becomes the last piece: "a,b,c" with ","
                    // and limit 2 gives ["a", "b,c"]. A limit of 0 or less never matches ed, so
                    // splitting is unlimited.
                    if (ed == limit) {
                        index = length;
                        notMatch = false;
                    } else {
                        notMatch = true;
                    }
                    list.add(string.substring(st, index));
                    st = ++index;
                    match = false;
                } else {
                    ++index;
                    match = true;
                    notMatch = false;
                }
            }
        } else if (pattern.length() == 1) {
            final char pch = pattern.charAt(0);
            while (index < length) {
                if (string.charAt(index) == pch) {
                    ++ed;
                    if (ed == limit) {
                        index = length;
                        notMatch = false;
                    } else {
                        notMatch = true;
                    }
                    list.add(string.substring(st, index));
                    st = ++index;
                    match = false;
                } else {
                    ++index;
                    match = true;
                    notMatch = false;
                }
            }
        } else {
            while (index < length) {
                if (pattern.indexOf(string.charAt(index)) >= 0) {
                    ++ed;
                    if (ed == limit) {
                        index = length;
                        notMatch = false;
                    } else {
                        notMatch = true;
                    }
                    list.add(string.substring(st, index));
                    st = ++index;
                    match = false;
                } else {
                    ++index;
                    match = true;
                    notMatch = false;
                }
            }
        }
        // Adds the final piece after the last delimiter; this is "" when the string ends with a
        // delimiter, and it is skipped after a limit cut, which already took the remainder.
        if (match || notMatch) {
            list.add(string.substring(st, index));
        }

        return list.toArray(new String[list.size()]);
    }

    /**
     * A null first argument gives false; a null second argument also gives false through
     * equalsIgnoreCase.
     */
    public static boolean equalsIgnoreCaseSafe(String string, String anotherString) {
        boolean equals = false;
        try {
            if (string != null) {
                equals = string.equalsIgnoreCase(anotherString);
            }
        } catch (Exception ex) {
            equals = false;
        }
        return equals;
    }

    public static boolean isValidInt(Integer v) {
        // Rejects null and the three extreme values MAX_VALUE, -MAX_VALUE (that is, MIN_VALUE + 1)
        // and MIN_VALUE, so the accepted range is MIN_VALUE + 2 through MAX_VALUE - 1.
        return v != null && v != Integer.MAX_VALUE && v != -Integer.MAX_VALUE && v != Integer.MIN_VALUE;
    }

    public static boolean isValidLong(Long v) {
        return v != null && v != Long.MAX_VALUE && v != -Long.MAX_VALUE && v != Long.MIN_VALUE;
    }

    public static boolean isBlank(String str) {
        boolean blank = true;
        
        int strLen;
        if (str != null && (strLen = str.length()) != 0) {
            int len = strLen;
            int st = 0;
            String pattern = " \u3000\r\n\t";
            while (len > st && pattern.indexOf(str.charAt(st)) >= 0) {
                ++st;
            }
            while (pattern.indexOf(str.charAt(len - 1)) >= 0 && len > st) {
                --len;
            }
            if (st < len) {
                str = str.substring(st, len);
            } else {
                str = null;
            }
        } else {
            str = null;
        }
        if (str != null) {
            blank = false;
        }
        
        return blank;
    }
 
    /**
     * The key repeats cyclically over the input and the output is the same length as the input, so
     * applying the same key twice gives back the original bytes. An empty key throws
     * ArithmeticException from the modulo.
     */
    public static byte[] xorBytes(byte[] inputBytes, byte[] keyBytes) {
        byte[] outputBytes = new byte[inputBytes.length];
        for (int i = 0; i < inputBytes.length; i++) {
            outputBytes[i] = (byte) (inputBytes[i] ^ keyBytes[i % keyBytes.length]);
        }
        return outputBytes;
    }

    public static Charset getUtf8Charset() {
        Charset utf8Charset = null;
        
        // StandardCharsets is only available from KitKat on, so older versions look up the charset
        // by name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            utf8Charset = Charset.forName("UTF-8");
        } else {
            utf8Charset = StandardCharsets.UTF_8;
        }
        
        return utf8Charset;
    }

}
