/*
 * Test types a ranking can be filtered by, each carrying the path token that buildUrl puts in the
 * request; OFF has none.
 */
package app.ranking;

public enum RankingTestType {
    OFF(null),
    SIGNAL("sllpgm"),
    DOWNLOAD("urftpdllpg"),
    UPLOAD("urftpullpg"),
    PING("urplpg");

    private final String command;

    private RankingTestType(final String command) {
        this.command = command;
    }

    private String getCommand() {
        return command;
    }

    /**
     * Null-tolerant lookup: both null and OFF give null.
     */
    public static String commandOf(RankingTestType testType2) {
        return testType2 == null ? null : testType2.getCommand();
    }
}
