/*
 * Shows the results of a user-run network benchmark and a panel that ranks nearby results around
 * where the selected test started. onCreateView gets shared services from Bootstrap, binds the
 * view model and a SignalItem controller to the layout, and observes repository LiveData to show
 * either the current signal measurement or the selected test. The hosting activity must implement
 * OnDataListener; it supplies session stats and the active test, from which selectedTest is picked
 * again on resume and on every local test broadcast. Sharing sends a text report and a screenshot
 * through a chooser, first waiting for storage permission if needed, while a broadcast receiver
 * lives only between onResume and onPause.
 */
package pl.rendator.rendator.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.ConfigManager;
import app.Registry;
import app.benchmark.tests.CompositeTest;
import app.benchmark.tests.LatencyTest;
import app.benchmark.tests.NetworkTest;
import app.latency.NamedTask;
import app.latency.manager.TestManager;
import app.livedata.LiveDataTransformer;
import app.parse.Bootstrap;
import app.parse.ViewBinder;
import app.permission.PermissionManager;
import app.permission.PermissionType;
import app.rating.TestSummary;
import app.ranking.RankingFetcher;
import app.ranking.RankingTestType;

import pl.rendator.rendator.R;
import pl.rendator.rendator.adapter.BindingAdapter;
import pl.rendator.rendator.adapter.RankingAdapter;
import pl.rendator.rendator.binding.MainBinding;
import pl.rendator.rendator.util.FontHelper;
import pl.rendator.rendator.util.PerformanceReportBuilder;
import pl.rendator.rendator.util.TouchOutsideDetector;
import pl.rendator.rendator.viewmodel.BenchmarkViewModel;
import pl.rendator.rendator.viewmodel.SignalItem;
import pl.rendator.rfcore.parse.check.template.creator.TestOriginator;
import pl.rendator.rfcore.parse.check.template.creator.TestParams;
import pl.rendator.rfcore.parse.check.template.creator.TestType;
import pl.rendator.rfcore.signal.Measurement;
import pl.rendator.rfcore.signal.SignalMonitor;
import pl.rendator.rfcore.signal.SignalStore;

public class PerformanceFragment extends BaseFragment implements TouchOutsideDetector.OutsideTouchListener {
    public static final String TAG = PerformanceFragment.class.getSimpleName();

    /**
     * The test whose start position feeds the ranking and the share text; only refreshSelectedTest
     * replaces it, and the ranking is cleared whenever it changes.
     */
    private NetworkTest<?> selectedTest;

    private BenchmarkViewModel viewModel;
    private SignalMonitor signalManager;
    private SignalStore signalStore;
    private MainBinding binding;
    private LocalBroadcastManager broadcastManager;
    private OnDataListener dataListener;
    private BroadcastReceiver receiver;
    private AdView adView;

    private LiveDataTransformer permissionSource;
    private PermissionManager permissionManager;

    private RankingAdapter adapter;
    /**
     * One entry made in onCreateView and reused: every ranking load overwrites its three values
     * and appends the same object again.
     */
    private RankingFetcher.RankingEntry userRow;
    /**
     * Drawable of the close button; it is stopped at creation and started only when a non-empty
     * ranking arrives while a view model exists.
     */
    private AnimationDrawable loadingAnimation;
    private SignalItem controller;

