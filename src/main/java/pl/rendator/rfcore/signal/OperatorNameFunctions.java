/*
 * Supplies a shared converter from a Measurement to its network operator value, returning "?" when
 * the measurement or its network state is null.
 */
package pl.rendator.rfcore.signal;

import app.convert.Converter;

public class OperatorNameFunctions {

    public static final Converter<Measurement, String> operatorNameFunction = new Converter<Measurement, String>() {
        @Override
        public String convert(Measurement source) {
            if (source == null) {
                return "?";
            }

            SignalState network = source.getNetwork();
            if (network == null) {
                return "?";
            }

            return network.getNetworkOperator().getValue();
        }
    };
}
