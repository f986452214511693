/*
 * Presentation helpers for the navigation screens. They convert between dp and pixels, normalise
 * road-name markers, turn drawable resources into bitmaps, and compute MD5 hex digests. They also
 * format distances, durations and numbers into Japanese display text, and remove link underlines
 * from a TextView. The methods are independent static functions: the formatDistance pair wraps the
 * split methods and shares their rounding, and formatDurationFromSeconds feeds formatDuration.
 */
package jp.co.weltalin.android.apps.navi.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;

import androidx.appcompat.content.res.AppCompatResources;

public class UiUtils {

    public static int dpToPx(float dp, Context context){
        if (context == null) {
            return 0;
        }
        // Rounds to the nearest pixel, so 10.5dp at density 2.0 gives 21; a null context gives 0.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * 「ランプ」「ＩＣ」「ＪＣＴ」「ＰＡ」「ＳＡ」にそれぞれ値を置換する
     *
     * @param aRoadName 路線名
     * @param aIsHighway true=有料ルートは料金所に必ず置き換え
     * @return 置換後の路線名文字列
     */
    public static String replaceRoadNames(String aRoadName, boolean aIsHighway){

        // Null or empty names give "", never null.
        if(RouteListUtils.isNullOrEmpty(aRoadName)){
            return "";
        }
        if(aIsHighway){
            // The calls run in order, so ランプ is rewritten before the letter codes. replaceAll
            // takes a regex, but these literals contain no metacharacters, so each call replaces
            // every occurrence as plain text; "東京IC" becomes "東京料金所".
            return aRoadName // 有料路線は料金所に置換
                            .replaceAll("ランプ", "料金所")
                            .replaceAll("IC", "料金所")
                            .replace("ＩＣ", "料金所")
                            .replaceAll("JCT", "料金所")
                            .replaceAll("ＪＣＴ", "料金所")
                            .replaceAll("PA", "料金所")
                            .replaceAll("ＰＡ", "料金所")
                            .replaceAll("SA", "料金所")
                            .replaceAll("ＳＡ", "料金所");
        }
        // Non-toll names keep their markers but in half-width form, so "中央ランプ" becomes "中央IC" and
        // "ＰＡ" becomes "PA".
        return aRoadName // ランプはICに、全角のIC,JCT,PA,SAは半角に
                .replaceAll("ランプ", "IC")
                .replace("ＩＣ", "IC")
                .replaceAll("ＪＣＴ", "JCT")
                .replaceAll("ＰＡ", "PA")
                .replaceAll("ＳＡ", "SA");
    }

    /**
     * Returns the drawable's own bitmap for bitmap resources and renders vector resources into a
     * new ARGB_8888 bitmap at their intrinsic size. Every other drawable type gets null, including
     * a null drawable, since instanceof fails on null.
     */
    public static Bitmap getDrawableBitmap(Context aContext, int aID) {

        // 出力
        Bitmap result = null;

        // Drawableを取得
        Drawable drawable = AppCompatResources.getDrawable(aContext, aID);

        // Bitmapの場合
        if (drawable instanceof BitmapDrawable) {

            // キャスト
            BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
            // getBitmap returns the bitmap the drawable itself uses.
            result = bmpDrawable.getBitmap();

        }
        else if ((drawable instanceof VectorDrawableCompat) || (drawable instanceof VectorDrawable)) {

            // ベクター画像の場合
            result = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(result);
            // draw() paints into the drawable's current bounds, so they are set to cover the whole
            // new bitmap first.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        else {

            // 上記以外の場合
            result = null;
        }

        // 出力
        return result;
    }

    public static int dimenToPx(int id, Context context){
        if (context == null) {
            return 0;
        }
        // Reads the dimension as whole pixels, then divides by density through pxToDp and rounds,
        // so the result is in dp: 48px at density 2.0 gives 24. A null context gives 0.
        return Math.round(pxToDp(context.getResources().getDimensionPixelSize(id), context));
    }

    public static String md5String(String target) {
        if (target == null) {
            return "";
        }
        // getBytes uses the platform default charset, so the digest of non-ASCII text depends on
        // that charset.
        return md5Hex(target.getBytes());
    }

    public static String md5Hex(byte[] target) {
        if (target == null) {
            return "";
        }
        try {
            StringBuilder buf = new StringBuilder();
            // MD5 yields 16 bytes, which become 32 lowercase hex characters.
            byte[] md5 = MessageDigest.getInstance("MD5").digest(target);
            for (byte b : md5) {
                // Masking maps the signed byte to 0..255, so byte -1 becomes 255 and prints "ff";
                // values below 16 get a leading zero so every byte takes two digits, for example
                // 10 prints "0a".
                int x = ((int) b) & 0xff;
                if (x < 0x10) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(x));
            }
            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            // Returned when the MD5 algorithm is unavailable.
            return "";
        }
    }

