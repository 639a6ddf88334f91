package app.benchmark.tests;

/**
 * The numbers are the stored form of each state.
 */
public enum TestState {
    UNKNOWN(0),
    NEW(1),
    STARTED(2),
    FINISHED(3);

    /**
     * Wartość liczbowa stanu
     */
    private final int value;

    TestState(int value) {
        this.value = value;
    }

    /**
     * Zwraca stan testu dla podanej liczby stanu lub UNKNOWN
     */
    public static TestState fromValue(int value) {
        for (TestState type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return UNKNOWN;
    }

    /**
     * Zwraca wartość liczbową stanu testu
     */
    public int getValue() {
        return value;
    }
}
