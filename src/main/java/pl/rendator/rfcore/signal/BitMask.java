/*
 * Enum of fixed low-bit masks for boxed Integer and Long readings. A null input is returned as
 * null, and the MAX_VALUE of the matching type is returned as is rather than masked.
 */
package pl.rendator.rfcore.signal;

// Keeps the low bits of a value; the "unavailable" marker passes unchanged
public enum BitMask {
    MASK_6(0x003FL),
    MASK_9(0x01FFL),
    MASK_16(0xFFFFL),
    MASK_18(0x3FFFFL),
    MASK_24(0x00FFFFFFL),
    MASK_28(0x0FFFFFFFL),
    MASK_36(0x0000000FFFFFFFFFL);

    private final int defaultInt = Integer.MAX_VALUE;
    private final long defaultLong = Long.MAX_VALUE;

    private final long mask;

    BitMask(long mask) {
        this.mask = mask;
    }

    public Integer applyMask(Integer value) {
        if (value == null)
            return null;

        // Example: MASK_16 on -1 sign-extends to a long, keeps 0xFFFF and yields 65535.
        return value == defaultInt ? defaultInt : (int) (mask & value);
    }

    public Long applyMaskLong(Long value) {
        if (value == null)
            return null;

        return value == defaultLong ? defaultLong : mask & value;
    }
}
