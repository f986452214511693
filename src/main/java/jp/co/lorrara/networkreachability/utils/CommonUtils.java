package jp.co.lorrara.networkreachability.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtils {

    public static final String TAG = "a";
    /**
     * Evaluated once, when the class loads.
     */
    public static final boolean isApi21OrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    /**
     * Truncate string within specified length.
     *
     * @param s      String
     * @param length length to truncate
     * @return if s is null, return null. if s is less than or equal to truncate
     * length return s, otherwise return s.substring(0,length)
     */
    public static String truncate(String s, int length) {
        if (s == null) {
            return null;
        } else if (s.length() > length) {
            // A negative length throws StringIndexOutOfBoundsException.
            return s.substring(0, length);
        } else {
            return s;
        }
    }

    /**
     * Pad Left side of string with specified character
     *
     * @param s      String to pad
     * @param pad    Padding character
     * @param length Expected length
     */
    public static String padLeft(String s, final String pad, int length) {
        // pad is appended (length - s.length()) times whatever its own length. padLeft("7", "0",
        // 3) gives "007", while pad "ab" gives "abab7". A null s throws.
        final StringBuilder sb = new StringBuilder();
        if (s.length() < length) {
            for (int i = 0; i < length - s.length(); i++) {
                sb.append(pad);
            }
        }
        sb.append(s);
        return sb.toString();
    }

    /**
     * Format date to string. Format "yyyy-MM-dd HH:mm:ss.SSS"
     *
     * @param date Date to format
     * @return If date is null return null, otherwise return date string
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDate(Date date) {
        if (date == null) return null;

        // A new SimpleDateFormat per call, since instances are not thread-safe. Locale.US keeps
        // the digits ASCII; the default time zone applies.
        DateFormat df = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss.SSS"
            , Locale.US);
        return df.format(date);
    }

    /**
     * Join array elements using given separator
     *
     * @param array     Array with int elements
     * @param separator Delimiter
     * @return Joined string
     */
    public static String join(int[] array, String separator) {
        // A null array throws. {1, 2, 3} with "," gives "1,2,3".
        if (array.length == 0) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i != 0) sb.append(separator);
            sb.append(array[i]);
        }
        return sb.toString();
    }

    /**
     * @param context Context
     * @return Check the state that former Android API level target device is
     * connected to the network if true
     */
    public static boolean isNetworkConnected(Context context) {

        // Returns false on a null context, without the ACCESS_NETWORK_STATE permission, or with no
        // ConnectivityManager. Only the active network is checked.
        Boolean ret = false;

        if (context == null) {
            DebugLog.warn(TAG, "isNetworkConnected: Context is null.");
            return ret;
        }

        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            return ret;
        }

        final ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn == null) {
            return ret;
        }
        final NetworkInfo info = conn.getActiveNetworkInfo();
        ret = info != null && info.isConnected();

        return ret;
    }

    /**
     * @param ipLine     IPLine
     * @param separator  separator chara
     * @return Split the IP
     */
    public static int[] parseIntArray(String ipLine, String separator) {
        int[] ipArr;
        if (TextUtils.isEmpty(ipLine)) {
            ipArr = new int[0];
        } else {
            // separator is a regular expression, so "." must be passed as "\\.". A non-numeric
            // part, an empty one included, throws NumberFormatException.
            String[] ipLineArray = ipLine.split(separator);
            // Needed because splitting e.g. "," on "," yields an empty array once trailing empty
            // strings are dropped.
            if (ipLineArray.length == 0) {
                ipArr = new int[0];
            } else {
                ipArr = new int[ipLineArray.length];
                for (int i = 0, j = ipLineArray.length; i < j; i++) {
                    ipArr[i] = Integer.valueOf(ipLineArray[i]);
                }
            }
        }
        return ipArr;
    }
}
