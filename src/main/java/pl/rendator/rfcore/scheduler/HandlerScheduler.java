/*
 * Adapts an Android Handler to the TaskScheduler interface, so callbacks run on the Handler's
 * thread; postDelayed swaps the argument order because Handler takes the runnable first.
 */
package pl.rendator.rfcore.scheduler;

import android.os.Handler;

public class HandlerScheduler implements TaskScheduler {

    private final Handler handler;

    public HandlerScheduler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void remove(Runnable callback) {
        handler.removeCallbacks(callback);
    }

    @Override
    public void post(Runnable callback) {
        handler.post(callback);
    }

    @Override
    public void postDelayed(long delay, Runnable callback) {
        handler.postDelayed(callback, delay);
    }
}
