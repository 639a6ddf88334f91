/*
 * Defines a package-level handler that receives the telephony, activity, connectivity, cell list,
 * signal strength, SIM, network type and battery sources in one call.
 */
package app;

import pl.rendator.rfcore.signal.ActivityTracker;
import pl.rendator.rfcore.signal.BatterySignalGenerator;
import pl.rendator.rfcore.signal.ConnectivityMonitor;
import pl.rendator.rfcore.signal.NetworkTypeMonitor;
import pl.rendator.rfcore.signal.SignalStrengthProvider;
import pl.rendator.rfcore.signal.SimDataProvider;
import pl.rendator.rfcore.signal.TelephonySignals;
import pl.rendator.rfcore.signal.activity.ActivityMonitor;
import pl.rendator.rfcore.signal.provider.CellListManager;

public class SignalHandler {



    /**
     * The Void return type admits only null, which is what this method returns.
     */
    Void handle(TelephonySignals telephony,
                ActivityTracker activityTracker,
                ActivityMonitor infoProvider,
                ConnectivityMonitor connectivityMonitor,
                CellListManager cellList,
                SignalStrengthProvider signalStrength,
                SimDataProvider simData,
                NetworkTypeMonitor networkState,
                BatterySignalGenerator battery) {

        return null;

    }
}
