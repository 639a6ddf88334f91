/*
 * Shows the progress of an adaptive video streaming test, with one progress entry per video
 * quality, for whichever of the YoutubeTest and VkontakteTest types is selected, and starts new
 * tests on request. Test progress, start and end broadcasts call refreshTest. It picks the live
 * user-started test from the host, or else the last recorded test of the selected type, then
 * either copies that test's per-quality items into StreamingModel through applyTest or resets to
 * empty per-quality states. StreamingModel is the layout's data-binding observable, and changing
 * its selection re-runs refreshTest. The host must implement TestListener, and onCreateView must
 * run before onResume because it creates the models and services both use.
 */
package pl.rendator.rendator.fragments;

import android.app.Activity;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ConfigManager;
import app.ViewTargetStack;
import app.benchmark.tests.AdaptiveStreamTest;
import app.benchmark.tests.NetworkTest;
import app.benchmark.tests.StreamingTest;
import app.benchmark.tests.TestState;
import app.benchmark.tests.VideoQuality;
import app.benchmark.tests.VkontakteTest;
import app.benchmark.tests.YoutubeTest;
import app.latency.NamedTask;
import app.latency.manager.TestManager;
import app.livedata.LiveDataTransformer;
import app.overlay.Overlay;
import app.parse.Bootstrap;
import app.permission.PermissionManager;
import app.permission.PermissionType;

import pl.rendator.rendator.R;
import pl.rendator.rendator.binding.ModeSwitchBinding;
import pl.rendator.rendator.util.FontHelper;
import pl.rendator.rendator.viewmodel.SignalItem;
import pl.rendator.rendator.viewmodel.TestProgressObservable;
import pl.rendator.rendator.viewmodel.ViewBindings;
import pl.rendator.rfcore.parse.check.template.creator.TestOriginator;
import pl.rendator.rfcore.parse.check.template.creator.TestParams;
import pl.rendator.rfcore.parse.check.template.creator.TestType;
import pl.rendator.rfcore.signal.Measurement;
import pl.rendator.rfcore.signal.SignalMonitor;
import pl.rendator.rfcore.signal.SignalStore;

public class StreamingFragment extends BaseFragment {
    public static final String TAG = StreamingFragment.class.getSimpleName();
    private ModeSwitchBinding binding;
    private LocalBroadcastManager broadcastManager;
    private PermissionManager alertManager;
    private ViewTargetStack eventTracker;
    private Overlay sessionTracker;
    private SignalMonitor signalSource;
    private SignalStore signalStore;
    private LiveDataTransformer settings;
    private TestManager dataSource;
    private SignalItem resultModel;
    /**
     * Per-quality progress states that getStateMap builds for the idle view. statesForYoutube
     * records which test type they were built for.
     */
    private Map<VideoQuality, TestProgressObservable> statesByType;
    private boolean statesForYoutube;
    /**
     * The test whose per-quality map applyTest built last. It is compared by identity to detect a
     * different test.
     */
    private AdaptiveStreamTest<? extends AdaptiveStreamTest.AdaptiveParams> currentTest;
    private StreamingModel viewModel;
    /**
     * Non-null only while registered. onPause clears it, so onResume registers exactly once per
     * resume.
     */
    private BroadcastReceiver progressReceiver;
    private TestListener listenerCallbacks;

    private void registerProgressReceiver() {
        // Each of the four progress-related actions triggers refreshTest.
        progressReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshTest();
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("pl.rendator.rendator.test.PROGRESS");
        intentFilter.addAction("pl.rendator.rendator.test.START");
        intentFilter.addAction("pl.rendator.rendator.test.END");
        intentFilter.addAction("pl.rendator.rendator.tests.DONE");

        broadcastManager.registerReceiver(progressReceiver, intentFilter);
    }

