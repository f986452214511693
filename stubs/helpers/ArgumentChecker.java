package helpers;

/**
 * Stand-in for the argument check of the startup SDK that startup.SdkInitializer drives (its
 * helpers.* and initializers.* are not in the sources): a null argument is refused with the
 * caller's message.
 */
public final class ArgumentChecker {
    private ArgumentChecker() {
    }

    public static <T> T checkNotNull(T value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
        return value;
    }
}
