/*
 * Static guards that throw unchecked exceptions when a condition is false.
 */
package app.util;

/**
 * The app's one class of checks. A failed check throws with the given message.
 */
public final class Checks {

    private Checks() {
    }

    public static void check(final boolean condition) {
        // The message is null here, so the exception carries none.
        check(null, condition);
    }

    public static void check(final String message, final boolean condition) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    public static void checkArgument(final String message, final boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void assertTrue(final String message, final boolean condition) {
        // Delegates to check, so it throws IllegalStateException whether or not -ea is set; ensure
        // does the same.
        check(message, condition);
    }

    public static void ensure(final String message, final boolean condition) {
        check(message, condition);
    }
}
