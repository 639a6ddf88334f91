/*
 * Base model for one network measurement around a lazily created test of type T (createTest).
 * execute, getProgress, cancel and isReady all act on that one cached test instance. Start and end
 * snapshots of position, connection, radio and network data are kept in CachedFields, each
 * registered with this model under its key string. isReady runs prepare, which calls onPrepare, so
 * subclass preparation repeats on every readiness check. finish leads through processTestResult to
 * processResult, which stores the outcome.
 */
package app.benchmark.tests;

import java.util.Date;

import org.json.JSONObject;

import app.latency.NamedTask;
import app.latency.LifecycleTask;
import app.model.CachedField;
import app.model.UserBoundModel;
import app.model.params.TestParamsWriter;
import app.parse.ParseHelper;
import app.Registry;
import app.query.History;
import app.query.impl.FinishedSignalBuffer;

import pl.rendator.rfcore.parse.check.template.creator.TestOriginator;
import pl.rendator.rfcore.parse.check.template.creator.TestParams;
import pl.rendator.rfcore.signal.NetworkType;
import pl.rendator.rfcore.signal.connection.ConnectionType;

/**
 * @param <T> the type of the test to be wrapped
 */
public abstract class NetworkTest<T extends NamedTask> extends UserBoundModel implements LifecycleTask {
	/**
	 * Two flags per kind, given in the constructor; for example COMPOSITE is (true, false) and
	 * WARM_UP is (false, false).
	 */
	public enum TestKind {
		UNKNOWN(false, false),
		LATENCY(true, true),
		DOWNLOAD(true, true),
		UPLOAD(true, true),
		COMPOSITE(true, false),
		BEST_TARGET(false, false),
		WARM_UP(false, false),
		STREAMING(true, true),
		YOUTUBE(true, false),
		VKONTAKTE(true, false);

		public final boolean requiresNetwork;
		public final boolean reportsRate;

        TestKind(boolean requiresNetwork, boolean reportsRate) {
			this.requiresNetwork = requiresNetwork;
			this.reportsRate = reportsRate;
		}
	}

	public static final String logTag = NetworkTest.class.getSimpleName();

	/**
	 * Filled on the first getTest call and reused afterwards; volatile makes the created instance
	 * visible to other threads reading the field.
	 */
	private volatile T cachedTest;

	//region Fields

	private final CachedField.DateField startTime = new CachedField.DateField(this, "startTime");

	/**
	 * The end group mirrors this one but has no counterpart for service state, operator name,
	 * SSID, IP or ISP.
	 */
	private final CachedField.DoubleField startPosLongitude = new CachedField.DoubleField(this, "startPosLongitude");
	private final CachedField.DoubleField startPosLatitude = new CachedField.DoubleField(this, "startPosLatitude");
	private final CachedField.IntegerField startPosAccuracy = new CachedField.IntegerField(this, "startPosAccuracy");
	private final CachedField.DateField startPosTime = new CachedField.DateField(this, "startPosTime");
	private final CachedField.BooleanField startPosIsFromMock = new CachedField.BooleanField(this, "startPosIsFromMock");
	private final CachedField.BooleanField startPosMockEnabled = new CachedField.BooleanField(this, "startPosMockEnabled");

	private final CachedField.IntegerField startConType = new CachedField.IntegerField(this, "startConType");
	private final CachedField.IntegerField startNetType = new CachedField.IntegerField(this, "startNetType");
	private final CachedField.IntegerField startConState = new CachedField.IntegerField(this, "startConState");
	private final CachedField.IntegerField startServiceState = new CachedField.IntegerField(this, "startServiceState");
	private final CachedField.StringField startNetOperator = new CachedField.StringField(this, "startNetOperator");
	private final CachedField.StringField startNetOperatorName = new CachedField.StringField(this, "startNetOperatorName");
	private final CachedField.BooleanField startIsRoaming = new CachedField.BooleanField(this, "startIsRoaming");
	private final CachedField.StringField startSsid = new CachedField.StringField(this, "startSsid");

	private final CachedField.IntegerField startGsmSignalStrength = new CachedField.IntegerField(this, "startGsmSignalStrength");
	private final CachedField.IntegerField startLteSignalStrength = new CachedField.IntegerField(this, "startLteSignalStrength");
	private final CachedField.IntegerField startLteRsrp = new CachedField.IntegerField(this, "startLteRsrp");
	private final CachedField.IntegerField startLac = new CachedField.IntegerField(this, "startLac");
	private final CachedField.IntegerField startCid = new CachedField.IntegerField(this, "startCid");
	private final CachedField.IntegerField startDbm = new CachedField.IntegerField(this, "startDbm");