    @SuppressWarnings("unchecked")
    private AdaptiveStreamTest<? extends AdaptiveStreamTest.AdaptiveParams> createStreamingTest() {
        // Builds a user-originated test of the type that matches the current selection. The cast
        // is unchecked, so the factory must return an AdaptiveStreamTest for both types.
        return (AdaptiveStreamTest<? extends AdaptiveStreamTest.AdaptiveParams>) Bootstrap.instance.getTestFactory()
                .createOfType(viewModel.isYoutubeSelected() ? TestType.YOUTUBE : TestType.VKONTAKTE,
                        new TestParams.Builder()
                                .setTestOriginator(TestOriginator.USER)
                                .build(),
                        false);
    }

    /**
     * Returns the host's running test only when it was not started by the system, so
     * system-originated tests are not shown as live here.
     */
    private NetworkTest<? extends NamedTask> getActiveTest() {
        NetworkTest<? extends NamedTask> activeTest = listenerCallbacks.getActiveTest();
        if ((activeTest == null) || (activeTest.getTestOriginator() == TestOriginator.SYSTEM)) {
            return null;
        }
        return activeTest;
    }

    /**
     * Returns the state for a quality, creating one with its rating set and inserting it when
     * absent, so the given map grows by one entry per unseen quality.
     */
    private TestProgressObservable stateFor(Map<VideoQuality, TestProgressObservable> statesByType, VideoQuality quality) {
        TestProgressObservable streamingState = statesByType.get(quality);
        if (streamingState == null) {
            streamingState = new TestProgressObservable();
            streamingState.setRating(quality);
            statesByType.put(quality, streamingState);
        }
        return streamingState;
    }

    /**
     * Built from the qualities of the selected service and rebuilt when the selection switches.
     */
    private Map<VideoQuality, TestProgressObservable> getStateMap() {
        // Example: the map was built while isYoutubeSelected was true, and then the selection
        // switches. The flags now differ, so the old map is dropped and a new one gets one state
        // per quality from getVkontakteQualities.
        if ((statesByType == null) || (statesForYoutube != viewModel.isYoutubeSelected())) {
            statesForYoutube = viewModel.isYoutubeSelected();
            statesByType = new HashMap<>();
            for (VideoQuality item : getTypes()) {
                TestProgressObservable streamingState = new TestProgressObservable();
                streamingState.setRating(item);
                statesByType.put(item, streamingState);
            }
        }
        return statesByType;
    }

    private List<VideoQuality> getTypes() {
        // Qualities are read from the shared config state on each call.
        ConfigManager.SessionState state = Bootstrap.instance.getConfigManager().getState();
        if (viewModel.isYoutubeSelected()) {
            return state.getYoutubeQualities();
        } else {
            return state.getVkontakteQualities();
        }
    }

    @SuppressWarnings("unchecked")
    private AdaptiveStreamTest<? extends AdaptiveStreamTest.AdaptiveParams> getCurrentTest() {
        // A live AdaptiveStreamTest is used when there is one; otherwise the last test recorded by
        // the handler for the selected class is shown.
        NetworkTest<? extends NamedTask> activeTest = getActiveTest();
        if (activeTest instanceof AdaptiveStreamTest) {
            return (AdaptiveStreamTest<? extends AdaptiveStreamTest.AdaptiveParams>) activeTest;
        } else {
            ConfigManager.SessionState stats = Bootstrap.instance.getConfigManager().getState();
            // The Class<?> cast lets the conditional pick between the two test classes as a single
            // map key.
            return (AdaptiveStreamTest<? extends AdaptiveStreamTest.AdaptiveParams>) stats.getHandlers()
                    .get((Class<?>) (viewModel.isYoutubeSelected() ? YoutubeTest.class : VkontakteTest.class)).getLast();
        }
    }

    /**
     * Compares by identity, not equality, so a test object that is reported again keeps its
     * existing map and accumulated states.
     */
    private boolean isNewTest(AdaptiveStreamTest<? extends AdaptiveStreamTest.AdaptiveParams> test) {
        return currentTest != test;
    }

    private void applyFlag(Boolean flag) {
        viewModel.setRunning(flag);
    }

    public static StreamingFragment newInstance() {
        return new StreamingFragment();
    }

    private void resetStates() {
        // Used when no test is available: it shows the latest signal measurement and the empty
        // per-quality states of the selected type.
        Measurement measurement = signalSource.getSignalData();
        resultModel.bindMeasurement(measurement);
        viewModel.setStatesByType(getStateMap());
    }

