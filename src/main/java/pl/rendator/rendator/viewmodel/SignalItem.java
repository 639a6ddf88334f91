/*
 * Bindable view state for one signal row. It is filled either from a live Measurement through
 * bindMeasurement or from a network test's start-of-test readings through bindItem. Each setter
 * stores its value and fires notifyPropertyChanged with a fixed property id, so bound views
 * refresh only the property that changed. The source label is chosen by resolveSource. Special
 * test kinds get fixed names, other tests use their targeted server name, and otherwise a check
 * template's logging test supplies the name.
 */
package pl.rendator.rendator.viewmodel;

import app.benchmark.tests.CheckTemplate;
import app.benchmark.tests.NetworkTest;
import app.benchmark.tests.LoggingNetworkTest;
import app.benchmark.tests.Targeted;

import pl.rendator.rfcore.signal.connection.ConnectionType;
import pl.rendator.rfcore.signal.Measurement;
import pl.rendator.rfcore.signal.NetworkType;
import pl.rendator.rfcore.signal.value.SignalValue;

public class SignalItem extends androidx.databinding.BaseObservable {
	private NetworkType status;
	private ConnectionType network;
	private String title;
	private String date;
	private String description;
	private String source;
	private String url;
	private SignalValue<Integer, Integer> speed;
	private boolean loading;

	/**
	 * A null test gives null. YOUTUBE and VKONTAKTE get fixed labels before any server lookup, so
	 * a server name is never shown for those kinds.
	 */
	private String resolveSource(NetworkTest<?> otherTemp) {
		if (otherTemp == null) return null;
		if (otherTemp.getKind() == NetworkTest.TestKind.YOUTUBE) return "Youtube";
		if (otherTemp.getKind() == NetworkTest.TestKind.VKONTAKTE) return "Vkontakte";
		String name = resolveName(otherTemp);
		if (name != null) return name;
		// This is reached only when the test itself gives no name. It searches the template for a
		// LoggingNetworkTest and uses that test's server name if the test is Targeted, or null if
		// none is found.
		if (otherTemp instanceof CheckTemplate) return resolveName(((CheckTemplate) otherTemp).findTest(LoggingNetworkTest.class));
		return null;
	}

	/**
	 * Only Targeted tests have a server name, so null or any other test gives null.
	 */
	private String resolveName(NetworkTest<?> test) {
		if (test == null) return null;
		if (test instanceof Targeted) return ((Targeted) test).getServerName();
		return null;
	}

	public NetworkType getStatus() {
		return status;
	}

	public String getTitle() {
		return title;
	}

	public String getDate() {
		return date;
	}

	public String getDescription() {
		return description;
	}

	public String getSource() {
		return source;
	}

	public String getUrl() {
		return url;
	}

	public SignalValue<Integer, Integer> getSpeed() {
		return speed;
	}

	public ConnectionType getNetwork() {
		return network;
	}

	public boolean isLoading() {
		return loading;
	}

	public void setNetwork(ConnectionType network) {
		// Each setter returns early when the value is unchanged, so notifyPropertyChanged fires only on an actual
		// change.
		if (ViewBindings.objectsEqual(this.network, network)) return;
		this.network = network;
		notifyPropertyChanged(8);
	}


	/**
	 * Source, date and url are cleared because a live measurement has none of them. The speed is
	 * whatever selectBest picks from the measured signal. Each setter skips notification when the
	 * value is unchanged, so re-binding the same measurement causes no refresh.
	 */
	public void bindMeasurement(Measurement meas) {
		setSource(null);
		setTitle(meas.getNetwork().getNetworkOperator().getValue());
		setStatus(meas.getNetwork().getNetworkType().getValue());
		setSpeed(meas.getSignal().selectBest());
		setDate(null);
		setUrl(null);
		setDescription(meas.getNetwork().getSsid().getValue());
		setLoading(false);
		setNetwork(meas.getNetwork().getConnectionType().getValue());
	}

	/**
	 * Here the date and url properties carry the start IP and start ISP, and layouts read them
	 * under those names. The speed comes from ViewBindings.computeSpeed, so a test with no usable
	 * readings still gets a value from CellPolicy.
	 */
	public void bindItem(NetworkTest<?> mux) {
		setSource(resolveSource(mux));
		setTitle(mux.getStartNetOperatorName());
		setStatus(mux.getStartNetType());
		setSpeed(ViewBindings.computeSpeed(mux));
		setDate(mux.getStartIp());
		setUrl(mux.getStartIsp());
		setDescription(mux.getStartSsid());
		setLoading(false);
		setNetwork(mux.getStartConType());
	}

	public void setDate(String date) {
		if (ViewBindings.objectsEqual(this.date, date)) return;
		this.date = date;
		notifyPropertyChanged(25);
	}

	public void setLoading(boolean loading) {
		// The booleans are boxed for objectsEqual, so equal values compare through equals and
		// still skip the notification.
		if (ViewBindings.objectsEqual(this.loading, loading)) return;
		this.loading = loading;
		notifyPropertyChanged(28);
	}

	public void setStatus(NetworkType status) {
		if (ViewBindings.objectsEqual(this.status, status)) return;
		this.status = status;
		notifyPropertyChanged(30);
	}

	public void setTitle(String title) {
		if (ViewBindings.objectsEqual(this.title, title)) return;
		this.title = title;
		notifyPropertyChanged(31);
	}

	public void setUrl(String url) {
		if (ViewBindings.objectsEqual(this.url, url)) return;
		this.url = url;
		notifyPropertyChanged(36);
	}

	public void setSource(String source) {
		if (ViewBindings.objectsEqual(this.source, source)) return;
		this.source = source;
		notifyPropertyChanged(42);
	}

	public void setSpeed(SignalValue<Integer, Integer> speed) {
		if (ViewBindings.objectsEqual(this.speed, speed)) return;
		this.speed = speed;
		notifyPropertyChanged(51);
	}

	public void setDescription(String description) {
		if (ViewBindings.objectsEqual(this.description, description)) return;
		this.description = description;
		notifyPropertyChanged(60);
	}
}