    /**
     * Builds a box reaching 5000 m from the point, asks the storage for entries inside it, and
     * lets the listener fill, extend and sort the list and then show the panel. The adapter is
     * cleared only when fetch returns true.
     */
    public void showNearbyResults(double latitude, double longitude) {
        LatLngBounds bounds = boundsAround(new LatLng(latitude, longitude), 5000);

        RankingFetcher.RankingListener listener = new RankingFetcher.RankingListener() {
            @Override
            public void onRankingLoaded(final List<RankingFetcher.RankingEntry> entries, final RankingFetcher.RankingEntry user) {
                // A null list leaves the adapter and panel as they are.
                if(null == entries) return;

                // The copy handed to the adapter is the same list that later gets the user row and
                // is sorted, so the source list is never changed.
                final List<RankingFetcher.RankingEntry> local = new ArrayList<>(entries);
                adapter.setItems(local);

                if(entries.size() > 0 && viewModel != null) {
                    // The summary is null while results or its value is null; no user row is
                    // added then.
                    TestSummary summary = viewModel.results == null ? null : viewModel.results.getValue();
                    if(summary != null) {
                        // Missing values become -1 before scaling.
                        double dValue = valueOrMinusOne(summary.downloadSpeed);
                        double pValue = intOrMinusOne(summary.latency);
                        double uValue = intOrMinusOne(summary.uploadSpeed);

                        // append the user's own result as an extra row
                        userRow.firstValue = valueOrMinusOne(dValue / 1000 / 1000);
                        userRow.secondValue = valueOrMinusOne(pValue / 1000 / 125);
                        userRow.thirdValue = valueOrMinusOne(uValue / 1000 / 125);

                        local.add(userRow);
                    }


                    loadingAnimation.start();
                }

                // Orders by secondValue descending, then thirdValue descending, then firstValue
                // ascending; a null entry or null value, and a firstValue of 0, sort toward the
                // front. For example, second values 5 and 3 put the 5 first, and on a tie first
                // values 0, 40 and 20 give 0, 20, 40.
                Collections.sort(local, new Comparator<RankingFetcher.RankingEntry>() {
                    @Override
                    public int compare(RankingFetcher.RankingEntry lhs, RankingFetcher.RankingEntry rhs) {
                        if(rhs == null || rhs.secondValue == null) return 1;
                        if(lhs == null || lhs.secondValue == null) return -1;

                        int v2Compare = rhs.secondValue.compareTo(lhs.secondValue);
                        if(v2Compare != 0) return v2Compare;

                        if(rhs.thirdValue == null) return 1;
                        if(lhs.thirdValue == null) return -1;
                        int vCompare = rhs.thirdValue.compareTo(lhs.thirdValue);
                        if(vCompare != 0) return vCompare;
                        if(rhs.firstValue == null) return 1;
                        if(lhs.firstValue == null) return -1;
                        if(rhs.firstValue == 0) {
                            if (lhs.firstValue == 0) return 0;
                            else return 1;
                        }
                        else if (lhs.firstValue == 0) return -1;
                        return lhs.firstValue.compareTo(rhs.firstValue);
                    }
                });

                showRankingList();
            }
        };

        // The fetch is limited to download rankings within the box and reports back through the
        // listener above; the remaining arguments are passed as given.
        boolean success = dataListener.getStats().getStorage().fetch(getActivity(), bounds, 10, RankingTestType.DOWNLOAD, true, true, true, listener);
        if(success) {
            adapter.clear();
        }
    }

    @Override
    public void onOutsideTouch(View touchedView, TouchOutsideDetector.OutsidePosition side) {
        // Only a touch above the ranking panel closes it; touches on other sides are ignored.
        if(touchedView == binding.headerView.rankingPanel && side == TouchOutsideDetector.OutsidePosition.OUTSIDE_TOP) hideRankingList();
    }

    @Override
    protected String getTitle() {
        return "Performance Page";
    }

    /**
     * Prefers the active test unless it came from the system, otherwise falls back to the last
     * recorded test. Changes are detected by reference, so a new object for the same test still
     * clears the ranking.
     */
    protected void refreshSelectedTest() {
        if(!ViewBinder.isFragmentActive(this)) return;

        NetworkTest<?> newSelectedTest = getNonSystemTest();
        if(newSelectedTest == null) {
            newSelectedTest = findLastTest();
        }

        if(newSelectedTest != selectedTest) {
            selectedTest = newSelectedTest;
            clearRanking();
        }
    }


    /**
     * Offsetting sqrt(2)·r along the diagonal bearings puts each corner r metres north or south
     * and r metres east or west of the center; with r = 5000 each corner lies about 7071 m away.
     */
    public LatLngBounds boundsAround(final LatLng center, final double radiusMeters) {
        LatLng southwest = SphericalUtil.computeOffset(center, Math.sqrt(2) * radiusMeters, 225); // 225 - angle for southwest (degrees)
        LatLng northeast = SphericalUtil.computeOffset(center, Math.sqrt(2) * radiusMeters, 45);  // 45 - angle for northeast (degrees)
        return new LatLngBounds(southwest, northeast);
    }

