/*
 * Starts GsmService and binds to it so callers can reach it through getService(). The
 * ServiceConnection sets or clears the shared service field as the system connects or disconnects,
 * and isBound() reads that field. stop() turns off start-on-boot and then asks a bound service to
 * exit.
 */
package pl.rendator.rfcore.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.Toast;

import app.BenchmarkConfig;
import app.ConfigManager;
import app.log.AppLog;

import pl.rendator.rendator.R;

public class GsmServiceConnector {
    public static final String TAG = "h";
    private GsmService service;
    private final ServiceConnection connection;
    private final Context context;
    private final BenchmarkConfig config;

    public GsmServiceConnector(BenchmarkConfig app, Context context) {
        this.context = context;
        this.config = app;

        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName component, IBinder binder) {
                // Any other binder type leaves service null, so isBound() stays false.
                if (!(binder instanceof GsmService.LocalBinder)) {
                    return;
                }

                service = ((GsmService.LocalBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName component) {
                service = null;
                Toast.makeText(GsmServiceConnector.this.context, R.string.gsm_service_disconnected, Toast.LENGTH_SHORT).show();
            }
        };
    }

    public GsmService getService() {
        return service;
    }

    public boolean isBound() {
        return service != null;
    }

    /**
     * Returns early only after the connection has delivered a service; before that, a repeated
     * call starts and binds again.
     */
    public synchronized void start() {
        if (isBound()) {
            return;
        }

        Intent intent = new Intent(context, GsmService.class);
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && config.debug) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }

            // Flags 0 do not create the service on binding, so the bind attaches to the one
            // started above. Any exception is logged and skips the remaining calls.
            context.bindService(intent, connection, 0);
        } catch (Exception e) {
            AppLog.error(TAG, "Error while starting service " + e);
        }
    }

    public void stop() {
        ConfigManager.disableStartOnBoot();

        if (isBound()) {
            service.requestExit();
        }
    }
}
