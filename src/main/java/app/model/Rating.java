package app.model;

/**
 * Grade given to a measured value, from very bad to very good; UNKNOWN while there is no value.
 */
public enum Rating {
    UNKNOWN,
    VERY_BAD,
    BAD,
    AVERAGE,
    GOOD,
    VERY_GOOD
}