    private void clearRanking() {
        adapter.clear();

        binding.headerView.rankingPanel.setVisibility(View.GONE);
    }

    /**
     * Turns a missing value into -1 so the arithmetic above never unboxes null.
     */
    private double valueOrMinusOne(Double val) {
        return val == null ? -1 : val;
    }

    private double intOrMinusOne(Integer val) {
        return val == null ? -1 : val;
    }

    private void applyBooleanState(Boolean state) {
        controller.setLoading(state);
    }

    /**
     * With no selected test the controller shows the live measurement from the signal monitor and
     * clears its loading flag; otherwise it binds the test itself.
     */
    private void updateResults(NetworkTest<?> selected) {
        // without a selected test, show the current signal measurement
        if(selected == null) {
            Measurement measurement = signalManager.getSignalData();
            controller.bindMeasurement(measurement);
            controller.setLoading(false);
        } else controller.bindItem(selected);
    }

    /**
     * Enables sharing once latency, download and upload are all present; this method never
     * disables the button, which starts disabled in onCreateView.
     */
    private void updateShareButton(TestSummary summary) {
        if(summary.latency != null && summary.downloadSpeed != null && summary.uploadSpeed != null) {
            binding.menuButton.setEnabled(true);
        }
    }

    /**
     * Before the fragment is added the panel counts as hidden, so the binding is not touched.
     */
    private boolean isRankingVisible() {
        if(!isAdded()) return false;

        return binding.headerView.rankingPanel.getVisibility() == View.VISIBLE;
    }

    private void hideRankingList() {
        if(!isAdded()) return;

        binding.headerView.rankingPanel.setVisibility(View.GONE);
    }

    private void showTestLocation(NetworkTest<?> selectedTest) {
        if(selectedTest == null) return;

        showNearbyResults(selectedTest.getStartPosLatitude(), selectedTest.getStartPosLongitude());
    }

