package pl.rendator.rendator.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import pl.rendator.rendator.R;
import pl.rendator.rendator.util.FontHelper;

/**
 * Profile tab that asks the host activity to export the stored measurements.
 */
public class ProfileExportFragment extends BaseFragment {
    public static final String TAG = ProfileExportFragment.class.getSimpleName();

    private AdvancedStatsFragment.ExportListener listener;

    @Override
    protected String getTitle() {
        return "Profile Export Page";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (AdvancedStatsFragment.ExportListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ExportListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_profile_export, container, false);
        FontHelper.applyFonts(getActivity(), root);
        Button exportButton = (Button) root.findViewById(R.id.profile_export_button);
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onExportRequested();
            }
        });
        return root;
    }
}
