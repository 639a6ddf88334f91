/*
 * Bundles one timestamped measurement: location, signal policy, cell state, network state, device
 * state, traffic and a JSON object of extra details. The constructor replaces each null part with
 * an empty instance, so objects from newEmpty or create start with every part present. The setters
 * can then swap parts one at a time, and toString renders the sections in a fixed order under
 * headings.
 */
package pl.rendator.rfcore.signal;

import android.text.format.DateFormat;

import org.app.core.location.LocationSample;

import org.json.JSONException;
import org.json.JSONObject;

import pl.rendator.rfcore.signal.provider.CellState;

public class Measurement {
    /**
     * Every field except extraInfo is volatile, so a new reference or timestamp written on one
     * thread is visible to reads on other threads.
     */
    private volatile long timestamp;
    private volatile LocationInfo location;
    private volatile CellPolicy signal;
    private volatile CellState cell;
    private volatile SignalState network;
    private volatile DeviceState system;
    private volatile NetworkTraffic traffic;
    private JSONObject extraInfo;

    private Measurement(long timestamp, LocationInfo location, CellState cell, CellPolicy signal, SignalState network, DeviceState system, NetworkTraffic traffic, JSONObject extraInfo) {
        this.timestamp = timestamp;
        this.location = location == null ? LocationInfo.newEmpty() : location;
        this.signal = signal == null ? CellPolicy.newEmpty() : signal;
        this.cell = cell == null ? CellState.create() : cell;
        this.network = network == null ? SignalState.create() : network;
        this.system = system == null ? DeviceState.createEmpty() : system;
        this.traffic = traffic == null ? NetworkTraffic.createEmpty() : traffic;
        this.extraInfo = extraInfo == null ? new JSONObject() : extraInfo;
    }

    public static Measurement newEmpty() {
        // Timestamp 0, with every part replaced by its empty form.
        return new Measurement(0L, null, null, null, null, null, null, null);
    }

    public static Measurement create(long timestamp, LocationInfo locationInfo, CellState cell, CellPolicy signal, SignalState network, DeviceState system, NetworkTraffic traffic, JSONObject extraInfo) {
        return new Measurement(timestamp, locationInfo, cell, signal, network, system, traffic, extraInfo);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public CellState getCell() {
        return cell;
    }

    public JSONObject getExtraInfo() {
        return extraInfo;
    }

    public LocationInfo getLocation() {
        return location;
    }

    public SignalState getNetwork() {
        return this.network;
    }

    public CellPolicy getSignal() {
        return signal;
    }

    public DeviceState getSystem() {
        return system;
    }

    public NetworkTraffic getTraffic() {
        return traffic;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Unlike the constructor, these setters store their argument as given, so a null passed in is
     * kept rather than replaced.
     */
    public void setExtraInfo(JSONObject extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * Takes a raw LocationSample and converts it; a null sample gives an empty LocationInfo, not a
     * null field.
     */
    public void setLocation(LocationSample location) {
        this.location = LocationInfo.fromLocation(location);
    }

    public void setNetwork(SignalState network) {
        this.network = network;
    }

    public void setSignal(CellPolicy signal) {
        this.signal = signal;
    }

    public void setSystem(DeviceState system) {
        this.system = system;
    }

    public void setTraffic(NetworkTraffic traffic) {
        this.traffic = traffic;
    }

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();
        builder.append("ACQUIRED: ");
        // DateFormat.format takes the timestamp as epoch milliseconds, so newEmpty's 0 prints the
        // epoch start in the device time zone.
        builder.append(DateFormat.format("yyyy-MM-dd kk:mm:ss", this.timestamp));
        builder.append("\n");
        builder.append("\nLOCATION: \n\n");
        if (this.location == null)
            builder.append("N/A");
        else
            builder.append(this.location);
        builder.append("\nSYSTEM\n\n");
        builder.append(this.system.toString());

        builder.append("\nTRAFFIC\n\n");
        builder.append(this.traffic.toString());

        builder.append("\nNETWORK\n\n");
        builder.append(this.network.toString());

        builder.append("\nSIGNAL\n\n");
        builder.append(this.signal.toString());

        builder.append("\nCELL\n\n");
        builder.append(this.cell.toString());

        builder.append("\nEXTRA INFO\n\n");
        try {
            // Indented by four spaces. If JSON serialisation throws, the exception is dropped and
            // the EXTRA INFO heading stays with nothing under it.
            builder.append(this.extraInfo.toString(4));
        } catch (JSONException e) {
        }

        return builder.toString();
    }
}
