/*
 * A SignalBuffer of network tests that pins and counts only tests in the FINISHED state. Any other
 * state only updates the last value, and a repeat of the same instance is skipped.
 */
package app.query.impl;

import app.benchmark.tests.NetworkTest;
import app.benchmark.tests.TestState;

public class FinishedSignalBuffer<T extends NetworkTest> extends SignalBuffer<T> {

	public FinishedSignalBuffer(Class<T> type, String key) {
		super(type, key);
	}

	@Override
	public void add(T test) {
		if (test.getState() == TestState.FINISHED) {
			super.add(test);
		} else {
			setLast(test);
		}
	}

	// Ignores a repeated event for the same test
	@Override
	protected void setLast(T test) {
		if (getLast() != test) {
			super.setLast(test);
		}
	}
}