    private void applyTest(AdaptiveStreamTest<? extends AdaptiveStreamTest.AdaptiveParams> test) {
        // Clears loading and points the selection at the test's type. If that changes the
        // selection, setSelectedTypeId re-enters refreshTest before the rest of this method runs.
        resultModel.bindItem(test);
        resultModel.setLoading(false);
        viewModel.setYoutubeSelected(test instanceof YoutubeTest);
        Map<VideoQuality, TestProgressObservable> statesByType = viewModel.getStatesByType();

        // For a different test, a fresh map is seeded from the test's segments, or from the
        // configured qualities when segments is null. For the same test, the model's existing map
        // is updated in place.
        if (isNewTest(test)) {
            this.currentTest = test;
            statesByType = new HashMap<>();
            List<VideoQuality> segments = test.getSegments();
            if (segments == null) {
                segments = getTypes();
            }

            for (VideoQuality videoType : segments) {
                stateFor(statesByType, videoType);
            }
        }

        List<StreamingTest> items = test.getItems();
        if (items != null) {
            // Holds the items list's monitor while iterating, so a writer that also synchronizes
            // on that list cannot change it mid-loop. Qualities missing from the map are added by
            // stateFor.
            synchronized (items) {
                for (StreamingTest item : items) {
                    TestProgressObservable streamingState = stateFor(statesByType, item.getQuality());
                    streamingState.updateFrom(item);
                    // A STARTED item is marked current here, but the assignment after the loop,
                    // based on test.getCurrent, has the final say.
                    if (item.getState() == TestState.STARTED) {
                        viewModel.setCurrentState(streamingState);
                    }
                }
            }
        }
        // The map may be the same object with new entries. setStatesByType also compares size, so
        // growth still notifies the layout.
        viewModel.setStatesByType(statesByType);
        viewModel.setStatus(test.getState());

        StreamingTest currentItem = test.getCurrent();
        viewModel.setCurrentState((currentItem == null) ? null : statesByType.get(currentItem.getQuality()));
    }

    private void refreshTest() {
        // Needs viewModel and resultModel to exist, which is why onCreateView creates them before
        // its first call.
        AdaptiveStreamTest<? extends AdaptiveStreamTest.AdaptiveParams> test = getCurrentTest();
        if (test != null) {
            applyTest(test);
        } else {
            resetStates();
        }
    }

    @Override
    protected String getTitle() {
        return "Streaming Page";
    }

    /**
     * BaseFragment already requires StatsProvider; this override also requires TestListener and
     * fails attach with a ClassCastException otherwise.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listenerCallbacks = (TestListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnDataListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        signalSource = Bootstrap.instance.getSignalMonitor();
        dataSource = Bootstrap.instance.getTestManager();
        broadcastManager = Bootstrap.instance.getLocalBroadcastManager();
        alertManager = Bootstrap.instance.getPermissionManager();
        signalStore = Bootstrap.instance.getSignalStore();
        settings = Bootstrap.instance.getLiveDataTransformer();
        eventTracker = Bootstrap.instance.getViewTargetStack();

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_video_streaming, container, false);
        View root = binding.getRoot();
        FontHelper.applyFonts(getActivity(), root);

        // The models are created and filled by refreshTest before they are bound, so the layout's
        // first binding sees current data.
        viewModel = new StreamingModel();
        resultModel = new SignalItem();
        refreshTest();

        binding.setStatusModel(viewModel);
        binding.setMainModel(resultModel);
        // The overlay wraps binding.firstContainer. It is pushed onto the view target stack on
        // resume and popped on pause.
        sessionTracker = Bootstrap.instance.getOverlayFactory().createViewGroupOverlay(binding.firstContainer);
        return root;
    }

    @Override
    public void onPause() {
        // Pops the overlay and unregisters the receiver before super.onPause, the reverse of the
        // order used in onResume.
        eventTracker.pop(sessionTracker);
        if (progressReceiver != null) {
            broadcastManager.unregisterReceiver(progressReceiver);
            progressReceiver = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The test manager's canStart flag drives the model's running property through applyFlag,
        // tied to this fragment's lifecycle.
        dataSource.getCanStart().observe(this, flag -> { applyFlag(flag); });
        // Refreshes before registering so the screen is current even if no broadcast arrives.
        refreshTest();
        if (progressReceiver == null) {
            registerProgressReceiver();
        }
        eventTracker.push(sessionTracker);
    }

    /**
     * Implemented by the host activity. It supplies the running test and starts new ones.
     */
    public interface TestListener {
        NetworkTest<? extends NamedTask> getActiveTest();

