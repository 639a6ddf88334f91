/*
 * Builds tests from a JSON array whose elements hold a "test" object and an optional "repeat"
 * count. RepeatingIterator calls repeatCount for the next index before creating, and that call
 * loads currentTest as a side effect, so createAt always reads the entry for the index being
 * created. An element with repeat 3 yields three tests from the same JSON.
 */
package template.iterator;

import app.benchmark.tests.NetworkTest;
import app.latency.NamedTask;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.rendator.rfcore.parse.check.template.creator.Creator;
import pl.rendator.rfcore.parse.check.template.creator.ScriptCreator;
import pl.rendator.rfcore.parse.check.template.creator.TestType;

/**
 * Uses json object to configure tests.
 */
public class JsonTestIterator extends RepeatingIterator<NetworkTest<? extends NamedTask>> {

    private JSONObject currentTest;
    private final JSONArray tests;

    public JsonTestIterator(JSONArray tests) {
        this.tests = tests;
    }

    private JSONObject testAt(final JSONArray tests, final int index) {
        if (tests.length() <= index)
            return null;
        // optJSONObject returns null for a non-object element, which repeatCount treats like a
        // missing one.
        return tests.optJSONObject(index);
    }

    @Override
    protected NetworkTest<? extends NamedTask> createAt(Creator<NetworkTest<? extends NamedTask>> creator, int index) {
        // A missing or non-object element, or one lacking "test", produces null instead of a test.
        if (currentTest == null)
            return null;
        final JSONObject testObj = currentTest.optJSONObject("test");
        if (testObj == null)
            return null;

        Creator<NetworkTest<? extends NamedTask>> incrementedCreator = new ScriptCreator(testObj, creator);
        return super.createAt(incrementedCreator, index);
    }

    @Override
    protected int count() {
        return tests.length();
    }

    @Override
    protected TestType testTypeAt(int index) {
        return TestType.UNKNOWN;
    }

    @Override
    protected int repeatCount(int index) {
        currentTest = testAt(tests, index);
        if (currentTest == null)
            return 0;
        final int repeat = currentTest.optInt("repeat", 1);
        // Zero or negative repeat values fall back to one run.
        return repeat > 0 ? repeat : 1;
    }

}
