/*
 * Private constructor prevents instances; the class declares no members.
 */
package jp.co.weltalin.android.securedpreferences;

public final class R$bool {
   
    private R$bool() {}
   
}
