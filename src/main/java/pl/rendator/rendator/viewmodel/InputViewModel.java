package pl.rendator.rendator.viewmodel;

import androidx.lifecycle.t;

public class InputViewModel extends androidx.lifecycle.a0 {
	public final t<String> text = new t<>();

	public InputViewModel() {
		reset();
	}

	/**
	 * Sets the text to an empty string rather than null.
	 */
	public void reset() {
		text.l("");
	}
}