    /**
     * 10m単位で切り上げ・1km以上はkm表示
     */
    public static String formatDistance(int aIntDis){
        String[] value = splitDistance(aIntDis);
        // Joins value and unit with no space, so 1234 gives "1.2km".
        return value[0]+value[1];
    }

    /**
     * 10m単位で切り上げ・1km以上はkm表示（桁区切りあり）
     */
    public static String formatDistanceWithComma(int aIntDis){
        String[] value = splitDistanceWithComma(aIntDis);
        // Same as formatDistance except that whole kilometres at 10km and above get grouping
        // separators, so 1234567 gives "1,234km".
        return value[0]+value[1];
    }

    /**
     * 10m単位で切り上げ・1km以上はkm表示
     *
     * @param aIntDis 距離
     * @return String[] 0 = 値, 1 = 単位
     */
    public static String[] splitDistance(int aIntDis) {
        String[] splitedString = new String[2];
        double roundDis;
        String stDis;
        double DIS_1m = 10.0;

        // 単位繰り上げ距離 km
        double DIS_NEXT_UNIT = 1000.0;
        // 少数以下桁数
        int DIS_DECIMAL_PLACE = 1;

        // 10m単位に切り上げ
        if (aIntDis % DIS_1m != 0) {
            // Rounds up to the next 10m: 1234 % 10 is 4, so ceil(123.4) is 124 and the value
            // becomes 1240. Exact multiples such as 990 stay unchanged.
            roundDis = Math.ceil(aIntDis / DIS_1m) * DIS_1m; // 10m単位に切り上げて計算
        }
        else {
            roundDis = aIntDis;
        }

        // Thresholds use the rounded value, so 995m becomes 1000 and shows as "1.0" km, not "995"
        // m.
        if (roundDis >= DIS_NEXT_UNIT*10.0) {
            // 10km以上の場合 : 少数点以下を切り捨てる
            int intRoundDis = (int)(roundDis / DIS_NEXT_UNIT);
            // Truncates to whole km: 12345 rounds to 12350, which is 12.35 km and shows as "12".
            splitedString[0] = "" + intRoundDis;
            splitedString[1] = "km";
        }
        else if (roundDis >= DIS_NEXT_UNIT) {
            // 1000m以上の場合
            roundDis = roundDis / DIS_NEXT_UNIT; // kmに変換して計算
            // One decimal with String.format rounding in the default locale, so 1240 becomes 1.24
            // and then "1.2"; the decimal separator follows the device locale.
            stDis = String.format("%." + DIS_DECIMAL_PLACE + "f", roundDis);

            splitedString[0] = stDis;
            splitedString[1] = "km";
        }
        else { // 999m以下の場合
            // Below 1000m the rounded whole metres are shown, so 990 stays "990", while 994 rounds
            // to 1000 and moves to the km branch.
            stDis = "" + (int)roundDis; // intで表示

            splitedString[0] = stDis;
            splitedString[1] = "m";
        }

        return splitedString;
    }

    /**
     * 10m単位で切り上げ・1km以上はkm表示（桁区切りあり）
     *
     * @param aIntDis 距離
     * @return String[] 0 = 値, 1 = 単位
     */
    public static String[] splitDistanceWithComma(int aIntDis) {
        String[] splitedString = new String[2];
        double roundDis;
        String stDis;
        double DIS_1m = 10.0;

        // 単位繰り上げ距離 km
        double DIS_NEXT_UNIT = 1000.0;
        // 少数以下桁数
        int DIS_DECIMAL_PLACE = 1;

        // 10m単位に切り上げ
        if (aIntDis % DIS_1m != 0) {
            roundDis = Math.ceil(aIntDis / DIS_1m) * DIS_1m; // 10m単位に切り上げて計算
        }
        else {
            roundDis = aIntDis;
        }

        if (roundDis >= DIS_NEXT_UNIT*10.0) {
            // 10km以上の場合 : 少数点以下を切り捨てる
            double doubleRoundDis = roundDis/DIS_NEXT_UNIT;
            // %,d groups thousands after truncating to whole km: 1234567 rounds to 1234570, which
            // is 1234.57 km and shows as "1,234".
            stDis = String.format("%,d", (int)doubleRoundDis);
            splitedString[0] = stDis;
            splitedString[1] = "km";
        }
        else if (roundDis >= DIS_NEXT_UNIT) {
            // 1000m以上の場合
            roundDis = roundDis / DIS_NEXT_UNIT; // kmに変換して計算
            // Same one-decimal rounding as splitDistance, so 5555 becomes 5560 and shows as "5.6".
            stDis = String.format("%,." + DIS_DECIMAL_PLACE + "f", roundDis);

            splitedString[0] = stDis;
            splitedString[1] = "km";
        }
        else { // 999m以下の場合
            stDis = "" + (int)roundDis; // intで表示

            splitedString[0] = stDis;
            splitedString[1] = "m";
        }

        return splitedString;
    }

