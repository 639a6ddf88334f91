/*
 * Records who started a test, with a stable integer code and a flag for user origin. USER, LOOP
 * and LIVE count as user-originated.
 */
package pl.rendator.rfcore.parse.check.template.creator;

public enum TestOriginator {
    UNKNOWN(0, false),
    USER(1, true),
    LOOP(2, true),
    SYSTEM(3, false),
    LIVE(4, true);

    private final int value;
    private final boolean userOriginated;

    private TestOriginator(final int value, final boolean userOriginated) {
        this.value = value;
        this.userOriginated = userOriginated;
    }

    /**
     * Linear search by code. An unknown code such as 9 gives UNKNOWN instead of throwing, unlike
     * the String valueOf.
     */
    public static TestOriginator valueOf(final int value) {
        for (final TestOriginator originator : values()) {
            if (originator.value == value) {
                return originator;
            }
        }
        return UNKNOWN;
    }

    public boolean isUserOriginated() {
        return userOriginated;
    }

    public int toInt() {
        return value;
    }
}
