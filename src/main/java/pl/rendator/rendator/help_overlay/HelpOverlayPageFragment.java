/*
 * Shows one overlay page. newInstance copies the items into an ArrayList stored in the arguments
 * Bundle, and onCreateView reads them back and hands them to the HelpOverlayView in its layout.
 * Because the items live in the arguments, a page recreated by the fragment manager shows the same
 * items.
 */
package pl.rendator.rendator.help_overlay;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import pl.rendator.rendator.R;

public class HelpOverlayPageFragment extends Fragment {
    private HelpOverlayView overlayView;

    /**
     * overlayView is bound only in onCreateView, so this must run after the layout lookup there.
     */
    private void setItems(List<HelpOverlayItem> items) {
        overlayView.setHelpOverlayItems(items);
    }

    public static HelpOverlayPageFragment newInstance(List<HelpOverlayItem> items) {
        HelpOverlayPageFragment fragment = new HelpOverlayPageFragment();
        Bundle args = new Bundle();
        // The items are copied into a new ArrayList, because putParcelableArrayList takes that
        // type.
        args.putParcelableArrayList(ARG_OVERLAYS, new ArrayList<>(items));
        fragment.setArguments(args);
        return fragment;
    }

    private static final String ARG_OVERLAYS = "arg_overlays";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_help_overlay, container, false);
        overlayView = v.findViewById(R.id.helpOverlayOverlayView);

        if (getArguments() != null && getArguments().containsKey(ARG_OVERLAYS)) {
            // Objects.requireNonNull exists only from KitKat. On older releases no items are set,
            // and the view draws only its background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                setItems(Objects.requireNonNull(getArguments().getParcelableArrayList(ARG_OVERLAYS)));
            }
        }
        return v;
    }
}
