/*
 * Network test bound to a server target held by a ServerTargetHolder. The target is written into
 * the wrapped test both when it is prepared and after its result is processed. A helper turns
 * (timestamp, value) pairs into a JSON array under "testResults".
 */
package app.benchmark.tests;

import android.util.Pair;

import java.util.List;

import app.latency.TargetSettings;
import app.log.AppLog;
import app.model.Target;

import app.benchmark.tests.server.ServerTargetHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoggingNetworkTest<T extends TargetSettings> extends NetworkTest<T> implements Targeted {
	public static final String logTag = LoggingNetworkTest.class.getSimpleName();

	private final ServerTargetHolder serverTarget = new ServerTargetHolder(this);

	@Override
	public String getServerName() {
		return serverTarget.getServerName();
	}

	@Override
	public void processResult(final T test) {
		// The superclass records success and error first; the target is written afterwards.
		super.processResult(test);

		serverTarget.writeTarget(test);
	}

	public Target getTarget() {
		return serverTarget.getTarget();
	}

	/**
	 * Creates the object if null. Pairs with timestamp <= 0 are skipped, so [(0, 5), (42, 12)]
	 * yields [{"timestamp":42,"value":12}]; a null list still yields an empty array.
	 */
	protected JSONObject addTestResults(JSONObject jsonObject, List<Pair<Long, Long>> testResults) {
		if (jsonObject == null) {
			jsonObject = new JSONObject();
		}
		JSONArray array = new JSONArray();
		if (testResults != null) {
			for (Pair<Long, Long> pair : testResults) {
				if (pair.first <= 0) {
					continue;
				}
				JSONObject results = new JSONObject();
				try {
					results.put("timestamp", pair.first);
					results.put("value", pair.second);
				} catch (JSONException e) {
					AppLog.errorWithThrowable(logTag, "Could not add key to json object ", e);
				}
				array.put(results);
			}
		}
		// A failed put is only logged, and the object is returned without the key.
		try {
			jsonObject.put("testResults", array);
		} catch (JSONException e) {
			AppLog.verbose(logTag, "Test Results key already exists");
		}

		return jsonObject;
	}

	@Override
	public void onPrepare(T test) {
		super.onPrepare(test);

		serverTarget.writeTarget(test);
	}

	@Override
	public boolean setTarget(Target target) {
		return serverTarget.setTarget(target);
	}
}
