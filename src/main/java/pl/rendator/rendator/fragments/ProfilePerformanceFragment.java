package pl.rendator.rendator.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.Registry;
import app.benchmark.tests.CompositeTest;
import app.benchmark.tests.DownloadTest;
import app.benchmark.tests.LatencyTest;
import app.benchmark.tests.UploadTest;
import app.parse.ViewBinder;

import pl.rendator.rendator.R;
import pl.rendator.rendator.util.Converters;
import pl.rendator.rendator.util.FontHelper;

/**
 * Profile tab with the user's test history: how many full tests were run, when the last one
 * started, and the last latency, download and upload results with their quality faces.
 */
public class ProfilePerformanceFragment extends BaseFragment {
    public static final String TAG = ProfilePerformanceFragment.class.getSimpleName();

    private TextView testsCountView;
    private TextView lastTestDateView;
    private TextView latencyValueView, latencyUnitView;
    private TextView downloadValueView, downloadUnitView;
    private TextView uploadValueView, uploadUnitView;
    private ImageView latencyIcon, downloadIcon, uploadIcon;

    private void refreshHistory() {
        Registry registry = getListener().getStats().getHandlers();
        CompositeTest lastTest = registry.get(CompositeTest.class).getLast();
        LatencyTest latencyTest = registry.get(LatencyTest.class).getLast();
        DownloadTest downloadTest = registry.get(DownloadTest.class).getLast();
        UploadTest uploadTest = registry.get(UploadTest.class).getLast();

        ViewBinder.setTextOrUnknown(testsCountView, registry.get(CompositeTest.class).getCount());
        ViewBinder.bindTextMapped(lastTestDateView, lastTest == null ? null : lastTest.getStartTime(), Converters.shortDateFormat);
        ViewBinder.bindTextPair(getActivity(), latencyValueView, latencyUnitView, latencyTest, Converters.latencyConverter);
        ViewBinder.bindTextPair(getActivity(), downloadValueView, downloadUnitView, downloadTest, Converters.speedConverter);
        ViewBinder.bindTextPair(getActivity(), uploadValueView, uploadUnitView, uploadTest, Converters.speedConverter);
        ViewBinder.bindImage(latencyIcon, Converters.latencyQualityConverter.convert(latencyTest), Converters.qualityIcon);
        ViewBinder.bindImage(downloadIcon, Converters.downloadQualityConverter.convert(downloadTest), Converters.qualityIcon);
        ViewBinder.bindImage(uploadIcon, Converters.uploadQualityConverter.convert(uploadTest), Converters.qualityIcon);
    }

    @Override
    protected String getTitle() {
        return "Profile Performance Page";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_profile_performance, container, false);
        FontHelper.applyFonts(getActivity(), root);
        testsCountView = (TextView) root.findViewById(R.id.profile_tests_count);
        lastTestDateView = (TextView) root.findViewById(R.id.profile_last_test_date);
        latencyValueView = (TextView) root.findViewById(R.id.profile_latency_value);
        latencyUnitView = (TextView) root.findViewById(R.id.profile_latency_unit);
        downloadValueView = (TextView) root.findViewById(R.id.profile_download_value);
        downloadUnitView = (TextView) root.findViewById(R.id.profile_download_unit);
        uploadValueView = (TextView) root.findViewById(R.id.profile_upload_value);
        uploadUnitView = (TextView) root.findViewById(R.id.profile_upload_unit);
        latencyIcon = (ImageView) root.findViewById(R.id.profile_latency_icon);
        downloadIcon = (ImageView) root.findViewById(R.id.profile_download_icon);
        uploadIcon = (ImageView) root.findViewById(R.id.profile_upload_icon);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshHistory();
    }
}