        boolean startTest(NetworkTest<? extends NamedTask> test);
    }

    /**
     * Data-binding observable for the layout. Each setter returns early when the value is
     * unchanged, so no change notification is sent for it.
     */
    public class StreamingModel extends BaseObservable {
        private boolean running;
        private Map<VideoQuality, TestProgressObservable> statesByType;
        private int statesSize;
        private TestProgressObservable currentState;
        /**
         * Starts on the testTypeYoutube id, so isYoutubeSelected is true until setSelectedTypeId
         * changes it.
         */
        private int selectedTypeId = R.id.testTypeYoutube;
        private TestState status = TestState.UNKNOWN;

        private void setStatus(TestState status) {
            if (this.status == status) return;
            this.status = status;
            notifyPropertyChanged(17);
            notifyPropertyChanged(39);
        }

        public boolean getRunning() {
            return running;
        }

        public TestProgressObservable getCurrentState() {
            return currentState;
        }

        public Map<VideoQuality, TestProgressObservable> getStatesByType() {
            return statesByType;
        }

        public int getSelectedTypeId() {
            return selectedTypeId;
        }

        public boolean isStarted() {
            return status == TestState.STARTED;

        }

        public boolean isYoutubeSelected() {
            return selectedTypeId == R.id.testTypeYoutube;
        }

        public void onStartClick(View view) {
            // Example: if ALERT is neither granted nor ever requested, this asks with a rationale
            // and stops. Once it has been requested, later clicks start the test even if the
            // permission is still not granted.
            if (!alertManager.isGranted(PermissionType.ALERT) &&  !alertManager.wasRequested(PermissionType.ALERT) ) {
                alertManager.requestPermissionWithRationale(PermissionType.ALERT,
                        getActivity(),
                        null);
                return;
            }

            getTracker().info("VideoTest START");
            // The host starts a freshly created test. This page shows it once a broadcast or a
            // resume triggers refreshTest.
            listenerCallbacks.startTest(createStreamingTest());
        }

        public void setRunning(boolean running) {
            if (this.running == running) return;
            this.running = running;
            notifyPropertyChanged(6);
        }

        public void setCurrentState(TestProgressObservable currentState) {
            if (this.currentState == currentState) return;
            this.currentState = currentState;
            notifyPropertyChanged(11);
        }

        public void setStatesByType(Map<VideoQuality, TestProgressObservable> statesByType) {
            if (this.statesByType == null) {
                if (statesByType == null) return;
            } else {
                // Example: the same map grows from 3 to 4 entries through stateFor. The size no
                // longer matches statesSize, so the map is stored again and the layout is
                // notified. A null map replacing null is ignored.
                if ((this.statesByType == statesByType) && (statesSize == statesByType.size()))
                    return;
            }

            this.statesByType = statesByType;
            statesSize = (statesByType == null) ? 0 : statesByType.size();
            notifyPropertyChanged(50);
        }

        public void setSelectedTypeId(int selectedTypeId) {
            if (ViewBindings.sameInt(this.selectedTypeId, selectedTypeId)) return;
            this.selectedTypeId = selectedTypeId;
            // Refreshes before notifying, so the new selection's test or empty states are loaded
            // when the layout rebinds.
            refreshTest();
            notifyPropertyChanged(55);
        }

        public void setYoutubeSelected(boolean youtubeSelected) {
            // Maps the flag to one of the two layout ids, so selectedTypeId stays the single
            // source of the selection.
            this.setSelectedTypeId(youtubeSelected ? R.id.testTypeYoutube : R.id.testTypeVkontakte);
        }
    }
}