    /**
     * Without storage permission it observes the permission value, removes the observer at the
     * first true and calls itself again, then requests the permission and returns. With permission
     * it builds the report text, an optional location line and a screenshot, and opens a share
     * chooser.
     */
    private void shareResults() {
        if(!isAdded()) return;

        if(!permissionManager.isGranted(PermissionType.STORAGE)) {
            final LiveData permissionLive = permissionSource.distinctUntilChanged(signalStore.PERMISSION_STORAGE.getValue());
            // The observer is tied to this fragment's lifecycle, so it also stops when the
            // fragment is destroyed before permission is granted.
            permissionLive.observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean granted) {
                    if(granted) {
                        permissionLive.removeObserver(this);
                        shareResults();
                    }
                }
            });

            permissionManager.requestPermissionWithRationale(PermissionType.STORAGE, getActivity(), null);
            return;
        }

        String msg = PerformanceReportBuilder.buildReport(requireContext(), viewModel);
        // With no selected test the location line is an empty string, so the shared body still
        // formats.
        String info = selectedTest == null ? "" : getString(R.string.performance_pattern_location,
                selectedTest.getStartPosLatitude(),
                selectedTest.getStartPosLongitude());

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        String content = String.format(getString(R.string.email_share_body), msg, info);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_share_title));
        intent.putExtra(Intent.EXTRA_TEXT, content);

        // take screen shot
        binding.contentLayout.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(binding.contentLayout.getDrawingCache());
        binding.contentLayout.destroyDrawingCache();
        String path = MediaStore.Images.Media.insertImage(requireContext().getContentResolver(),
                bitmap,
                getString(R.string.email_share_title), null);
        // If MediaStore returns no path the share goes out with text only and no attachment.
        if(null != path) {
            Uri uri = Uri.parse(path);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        }

        final Intent chooser = Intent.createChooser(intent, getString(R.string.share_title));
        startActivity(chooser);
    }

    /**
     * Returns null when there is no active test or when it was started by the system.
     */
    private NetworkTest<? extends NamedTask> getNonSystemTest() {
        NetworkTest<? extends NamedTask> test = dataListener.getActiveTest();
        return (test != null && test.getTestOriginator() != TestOriginator.SYSTEM ? test : null);
    }

    /**
     * Takes the last latency test if a user started it, preferring the composite test that holds
     * it. Otherwise it returns the last composite test, which may be null and is not checked for
     * its originator.
     */
    private NetworkTest<?> findLastTest() {
        ConfigManager.SessionState stats = dataListener.getStats();
        Registry registry = stats.getHandlers();
        LatencyTest last = registry.get(LatencyTest.class).getLast();
        if(last != null && last.getTestOriginator() != TestOriginator.SYSTEM) {
            CompositeTest compId = last.getCompositeId();
            if(compId != null) return compId;
            return last;
        }

        return (NetworkTest<?>) registry.get(CompositeTest.class).getLast();
    }

    // implemented by the hosting activity
    public interface OnDataListener {
        /**
         * The session supplies both the ranking storage and the registry of past tests; loadAd
         * treats a null session as allowed.
         */
        ConfigManager.SessionState getStats();
        NetworkTest<? extends NamedTask> getActiveTest();
    }

    public static PerformanceFragment newInstance() {
        PerformanceFragment fragment = new PerformanceFragment();
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Fails fast at attach time so later calls to dataListener can assume the host implements the
     * interface.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        try {
            dataListener = (OnDataListener) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnDataListener");
        }
    }

    /**
     * The services must be taken from Bootstrap before any listener below can run, because click
     * handlers and observers use them. The close button's drawable must be an AnimationDrawable,
     * or the cast at setup fails.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle unused) {
        signalManager = Bootstrap.instance.getSignalMonitor();
        signalStore = Bootstrap.instance.getSignalStore();
        broadcastManager = Bootstrap.instance.getLocalBroadcastManager();
        permissionManager = Bootstrap.instance.getPermissionManager();
        permissionSource = Bootstrap.instance.getLiveDataTransformer();

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_performance, container, false);
        binding.setLifecycleOwner(this);

        View layout = binding.getRoot();
        FontHelper.applyFonts(getActivity(), layout);

        viewModel = Bootstrap.instance.getBenchmarkViewModel();
        controller = new SignalItem();

        binding.setMainViewModel(viewModel);
        binding.setMainState(controller);
        // expose signal store to the layout
        binding.setSignalStore(signalStore);
        // Needed so shareResults can read the drawing cache of this layout.
        binding.contentLayout.setDrawingCacheEnabled(true);

        // limit text widths to a third of the grid width whenever its width changes
        binding.gridTable.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Skips the first pass, when the grid has no bounds yet.
                if (left == 0 && right == 0)  return;

                // ignore changes that leave the width unchanged
                if(left == oldLeft && right == oldRight) return;

                // Each text gets a third of the grid width; a 900 px wide grid gives 300 px.
                int width = (right - left) / 3;
                binding.summaryText.setMaxWidth(width);
                binding.labelText.setMaxWidth(width);
                binding.statusText.setMaxWidth(width);
                binding.valueText.setMaxWidth(width);
                binding.detailText.setMaxWidth(width);
                binding.subtitleText.setMaxWidth(width);
                binding.titleText.setMaxWidth(width);
            }
        });

        binding.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTracker().info("Test START");
                startTest();
            }
        });

        binding.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button toggles the panel; opening it also starts a new nearby fetch
                // for the selected test.
                if(isRankingVisible()) {
                    hideRankingList();
                } else {
                    showTestLocation(selectedTest);
                    showRankingList();
                }
            }
        });
        loadingAnimation = (AnimationDrawable) binding.closeButton.getDrawable();
        loadingAnimation.stop();


        // Sharing stays off until the results hold all three values or a tests-done broadcast
        // arrives.
        binding.menuButton.setEnabled(false);
        viewModel.results.observe(getViewLifecycleOwner(), this::updateShareButton);
        binding.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareResults();
            }
        });

        TouchOutsideDetector.register(binding.headerView.rankingPanel, this);

        // setup list
        ViewBinder.setTextResource(binding.headerView.radiusHeader, R.string.ranking_header_radius);
        ViewBinder.setTextResource(binding.headerView.pingHeader, R.string.ranking_ping_column);
        ViewBinder.setTextResource(binding.headerView.downloadHeader, R.string.ranking_download_column);
        ViewBinder.setTextResource(binding.headerView.uploadHeader, R.string.ranking_upload_column);

        RecyclerView list = binding.headerView.rankingList;
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        adapter = new RankingAdapter();
        // Tapping any row hides the panel.
        adapter.setListener(new BindingAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                binding.headerView.rankingPanel.setVisibility(View.GONE);
            }
        });
        list.setAdapter(adapter);

        adView = layout.findViewById(R.id.adView);
        // A failed ad load falls back to showing the nearby ranking instead.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                showTestLocation(selectedTest);
            }
        });
        binding.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing while the ad is not on screen; otherwise it hides the ad and its
                // back button and shows the ranking.
                if(!adView.isShown()) return;

                adView.setVisibility(View.GONE);
                binding.backButton.setVisibility(View.GONE);
                showTestLocation(selectedTest);
            }
        });

        // The active result switches the display between live signal and test, while the running
        // flag drives the controller's loading state.
        viewModel.repository.activeResult.observe(this, test -> updateResults(test));
        viewModel.repository.hasRunningTest.observe(this, state -> applyBooleanState(state));

        // Values start as null and are filled only when a ranking loads with a complete summary.
        userRow = new RankingFetcher.RankingEntry(RankingFetcher.RankingScope.USER, "", getString(R.string.ranking_user), null, null, null);

        return layout;
    }

    private void showRankingList() {
        if(!isAdded()) return;

        binding.headerView.rankingPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Returns if the ad is already shown. A null session or one that should auto-update shows the
     * ad with its back button; otherwise the ranking is shown directly.
     */
    private void loadAd() {
        if(adView.isShown()) return;

        ConfigManager.SessionState session = dataListener.getStats();
        if(session == null || session.shouldAutoUpdate()) {
            adView.setVisibility(View.VISIBLE);
            binding.backButton.setVisibility(View.VISIBLE);

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            showTestLocation(selectedTest);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshSelectedTest();

        // Registration happens once per resume: onPause unregisters and nulls the receiver, so the
        // next onResume registers a fresh one.
        if(receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Only a tests-done broadcast for a composite test triggers the ad.
                    if(intent.getAction() == "pl.rendator.rendator.tests.DONE"
                            && (NetworkTest.TestKind) intent.getSerializableExtra("testType") == NetworkTest.TestKind.COMPOSITE) {
                        loadAd();
                    }

                    // Every progress, start, end or done broadcast re-picks the selected test,
                    // which may clear the ranking.
                    refreshSelectedTest();

                    // Any tests-done broadcast enables sharing, even if the summary is incomplete.
                    if(intent.getAction().equals("pl.rendator.rendator.tests.DONE")) {
                        binding.menuButton.setEnabled(true);
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("pl.rendator.rendator.test.PROGRESS");
            filter.addAction("pl.rendator.rendator.test.START");
            filter.addAction("pl.rendator.rendator.test.END");
            filter.addAction("pl.rendator.rendator.tests.DONE");
            broadcastManager.registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onPause() {
        // Unregistering before super keeps broadcasts from reaching the binding while the fragment
        // is paused.
        if(null != receiver) {
            broadcastManager.unregisterReceiver(receiver);
            receiver = null;
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Starts nothing while the manager reports it cannot start. The full test is marked as
     * user-originated, so getNonSystemTest and findLastTest do not skip it as a system test.
     */
    private void startTest() {
        TestManager mnger = Bootstrap.instance.getTestManager();
        if(!mnger.getCanStart().getValue()) return;
        TestParams testArgs = new TestParams.Builder().setTestOriginator(TestOriginator.USER).build();
        mnger.start(Bootstrap.instance.getTestFactory().createOfType(TestType.FULL, testArgs, false));
    }
}
