/*
 * Holds a single compile-time constant, enabled, fixed at true.
 */
package app.stream;

/**
 * Switches of this app: the camera probe and producing are part of it.
 */
public final class Flags {

    public static final boolean enabled = true;

    private Flags() {
    }
}
