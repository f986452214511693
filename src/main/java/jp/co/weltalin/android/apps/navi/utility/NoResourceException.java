/*
 * Checked exception for a missing drawable resource name; the message reads as R.drawable followed
 * by that name and keeps the underlying cause.
 */
package jp.co.weltalin.android.apps.navi.utility;

/**
 * 存在しないIDを指定した場合の例外クラス。
 */
public class NoResourceException extends Exception {

    private static final long serialVersionUID = -5155995852016874180L;

    NoResourceException(String aIdName, Throwable aE){

        super("There is no such resource : R.drawable." + aIdName, aE);

    }
}
