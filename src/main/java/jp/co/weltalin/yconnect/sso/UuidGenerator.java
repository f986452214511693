/*
 * Returns a fresh random UUID in its standard hyphenated text form.
 */
package jp.co.weltalin.yconnect.sso;

import java.util.UUID;

public class UuidGenerator {
    public static String generate() {
        return UUID.randomUUID().toString();
    }
}
