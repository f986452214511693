/*
 * Final class with no members whose private constructor blocks outside instantiation.
 */
package jp.co.weltalin.android.velvovik2.recognizer;

public final class R$attr {
   private R$attr() {
   }
}