	private final CachedField.StringField startIp = new CachedField.StringField(this, "startIp");
	private final CachedField.StringField startIsp = new CachedField.StringField(this, "startIsp");
	private final CachedField.StringField startApn = new CachedField.StringField(this, "startApn");

	private final CachedField.JsonField startInfo = new CachedField.JsonField(this, "startInfo");

	private final CachedField.DateField endTime = new CachedField.DateField(this, "endTime");

	private final CachedField.DoubleField endPosLongitude = new CachedField.DoubleField(this, "endPosLongitude");
	private final CachedField.DoubleField endPosLatitude = new CachedField.DoubleField(this, "endPosLatitude");
	private final CachedField.IntegerField endPosAccuracy = new CachedField.IntegerField(this, "endPosAccuracy");
	private final CachedField.DateField endPosTime = new CachedField.DateField(this, "endPosTime");
	private final CachedField.BooleanField endPosIsFromMock = new CachedField.BooleanField(this, "endPosIsFromMock");
	private final CachedField.BooleanField endPosMockEnabled = new CachedField.BooleanField(this, "endPosMockEnabled");

	private final CachedField.IntegerField endConType = new CachedField.IntegerField(this, "endConType");
	private final CachedField.IntegerField endNetType = new CachedField.IntegerField(this, "endNetType");
	private final CachedField.IntegerField endConState = new CachedField.IntegerField(this, "endConState");
	private final CachedField.StringField endNetOperator = new CachedField.StringField(this, "endNetOperator");
	private final CachedField.BooleanField endIsRoaming = new CachedField.BooleanField(this, "endIsRoaming");

	private final CachedField.IntegerField endGsmSignalStrength = new CachedField.IntegerField(this, "endGsmSignalStrength");
	private final CachedField.IntegerField endLteSignalStrength = new CachedField.IntegerField(this, "endLteSignalStrength");
	private final CachedField.IntegerField endLteRsrp = new CachedField.IntegerField(this, "endLteRsrp");
	private final CachedField.IntegerField endLac = new CachedField.IntegerField(this, "endLac");
	private final CachedField.IntegerField endCid = new CachedField.IntegerField(this, "endCid");
	private final CachedField.IntegerField endDbm = new CachedField.IntegerField(this, "endDbm");

	private final CachedField.StringField endApn = new CachedField.StringField(this, "endApn");

	private final CachedField.JsonField endInfo = new CachedField.JsonField(this, "endInfo");

	/**
	 * compositeId links this test to a CompositeTest, and compositeOrder holds its position there.
	 */
	private final CachedField.ScriptField compositeId = new CachedField.ScriptField(this, "compositeId");
	private final CachedField.IntegerField compositeOrder = new CachedField.IntegerField(this, "compositeOrder");

	private final CachedField.BooleanField success = new CachedField.BooleanField(this, "success");
	private final CachedField.StringField error = new CachedField.StringField(this, "error");
	private final CachedField.IntegerField state = new CachedField.IntegerField(this, "state");

	/**
	 * data holds the file payload; dataVersion and dataCount are stored beside it as separate
	 * integers.
	 */
	private final CachedField.FileValueField data = new CachedField.FileValueField(this, "data");
	private final CachedField.IntegerField dataVersion = new CachedField.IntegerField(this, "dataVersion");
	private final CachedField.IntegerField dataCount = new CachedField.IntegerField(this, "dataCount");

	private final TestParamsWriter paramsWriter = new TestParamsWriter(this);
	//endregion
	private int resultIndex = -1;

	/**
	 * Builds a FinishedSignalBuffer history over the given class and field name.
	 */
	public static <T extends NetworkTest> History<T> createField(Class<T> clazz, String field) {
		return new FinishedSignalBuffer<>(clazz, field);
	}

	public CompositeTest getCompositeId() {
		return compositeId.getValue();
	}

	public void setStartConState(Integer state) {
		startConState.setValue(state);
	}

	public JSONObject getEndInfo() {
		return endInfo.getValue();
	}

	public void setStartConType(ConnectionType type) {
		// A null type is stored as UNKNOWN, so the field always holds a valid id that
		// getStartConType can turn back into a type with fromId.
		if (type==null)
			type = ConnectionType.UNKNOWN;
		startConType.setValue(type.id);
	}

	public Date getEndTime() {
		return endTime.getValue();
	}

	public void setStartDbm(Integer dbm) {
		startDbm.setValue(dbm);
	}

	/**
	 * Originator and params both go through paramsWriter rather than a field of their own.
	 */
	public TestOriginator getTestOriginator() {
		return paramsWriter.getOriginator();
	}

	public void setStartGsmSignalStrength(Integer strength) {
		startGsmSignalStrength.setValue(strength);
	}

	public int getResultIndex() {
		return resultIndex;
	}

