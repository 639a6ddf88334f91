/*
 * Test kinds with explicit integer codes that do not depend on declaration order, so the codes
 * stay stable if the constants are reordered.
 */
package pl.rendator.rfcore.parse.check.template.creator;

public enum TestType {
    UNKNOWN(0),
    PING(1),
    FULL(2),
    YOUTUBE(3),
    FULL_AND_YOUTUBE(4),
    YOUTUBE_PRO(5),
    FULL_AND_YOUTUBE_PRO(6),
    VKONTAKTE(7),
    FULL_AND_VKONTAKTE(8),
    VKONTAKTE_PRO(9),
    FULL_AND_VKONTAKTE_PRO(10),
    FULL_AND_VIDEO(11),
    FULL_AND_VIDEO_PRO(12),
    FEEDBACK(13),
    DOWNLOAD(14),
    UPLOAD(15),
    STREAMING(16),
    STREAMING_PRO(17),
    COMPOSITE(18);

    private final int mValue;

    private TestType(final int value) {
        mValue = value;
    }

    /**
     * Linear search by code. For example, 14 gives DOWNLOAD. An unknown code gives UNKNOWN, the
     * same as 0.
     */
    public static TestType valueOf(final int value) {
        for (final TestType testType : values()) {
            if (testType.mValue == value) {
                return testType;
            }
        }
        return UNKNOWN;
    }

    public int toInt() {
        return mValue;
    }
}
