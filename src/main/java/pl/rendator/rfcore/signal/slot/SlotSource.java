/*
 * Publishes the current data subscription id as LiveData, with -1 meaning none found.
 */
package pl.rendator.rfcore.signal.slot;

import androidx.lifecycle.LiveData;

public interface SlotSource {
    LiveData<Integer> getSlotId();
}
