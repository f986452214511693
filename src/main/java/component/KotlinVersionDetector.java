package component;

public final class KotlinVersionDetector {
    /** Returns the Kotlin runtime version, or null when Kotlin is not on the classpath. */
    public static String getKotlinVersion() {
        try {
            return kotlin.KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }
}
