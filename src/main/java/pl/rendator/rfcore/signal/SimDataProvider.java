/*
 * Derives the SIM operator name, operator code and country ISO from the current telephony source
 * and registers the result as the SIM_DATA store signal. Each value is an immutable SimData
 * holder.
 */
package pl.rendator.rfcore.signal;

import androidx.lifecycle.LiveData;

import app.livedata.LiveDataTransformer;

import pl.rendator.rfcore.signal.telephony.TelephonySignalProvider;

public class SimDataProvider {

    /**
     * Shared holder with all fields null, used whenever there is no telephony source.
     */
    public static final SimData EMPTY = new SimData(null, null, null);

    public static class SimData {
        public final String operatorName;
        public final String operatorCode;
        public final String simCountry;

        public SimData(String operatorName, String operatorCode, String simCountry) {
            this.operatorName = operatorName;
            this.operatorCode = operatorCode;
            this.simCountry = simCountry;
        }
    }

    private final LiveData<SimData> simData;

    public SimDataProvider(TelephonySignalProvider telephonySignalProvider, SignalStore store, LiveDataTransformer transformer) {
        // A null source maps to EMPTY, and every other source value builds a new SimData. The
        // constructor order is name, code, country.
        this.simData = transformer.map(telephonySignalProvider.getSignal(), t -> t == null ? EMPTY : new SimData(t.getSimOperatorName(), t.getSimOperator(), t.getSimCountryIso()));
        store.registerSignal(store.SIM_DATA, simData);
    }

}