    public static String formatDurationHtml(int mint) {
        int MIN_1HOUR = 60;

        // The unit text sits in doubly nested small tags so it renders smaller when shown as HTML.
        // 125 gives 2 with 時間 then 5 with 分, and exactly 60 gives 1時間0分 in the same markup.
        if (mint < MIN_1HOUR) {
            return mint + "<small><small>分</small></small>";
        }

        return mint / MIN_1HOUR + "<small><small>時間</small></small>"
                + mint % MIN_1HOUR + "<small><small>分</small></small>";
    }

    public static String formatDuration(int mint) {
        int MIN_1HOUR = 60;

        // Under 60 gives minutes only; otherwise hours plus leftover minutes, so 125 gives "2時間5分"
        // and 60 gives "1時間0分". Negative input stays on the minutes-only branch.
        if (mint < MIN_1HOUR) {
            return mint + "分";
        }

        return mint / MIN_1HOUR + "時間"
                + mint % MIN_1HOUR + "分";
    }

    public static String formatNumber(int value) {
        // Groups thousands with the default locale's separator, so 1234567 gives "1,234,567" in a
        // locale that uses commas.
        DecimalFormat formatter = new DecimalFormat("#,###");
        return formatter.format(value);
    }

    public static float pxToDp(float px, Context context){
        if (context == null) {
            return 0;
        }
        // Inverse of dpToPx without rounding, so 21px at density 2.0 gives 10.5; a null context
        // gives 0.
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * 秒を分単位に切り上げ・120分を超える場合は120分以上と表示
     *
     * @param aIntTime 時間
     * @return String[] 0 = 値, 1 = 単位, 2 = 繰り上げ
     */
    public static String[] splitTime(int aIntTime) {
        String[] splitedString = new String[3];
        double DIS_1MIN = 60.0;
        double DIS_OVER = 120.0;
        double roundTime;
        String stMin;

        double intMin = DIS_OVER;

        // Any part of a minute counts as a whole one: 61s gives ceil(1.02), which is 2; 60s gives
        // 1; 0s gives 0.
        roundTime = Math.ceil(aIntTime / DIS_1MIN); // 1分単位に切り上げて計算（60秒以下でも1分とする）

        // Up to 120 minutes the value is exact and element 2 is empty, so 7200s gives "120".
        if (roundTime <= intMin) { // 120分以下の場合
            stMin = "" + (int)roundTime; // intで表示

            splitedString[0] = stMin;
            splitedString[1] = "分";
            splitedString[2] = "";
        }
        else { // 120分を超える場合
            // Anything above is capped: 7201s is 121 minutes, shown as 120 with 以上 in element 2.
            stMin = "" + (int)intMin; // intで表示（120分にする）

            splitedString[0] = stMin;
            splitedString[1] = "分";
            splitedString[2] = "以上";
        }

        return splitedString;
    }

    /**
     * 秒単位の所要時間を時間・分表記に整形
     */
    public static String formatDurationFromSeconds(int aDurationSec) {
        // Integer division truncates, unlike splitTime's rounding up: 119s becomes 1 and gives
        // "1分", and 3599s gives "59分".
        int min = aDurationSec / 60;

        return formatDuration(min);
    }

    /**
     * リンクのアンダーラインを消す
     */
    public static void removeUnderlineLinks(TextView textView) {
        // A SpannableString copy of the text keeps its spans, so the existing URLSpans can be
        // found and swapped out.
        Spannable spannableText = new SpannableString(textView.getText());
        for (URLSpan currentSpan : spannableText.getSpans(0, spannableText.length(), URLSpan.class)) {
            int spanStart = spannableText.getSpanStart(currentSpan);
            int spanEnd = spannableText.getSpanEnd(currentSpan);
            // Each span is removed and replaced over the same range with the same URL, so the link
            // target stays and only the drawing changes.
            spannableText.removeSpan(currentSpan);

            UnderlinelessURLSpan underlineLessSpan = new UnderlinelessURLSpan(currentSpan.getURL());
            spannableText.setSpan(underlineLessSpan, spanStart, spanEnd, 0);
        }
        // The modified copy has to be set back on the view for the change to show.
        textView.setText(spannableText);
    }

    /**
     * アンダーラインのないスパン
     */
    private static class UnderlinelessURLSpan extends URLSpan {

        public UnderlinelessURLSpan(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            // super applies the link colour and underline first, and turning the underline off
            // afterwards is what removes it, so this order matters.
            super.updateDrawState(tp);
            tp.setUnderlineText(false);
        }
    }
}
