package pl.rendator.rendator.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.parse.Bootstrap;
import app.parse.ViewBinder;
import app.query.impl.MeasurementDao;

import pl.rendator.rendator.R;
import pl.rendator.rendator.util.FontHelper;

/**
 * Profile tab with the signal measurements stored on the device, counted again whenever a new
 * measurement is broadcast.
 */
public class ProfileMeasurementsFragment extends BaseFragment {
    public static final String TAG = ProfileMeasurementsFragment.class.getSimpleName();

    private TextView measurementsCountView;
    private MeasurementDao measurementDao;
    private LocalBroadcastManager broadcastManager;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshCount();
        }
    };

    private void refreshCount() {
        if (!ViewBinder.isFragmentActive(this)) {
            return;
        }
        ViewBinder.setTextOrUnknown(measurementsCountView, measurementDao.ensureOpen() ? measurementDao.count() : -1);
    }

    @Override
    protected String getTitle() {
        return "Profile Measurements Page";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        measurementDao = Bootstrap.instance.getMeasurementDao();
        broadcastManager = Bootstrap.instance.getLocalBroadcastManager();
        View root = inflater.inflate(R.layout.fragment_profile_measurements, container, false);
        FontHelper.applyFonts(getActivity(), root);
        measurementsCountView = (TextView) root.findViewById(R.id.profile_measurements_count);
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        broadcastManager.unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        broadcastManager.registerReceiver(receiver, new IntentFilter("newGsmData"));
        refreshCount();
    }
}