	public void setStartInfo(JSONObject obj) {
		startInfo.setValue(obj);
	}

	public ConnectionType getStartConType() {
		return ConnectionType.fromId(startConType.getValue());
	}

	public void setStartIsRoaming(Boolean roaming) {
		startIsRoaming.setValue(roaming);
	}

	public int getStartDbm() {
		return startDbm.getValue();
	}

	public void setStartLac(Integer lac) {
		startLac.setValue(lac);
	}

	public int getStartGsmSignalStrength() {
		return startGsmSignalStrength.getValue();
	}

	public void setStartLteRsrp(Integer rsrp) {
		startLteRsrp.setValue(rsrp);
	}

	public JSONObject getStartInfo() {
		return startInfo.getValue();
	}

	public void setStartLteSignalStrength(Integer strength) {
		startLteSignalStrength.setValue(strength);
	}

	public String getStartIp() {
		return startIp.getValue();
	}

	public void setStartNetOperator(String operator) {
		startNetOperator.setValue(operator);
	}

	public String getStartIsp() {
		return startIsp.getValue();
	}

	public void setStartNetOperatorName(String name) {
		startNetOperatorName.setValue(name);
	}

	public int getStartLteRsrp() {
		return startLteRsrp.getValue();
	}

	public void setStartNetType(NetworkType type) {
		// Same null-to-UNKNOWN rule as the connection type, but stored as typeCode and read back
		// with fromCode.
		if (type==null)
			type = NetworkType.UNKNOWN;
		startNetType.setValue(type.typeCode);
	}

	public int getStartLteSignalStrength() {
		return startLteSignalStrength.getValue();
	}

	public void setStartPosAccuracy(Integer value) {
		startPosAccuracy.setValue(value);
	}

	public String getStartNetOperator() {
		return startNetOperator.getValue();
	}

	public void setStartPosIsFromMock(Boolean value) {
		startPosIsFromMock.setValue(value);
	}

	public String getStartNetOperatorName() {
		return startNetOperatorName.getValue();
	}

	public void setStartPosLatitude(Double value) {
		startPosLatitude.setValue(value);
	}

	public NetworkType getStartNetType() {
		return NetworkType.fromCode(startNetType.getValue());
	}

	public void setStartPosLongitude(Double value) {
		startPosLongitude.setValue(value);
	}

	public double getStartPosLatitude() {
		return startPosLatitude.getValue();
	}

	public void setStartPosMockEnabled(Boolean value) {
		startPosMockEnabled.setValue(value);
	}

	public double getStartPosLongitude() {
		return startPosLongitude.getValue();
	}

	public void setStartPosTime(Date value) {
		startPosTime.setValue(value);
	}

	public String getStartSsid() {
		return startSsid.getValue();
	}

	public void setStartServiceState(Integer state) {
		startServiceState.setValue(state);
	}

	public Date getStartTime() {
		return startTime.getValue();
	}

	public void setStartSsid(String value) {
		startSsid.setValue(value);
	}

	public TestState getState() {
		return TestState.fromValue(state.getValue());
	}

	public void setStartTime(Date value) {
		startTime.setValue(value);
	}

	public T getTest() {
		// Lazy creation: createTest runs only while the field is null, so each later call returns
		// the same instance.
		if (cachedTest == null)
			cachedTest = createTest();
		return cachedTest;
	}

	public void setState(TestState value) {
		// Null becomes UNKNOWN; the state is stored as its integer value and decoded by
		// TestState.fromValue in getState.
		if (value==null)
			value = TestState.UNKNOWN;
		this.state.setValue(value.getValue());
	}

	public abstract TestKind getKind();

	public void setCompositeId(CompositeTest value) {
		compositeId.setValue(value);
	}

	public void setParams(TestParams params) {
		paramsWriter.setParams(params);
	}

	public void setCompositeOrder(Integer value) {
		compositeOrder.setValue(value);
	}

	/**
	 * Final so that preparation always goes through onPrepare with the cached test.
	 */
	public final void prepare() {
		onPrepare(getTest());
	}

	public void setData(ParseHelper.FileData value) {
		data.setValue(value);
	}

	/**
	 * Hook with no default work; overrides such as those in LoggingNetworkTest and
	 * AdaptiveStreamTest call super first or last as their order requires.
	 */
	public void onPrepare(final T test) {
	}

	@Override
	public void execute() {
		T test = getTest();
		// Creates the test if it does not exist yet, then runs it.
		test.execute();
	}

	public void setDataCount(Integer value) {
		dataCount.setValue(value);
	}

	public void setDataVersion(Integer value) {
		dataVersion.setValue(value);
	}

	@Override
	public int getProgress() {
		T test = getTest();
		return test.getProgress();
	}

	private void recordSuccess(Boolean success) {
		this.success.setValue(success);
	}

