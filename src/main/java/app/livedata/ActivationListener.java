/*
 * Callback pair receiving the LiveData whose activation state changed.
 */
package app.livedata;

import androidx.lifecycle.LiveData;

public interface ActivationListener {

    void onActive(LiveData<?> liveData);

    void onInactive(LiveData<?> liveData);

}
