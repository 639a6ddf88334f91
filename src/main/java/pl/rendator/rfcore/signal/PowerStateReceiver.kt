/*
 * Turns power connect and disconnect broadcasts into true or false on the LiveData it was given.
 */
package pl.rendator.rfcore.signal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.Intent.ACTION_POWER_CONNECTED
import android.content.Intent.ACTION_POWER_DISCONNECTED
import androidx.lifecycle.MutableLiveData

internal class PowerStateReceiver(private val chargingState: MutableLiveData<Boolean>) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent) {
        // Any other action leaves the value unchanged; setValue is fine here because receivers
        // registered without a Handler run on the main thread.
        when (intent.action) {
            ACTION_POWER_CONNECTED -> chargingState.value = true
            ACTION_POWER_DISCONNECTED -> chargingState.value =  false
        }
    }
}
