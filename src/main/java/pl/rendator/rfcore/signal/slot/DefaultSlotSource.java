/*
 * Fallback source whose LiveData starts at -1 and is never changed here, so observers only ever
 * see -1.
 */
package pl.rendator.rfcore.signal.slot;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public class DefaultSlotSource implements SlotSource {
    private final MutableLiveData<Integer> slotId = new MutableLiveData<>(-1);

    DefaultSlotSource() {
    }

    @Override
    public LiveData<Integer> getSlotId() {
        return slotId;
    }
}
