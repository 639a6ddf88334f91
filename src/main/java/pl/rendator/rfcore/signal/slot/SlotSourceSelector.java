/*
 * Chooses a SlotSource implementation from the device's SDK level and builds only that one. Higher
 * levels get richer sources, from direct active-data lookup down to a constant -1.
 */
package pl.rendator.rfcore.signal.slot;

import javax.inject.Provider;

import app.BenchmarkConfig;

public abstract class SlotSourceSelector {

    static SlotSource selectSlotSource(BenchmarkConfig deviceInfo,
                                       Provider<ActiveDataSlotSource> activeData,
                                       Provider<ListenerSlotSource> listener,
                                       Provider<LegacySlotSource> legacy,
                                       Provider<DefaultSlotSource> defaults) {

        int apiLevel = deviceInfo.sdkVersion;

        SlotSource result;
        // Thresholds are checked from highest down. For example, sdkVersion 28 fails the 30 check
        // and passes 24, giving the listener source, while 21 falls through to the default.
        if (apiLevel >= 30) {
            result = activeData.get();
        } else if (apiLevel >= 24) {
            result = listener.get();
        } else if (apiLevel >= 22) {
            result = legacy.get();
        } else {
            result = defaults.get();
        }
        return result;
    }
}
