/*
 * Holds a regex and its replacement; RULES is a one-element immutable list.
 */
package app.model;

import java.util.Collections;
import java.util.List;

/**
 * A regular expression and its replacement, applied to a camera id to make the chat room's name.
 */
public final class ReplacementRule {

    /**
     * Each character that an XMPP local part forbids, and white space, becomes "_".
     */
    public static final List<ReplacementRule> RULES =
            Collections.singletonList(new ReplacementRule("[\"&'/:<>@\\s]", "_"));

    /**
     * Under RULES, for example, cam 1/a@b becomes cam_1_a_b.
     */
    public final String pattern;
    public final String replacement;

    public ReplacementRule(final String pattern, final String replacement) {
        this.pattern = pattern;
        this.replacement = replacement;
    }
}
