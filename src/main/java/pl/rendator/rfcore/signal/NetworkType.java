/*
 * Maps the integer network-type codes read from telephony to named types, each carrying a display
 * label and download and upload speed figures; fromCode does the lookup by code.
 */
package pl.rendator.rfcore.signal;

public enum NetworkType {
    UNKNOWN(0, "?", -1, -1),
    GPRS(1, "GPRS", 10000, 5000),
    EDGE(2, "EDGE", 29500, 14750),
    UMTS(3, "UMTS", 48000, 7500),
    CDMA(4, "CDMA", 48000, 7500),
    EVDO_0(5, "EVDO 0", 250000, 18000),
    EVDO_A(6, "EVDO A", 387500, 225000),
    ONE_X_RTT(7, "1xRTT", 18000, 18000),
    HSDPA(8, "HSDPA", 1800000, 712500),
    HSUPA(9, "HSUPA", 1800000, 712500),
    HSPA(10, "HSPA", 1800000, 712500),
    IDEN(11, "iDEN", -1, -1),
    EVDO_B(12, "EVDO B", 1800000, 712500),
    LTE(13, "LTE", 56250000, 12500000),
    EHRPD(14, "eHRPD", -1, -1),
    HSPAP(15, "HSPA+", 5275000, 2500000),
    GSM(16, "GSM", 56250000, 12500000),
    SCDMA(17, "SCDMA", 56250000, 12500000),
    IWLAN(18, "IWLAN", 56250000, 12500000),
    LTE_CA(19, "LTE+", 56250000, 12500000),
    NR(20, "5G", 312500000, 312500000),
    WCDMA(100, "WCDMA", 48000, 7500),
    NR_NSA(101, "5G NSA", 312500000, 312500000);

    public final int typeCode;
    public final String displayName;
    /**
     * -1 marks the types that have no speed figure here: UNKNOWN, IDEN and EHRPD.
     */
    public final int downloadSpeed;
    public final int uploadSpeed;

    private NetworkType(int typeCode, String displayName, int downloadSpeed, int uploadSpeed) {
        this.typeCode = typeCode;
        this.displayName = displayName;
        this.downloadSpeed = downloadSpeed;
        this.uploadSpeed = uploadSpeed;
    }

    /**
     * Linear scan over the constants. Example: 13 gives LTE and 100 gives WCDMA, while -5 or an
     * unlisted code such as 21 gives UNKNOWN; 0 also gives UNKNOWN, through its own code.
     */
    public static NetworkType fromCode(int code) {
        if (code < 0) {
            return UNKNOWN;
        }

        for (NetworkType type : NetworkType.values()) {
            if (type.typeCode == code) {
                return type;
            }
        }

        return UNKNOWN;
    }
}
