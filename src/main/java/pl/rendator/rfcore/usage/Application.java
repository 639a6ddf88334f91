/*
 * Holds usage figures for one app package: Wi-Fi and mobile bytes in each direction, foreground
 * and background time, and launch count. Each counter starts as UNKNOWN_VALUE, meaning no data
 * yet. The add methods accumulate through addValue, which treats UNKNOWN_VALUE as absent, while
 * the setters overwrite a counter outright. The derived totals combine their parts with the same
 * rule, so a total is UNKNOWN_VALUE only when every part is unknown.
 */
package pl.rendator.rfcore.usage;

import android.net.ConnectivityManager;

public class Application {
    /**
     * Sentinel for "no data", shared by every counter below; a counter keeps it until something is
     * added or set.
     */
    public static final int UNKNOWN_VALUE = -1;
    private final String packageName;
    private long rxMobileBytes = UNKNOWN_VALUE;
    private long txMobileBytes = UNKNOWN_VALUE;
    private long rxWifiBytes = UNKNOWN_VALUE;
    private long txWifiBytes = UNKNOWN_VALUE;
    private long fgTime = UNKNOWN_VALUE;
    private long bgTime = UNKNOWN_VALUE;
    private int launchCount = UNKNOWN_VALUE;

    public Application(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Only TYPE_MOBILE and TYPE_WIFI have counters; any other network type matches no case, and
     * its bytes are dropped without error.
     */
    private void addBytes(int networkType, boolean isRx, long bytes) {
        switch (networkType) {
            case ConnectivityManager.TYPE_MOBILE:
                if (isRx) rxMobileBytes = addValue(rxMobileBytes, bytes);
                else txMobileBytes = addValue(txMobileBytes, bytes);
                break;
            case ConnectivityManager.TYPE_WIFI:
                if (isRx) rxWifiBytes = addValue(rxWifiBytes, bytes);
                else txWifiBytes = addValue(txWifiBytes, bytes);
                break;
        }
    }

    // Sums two values, treating UNKNOWN_VALUE as absent rather than as a number.
    private int addValue(int previous, int value) {
        if (previous == UNKNOWN_VALUE) return value;
        if (value == UNKNOWN_VALUE) return previous;
        return previous + value;
    }

    /**
     * Long overload of the rule above: previous -1 and value 500 gives 500, then previous 500 and
     * value 300 gives 800.
     */
    private long addValue(long previous, long value) {
        if (previous == UNKNOWN_VALUE) return value;
        if (value == UNKNOWN_VALUE) return previous;
        return previous + value;
    }

    /**
     * Accumulates into the existing total, unlike setBgTime, which replaces it.
     */
    public void addBgTime(long bgTime) {
        this.bgTime = addValue(this.bgTime, bgTime);
    }

    public void addFgTime(long fgTime) {
        this.fgTime = addValue(this.fgTime, fgTime);
    }

    public void addLaunchCount(int launchCount) {
        this.launchCount = addValue(this.launchCount, launchCount);
    }

    public void addRxBytes(int withNetworkType, long rxBytes) {
        addBytes(withNetworkType, true, rxBytes);
    }

    public void addTxBytes(int withNetworkType, long txBytes) {
        addBytes(withNetworkType, false, txBytes);
    }

    public long getBgTime() {
        return bgTime;
    }

    public long getFgTime() {
        return fgTime;
    }

    public int getLaunchCount() {
        return launchCount;
    }

    public long getMobileBytes() {
        // Seeding with UNKNOWN_VALUE returns rx unchanged, then tx is folded in: rx -1 and tx 200
        // gives 200, while both -1 gives -1.
        return addValue(addValue(UNKNOWN_VALUE, rxMobileBytes), txMobileBytes);
    }

    public String getPackageName() {
        return packageName;
    }

    public long getRxMobileBytes() {
        return rxMobileBytes;
    }

    public long getRxWifiBytes() {
        return rxWifiBytes;
    }

    public long getTotalBytes() {
        // Combines the two network sums the same way, for example mobile 300 and Wi-Fi -1 gives
        // 300.
        return addValue(addValue(UNKNOWN_VALUE, getMobileBytes()), getWifiBytes());
    }

    public long getTotalTime() {
        // Same fold over background and foreground time, so one known part is returned as the
        // total.
        return addValue(addValue(UNKNOWN_VALUE, bgTime), fgTime);
    }

    public long getTxMobileBytes() {
        return txMobileBytes;
    }

    public long getTxWifiBytes() {
        return txWifiBytes;
    }

    public long getWifiBytes() {
        return addValue(addValue(UNKNOWN_VALUE, rxWifiBytes), txWifiBytes);
    }

    /**
     * The setters store the value as given, so passing UNKNOWN_VALUE resets a counter to "no
     * data".
     */
    public void setBgTime(long bgTime) {
        this.bgTime = bgTime;
    }

    public void setFgTime(long fgTime) {
        this.fgTime = fgTime;
    }

    public void setLaunchCount(int launchCount) {
        this.launchCount = launchCount;
    }

    public void setRxMobileBytes(long rxMobileBytes) {
        this.rxMobileBytes = rxMobileBytes;
    }

    public void setRxWifiBytes(long rxWifiBytes) {
        this.rxWifiBytes = rxWifiBytes;
    }

    public void setTxMobileBytes(long txMobileBytes) {
        this.txMobileBytes = txMobileBytes;
    }

    public void setTxWifiBytes(long txWifiBytes) {
        this.txWifiBytes = txWifiBytes;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so unknown counters show as -1 rather than being left out.
        return "\nApplication{" +
                "packageName='" + packageName + '\'' +
                ", rxMobileBytes=" + rxMobileBytes +
                ", txMobileBytes=" + txMobileBytes +
                ", rxWifiBytes=" + rxWifiBytes +
                ", txWifiBytes=" + txWifiBytes +
                ", fgTime=" + fgTime +
                ", bgTime=" + bgTime +
                ", launchCount=" + launchCount +
                '}';
    }
}
