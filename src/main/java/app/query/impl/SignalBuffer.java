/*
 * Keeps the latest entry in memory and pins each added entry locally through ParseHelper under its
 * key. export saves the pinned entries by that name, then refreshes the count from the pin store.
 */
package app.query.impl;

import app.log.AppLog;
import app.model.Snapshottable;
import app.parse.ParseHelper;
import app.query.LiveHistory;

/**
 * Live history whose entries are pinned under a key.
 */
public class SignalBuffer<T extends Snapshottable> extends LiveHistory<T> {
	public static final String TAG = "g";

	private final String key;

	public SignalBuffer(Class<T> type, String key) {
		super(type);
		this.key = key;
	}

	public final String key() { return key; }

	@Override
	public int export() {
		try {
			int result = ParseHelper.savePinnedByName(key());
			updateCount();
			return result;
		} catch (NullPointerException e) {
			AppLog.errorWithThrowable(TAG, e.toString(), e);
		}
		return -1;
	}

	@Override
	public void clear() {
		setLast(ParseHelper.findPinnedByPinName(key(), getType()));
	}

	@Override
	public void updateCount() {
		int c = ParseHelper.countPinned(key());
		setCount(c == -1 ? -1 : c);
	}

	@Override
	public void add(T latest) {
		T previous = getLast();
		setLast(latest);
		// The last value is updated even if pinning fails, but the count only grows when pinning
		// succeeds.
		if (!ParseHelper.pinObject(latest)) return;
		increment();
	}
}
