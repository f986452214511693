/*
 * Holds the shared fallback string, which is null, returned by JsonUtils and LogTagBuilder.
 */
package app.util3;

public final class StringConstants {
    public static final String defaultString = null;
}
