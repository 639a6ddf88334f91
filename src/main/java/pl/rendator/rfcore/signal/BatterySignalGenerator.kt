/*
 * Publishes two battery signals into a SignalStore, and constructing the class starts both. The
 * battery percentage is read on a background coroutine right away and then every five minutes, and
 * each reading is handed to the main thread to set the LiveData. The charging state starts from
 * BatteryManager.isCharging and is then updated by a PowerStateReceiver that listens for power
 * connect and disconnect broadcasts. Both paths get the same BatteryManager through
 * getBatteryManager.
 */
package pl.rendator.rfcore.signal

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent.ACTION_POWER_CONNECTED
import android.content.Intent.ACTION_POWER_DISCONNECTED
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BatterySignalGenerator(application: Application, signalStore: SignalStore) {
    /**
     * The Default dispatcher keeps the endless polling loop off the main thread; only the LiveData
     * writes switch to Main.
     */
    private val scope = CoroutineScope(Dispatchers.Default)
    /**
     * Resolved on first use; the !! throws a NullPointerException if the system service comes back
     * null.
     */
    private val batteryManagerLazy by lazy {
        ContextCompat.getSystemService(application, BatteryManager::class.java)!!
    }

    init {
        observeBatteryLevel(signalStore)
        observeChargingState(signalStore, application)
    }

    private fun observeBatteryLevel(signalStore: SignalStore) {
        val batteryLiveData = MutableLiveData<Int>()
        signalStore.registerSignal(signalStore.BATTERY_PERCENTAGE, batteryLiveData)

        // Polls the battery level every five minutes and publishes it on the main thread
        scope.launch {
            while (true) {
                val batteryLevel = getBatteryManager().getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
                // LiveData.setValue must run on the main thread, so each reading switches context
                // before it is set.
                withContext(Dispatchers.Main) {
                    batteryLiveData.value = batteryLevel
                }
                // The delay comes after publishing, so the first level appears at once and later
                // ones follow every five minutes.
                delay(5.minutes)
            }
        }
    }

    private fun observeChargingState(signalStore: SignalStore, application: Application) {
        // Seeding from isCharging gives the signal a value before any broadcast arrives.
        val batteryLiveData = MutableLiveData<Boolean>(getBatteryManager().isCharging)
        signalStore.registerSignal(signalStore.IS_CHARGING, batteryLiveData)

        val chargingIntentFilter = IntentFilter(ACTION_POWER_CONNECTED)
        val dischargingIntentFilter = IntentFilter(ACTION_POWER_DISCONNECTED)

        // One receiver instance serves both filters, so either action updates the same LiveData.
        val receiver = PowerStateReceiver(batteryLiveData)
        registerExported(application, receiver, chargingIntentFilter)
        registerExported(application, receiver, dischargingIntentFilter)
    }

    // androidx.core 1.6 has no ContextCompat.registerReceiver: the flag is the platform's own (API 33+).
    private fun registerExported(application: Application, receiver: BroadcastReceiver, filter: IntentFilter) {
        // Below API 33 the two-argument overload is used, which takes no export flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) application.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
        else application.registerReceiver(receiver, filter)
    }

    private fun getBatteryManager(): BatteryManager = batteryManagerLazy
}
