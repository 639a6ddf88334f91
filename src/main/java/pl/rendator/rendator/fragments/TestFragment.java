/*
 * Shows the current test schedule and a start/stop toggle for the shared TestScheduler.
 * onCreateView binds a ScheduleObservable holding a builder made from the scheduler's current
 * schedule, plus a TestControlModel for the running flag. onResume registers for scheduler start,
 * stop and update broadcasts, each of which reloads both through refreshState, and onPause
 * unregisters. Toggling stops a started scheduler, or starts it with the schedule the bound
 * builder currently holds.
 */
package pl.rendator.rendator.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.BaseObservable;
import androidx.databinding.DataBindingUtil;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import pl.rendator.rendator.R;
import pl.rendator.rendator.binding.FooterBinding;
import pl.rendator.rendator.util.FontHelper;
import pl.rendator.rendator.viewmodel.ScheduleObservable;
import pl.rendator.rendator.viewmodel.ViewBindings;
import pl.rendator.rfcore.scheduler.TestSchedule;
import pl.rendator.rfcore.scheduler.TestScheduler;
import app.parse.Bootstrap;

public class TestFragment extends BaseFragment {
    public static final String TAG = TestFragment.class.getSimpleName();

    private LocalBroadcastManager broadcastManager;
    private FooterBinding binding;
    private TestScheduler scheduler;
    private TestControlModel model;
    private ScheduleObservable appModel;


    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshState();
        }
    };

    /**
     * Gives appModel a new builder made from the scheduler's current schedule, replacing any
     * builder it held, and then mirrors the scheduler's running state.
     */
    private void refreshState() {
        appModel.setBuilder(new TestSchedule.Builder(scheduler.getCurrentSchedule()));
        model.setRunning(scheduler.isStarted());
    }

    @Override
    protected String getTitle() {
        return "Test Page";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_test, container, false);
        View root = binding.getRoot();
        FontHelper.applyFonts(getActivity(), root);
        broadcastManager = Bootstrap.instance.getLocalBroadcastManager();
        scheduler = Bootstrap.instance.getTestScheduler();

        appModel = new ScheduleObservable();
        // Set here so the binding has a builder before refreshState in onResume replaces it.
        appModel.setBuilder(new TestSchedule.Builder(scheduler.getCurrentSchedule()));
        binding.setAppViewModel(appModel);

        model = new TestControlModel();
        binding.setItemModel(model);

        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        broadcastManager.unregisterReceiver(statusReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("pl.rendator.rendator.scheduler.START");
        intentFilter.addAction("pl.rendator.rendator.scheduler.STOP");
        intentFilter.addAction("pl.rendator.rendator.scheduler.UPDATED");
        broadcastManager.registerReceiver(statusReceiver, intentFilter);
        // Refreshes on resume because scheduler broadcasts are not received while the fragment is
        // paused.
        refreshState();
    }

    public class TestControlModel extends BaseObservable {
        private boolean running;

        public boolean getRunning() {
            return running;
        }

        public void setRunning(boolean running) {
            // Compares through ViewBindings and returns early, so the bound property is not
            // notified for an unchanged value.
            if (ViewBindings.objectsEqual(this.running, running)) return;
            this.running = running;
            notifyPropertyChanged(48);
        }

        public void onToggleClick(View view) {
            if (scheduler.isStarted()) {
                scheduler.stop();
            } else {
                // Starts with whatever the builder held by appModel currently contains.
                scheduler.start(appModel.getBuilder().build());
            }
        }
    }
}
