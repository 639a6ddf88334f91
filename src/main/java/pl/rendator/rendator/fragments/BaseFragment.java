/*
 * Common base for the app's page fragments. It requires the host activity to implement
 * StatsProvider, fetches the shared telemetry logger in onCreate, and on every resume passes the
 * subclass's getTitle text to that logger's error method.
 */
package pl.rendator.rendator.fragments;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.ConfigManager;
import app.parse.Bootstrap;
import app.telemetry.logging.Logger;

public abstract class BaseFragment extends Fragment {
    private Logger tracker;
    /**
     * Set in onAttach; subclasses reach it through getListener.
     */
    private StatsProvider listener;

    protected Logger getTracker() {
        return tracker;
    }

    protected StatsProvider getListener() {
        return listener;
    }

    protected abstract String getTitle();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (StatsProvider) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnDataListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = Bootstrap.instance.getTelemetry();
    }

    @Override
    public void onResume() {
        super.onResume();
        // tracker is only assigned in onCreate, which the fragment lifecycle runs before onResume.
        tracker.error(getTitle());
    }

    public interface StatsProvider {
        ConfigManager.SessionState getStats();
    }
}
