/*
 * Checked exception whose message puts "not number : " before the given text; only code in this
 * package can construct it.
 */
package jp.co.weltalin.android.apps.navi.utility;

/**
 * 数字以外には変換できない、例外クラス。
 */
public class NoNumberException extends Exception {

    private static final long serialVersionUID = -6096799815814004651L;

    NoNumberException(String aMsg){

        super("not number : " + aMsg);

    }
}
