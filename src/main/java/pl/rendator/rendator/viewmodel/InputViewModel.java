/*
 * Holds editable text as LiveData. It starts empty, and reset posts an empty string to the main
 * thread instead of setting it at once.
 */
package pl.rendator.rendator.viewmodel;

import androidx.lifecycle.MutableLiveData;

public class InputViewModel extends androidx.lifecycle.ViewModel {
	public final MutableLiveData<String> text = new MutableLiveData<>();

	public InputViewModel() {
		reset();
	}

	public void reset() {
		text.postValue("");
	}
}