	public void setEndApn(String value) {
		endApn.setValue(value);
	}

	@Override
	public void cancel() {
		// Cancelling only reaches the test while the stored state is STARTED; in any other state
		// the call does nothing.
		if (getState()==TestState.STARTED) {
			getTest().cancel();
		}
	}

	/**
	 * Finishing means recording the test's outcome through processTestResult.
	 */
	@Override
	public void finish() {
		processTestResult();
	}

	public void setEndCid(Long value) {
		// The Long is narrowed with intValue, so values outside int range wrap, e.g. 4294967297L
		// is stored as 1; null stays null.
		endCid.setValue(value == null ? null : value.intValue());
	}

	public void setEndConState(Integer value) {
		endConState.setValue(value);
	}

	public void setEndConType(ConnectionType type) {
		if (type==null)
			type = ConnectionType.UNKNOWN;
		endConType.setValue(type.id);
	}

	public void setEndDbm(Integer value) {
		endDbm.setValue(value);
	}

	public void setEndGsmSignalStrength(Integer value) {
		endGsmSignalStrength.setValue(value);
	}

	public void setEndInfo(JSONObject value) {
		endInfo.setValue(value);
	}

	@Override
	public boolean isReady() {
		// prepare runs on every call, so the side effects of onPrepare (writing targets, pushing
		// segments) happen again each time readiness is checked.
		prepare();

		final LifecycleTask task = getTest();
		// A null test counts as not ready.
		return task==null ? false : task.isReady();
	}

	public void setEndIsRoaming(Boolean value) {
		endIsRoaming.setValue(value);
	}

	public void setEndLac(Integer value) {
		endLac.setValue(value);
	}

	public void setEndLteRsrp(Integer value) {
		endLteRsrp.setValue(value);
	}

	public void setEndLteSignalStrength(Integer value) {
		endLteSignalStrength.setValue(value);
	}

	public void setEndNetOperator(String value) {
		endNetOperator.setValue(value);
	}

	public void setEndNetType(NetworkType type) {
		if (type==null)
			type = NetworkType.UNKNOWN;
		endNetType.setValue(type.typeCode);
	}

	public void setEndPosAccuracy(Integer value) {
		endPosAccuracy.setValue(value);
	}

	public void setEndPosIsFromMock(Boolean value) {
		endPosIsFromMock.setValue(value);
	}

	public void setEndPosLatitude(Double value) {
		endPosLatitude.setValue(value);
	}

	public void setEndPosLongitude(Double value) {
		endPosLongitude.setValue(value);
	}

	public void setEndPosMockEnabled(Boolean value) {
		endPosMockEnabled.setValue(value);
	}

	public void setEndPosTime(Date value) {
		endPosTime.setValue(value);
	}

	public void setEndTime(Date value) {
		endTime.setValue(value);
		// A non-null end time also becomes the model's local timestamp in epoch milliseconds; null
		// leaves that timestamp unchanged.
		if (value!=null)
			setLocalTimestamp(value.getTime());
	}

	public boolean isSuccess() {
		return success.getValue();
	}

	public abstract T createTest();

	public void setError(String value) {
		error.setValue(value);
	}

	public void setResultIndex(int resultIndex) {
		this.resultIndex = resultIndex;
	}

	/**
	 * Final entry point for storing results; subclasses change the behaviour by overriding
	 * processResult.
	 */
	public final void processTestResult() {
		final T test = getTest();

		processResult(test);
	}

	/**
	 * Shows the test as the last one of its type while it runs.
	 */
	public void setStartHistory(Registry registry) {
		// The history is looked up by runtime class, so a subclass instance goes into its own
		// class's history; the raw cast only satisfies the generic signature.
		registry.get((Class<NetworkTest>) getClass()).add(this);
	}

	public void setHistory(Registry registry) throws History.HistoryException {
		// Refuses with HistoryException when the registry has no history for this class, so
		// setStartHistory is only reached with one present.
		if (registry.get(getClass()) == null)
			throw new History.HistoryException();
		setStartHistory(registry);
	}

	public void setStartApn(String value) {
		startApn.setValue(value);
	}

	/**
	 * Records the test's success flag; on failure the test's error message is kept as the error
	 * text, and a null message leaves any earlier error untouched.
	 */
	public void processResult(final T test) {
		// Overrides should call super first, as LoggingNetworkTest does, so the success flag is
		// stored before their own work.
		boolean success = test.isSuccessful();
		recordSuccess(success);

		if (!success) {
			String error = test.getErrorMessage();

			if (error!=null)
				setError(error);
		}
	}

	public void setStartCid(Long value) {
		// Same int narrowing and null handling as setEndCid.
		startCid.setValue(value == null ? null : value.intValue());
	}
}
