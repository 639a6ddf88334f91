/*
 * Maps integer NR restriction codes 0 to 3 onto constants. fromCode turns null, or any code that
 * matches none of them such as 7, into NONE.
 */
package pl.rendator.rfcore.signal;

public enum RestrictionState {
    NONE(0),
    RESTRICTED(1),
    NOT_RESTRICTED(2),
    CONNECTED(3);

    public final int code;

    RestrictionState(int code) {
        this.code = code;
    }

    public static RestrictionState fromCode(Integer code) {
        if (code == null) {
            return NONE;
        }

        for (RestrictionState type : values()) {
            if (type.code == code) {
                return type;
            }
        }

        return NONE;
    }
}
