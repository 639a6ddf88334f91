/*
 * Runs the app's help tour over a layout that holds the real controls together with a
 * ClickableViewPager and a strip of dots. onCreateView binds the target views and a tap-to-advance
 * listener, then setupOverlays queues nine numbered steps, one group per page. The seventh and
 * eighth pages each also carry a counter-less note on the measure view. The dots follow page
 * selection through the controller's PageSelectionListener. The callback must be given through
 * newInstance before the view is created, because setupOverlays hands it to the controller.
 */
package pl.rendator.rendator.help_overlay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.Arrays;
import java.util.Collections;

import pl.rendator.rendator.R;
import pl.rendator.rendator.widget.LayerButton;
import pl.rendator.rendator.widget.TrackingButton;

public class HelpOverlayFragment extends Fragment {
    /**
     * Holds one dot per numbered step. createDots fixes the count at 9 to match the nine steps.
     */
    private ImageView[] dots;
    private LinearLayout dotsContainer;
    private ClickableViewPager viewPager;
    private HelpOverlayController.OverlayCallback callback;

    private View operatorView;
    private View stationCoordinatesView;
    private View signalLevelView;
    private View trackingButton;
    private View menuButton;
    private View measureView;

    private View layerMeasurementButton;
    private View bestShowButton;
    private View rankingButton;
    private View networkNameView;

    /**
     * Shifting each page by its width times -position cancels the pager's slide, so pages stay in
     * place and cross-fade instead. Example: at position 0.25 the page is moved back a quarter
     * width and drawn at alpha 0.75.
     */
    public class FadePageTransformer implements ViewPager.PageTransformer{
        @Override
        public void transformPage(View page, float position) {

            page.setTranslationX(page.getWidth() * -position);

            // Pages one full width or more away are fully transparent.
            if(position <= -1.0F || position >= 1.0F) {
                page.setAlpha(0.0F);

            } else if( position == 0.0F ) {
                page.setAlpha(1.0F);

            } else {
                // position is between -1.0F & 0.0F OR 0.0F & 1.0F
                page.setAlpha(1.0F - Math.abs(position));

            }


        }
    }

    private void setupOverlays() {
        createDots();

        HelpOverlayController controller = new HelpOverlayController(getContext(), viewPager, getChildFragmentManager(), callback, new HelpOverlayController.PageSelectionListener() {
            @Override
            public void onPageSelected(int index) {
                updateDotIndicator(index);
            }
        });
        // ViewPager treats limits below 1 as 1, so the pages next to the current one are still
        // created.
        viewPager.setOffscreenPageLimit(0);
        viewPager.setPageTransformer(false, new FadePageTransformer());

        // Each addSteps call becomes one page, in call order. Example: the menu step lands on
        // pager index 1.
        HelpStep menuStep = new HelpStep(menuButton, getString(R.string.help_overlay_menu), "(1/9)", HelpOverlayItem.Anchor.BOTTOM_LEFT);
        controller.addSteps(Collections.singletonList(menuStep));

        HelpStep operatorStep = new HelpStep(operatorView, getString(R.string.help_overlay_provider_name), "(2/9)", HelpOverlayItem.Anchor.BOTTOM_LEFT);
        controller.addSteps(Collections.singletonList(operatorStep));

        HelpStep stationCoordinatesStep = new HelpStep(stationCoordinatesView, getString(R.string.help_overlay_station_coordinates), "(3/9)", HelpOverlayItem.Anchor.BOTTOM_LEFT);
        controller.addSteps(Collections.singletonList(stationCoordinatesStep));

        HelpStep networkNameStep = new HelpStep(networkNameView, getString(R.string.help_overlay_used_technology), "(4/9)", HelpOverlayItem.Anchor.BOTTOM_RIGHT);
        controller.addSteps(Collections.singletonList(networkNameStep));

        HelpStep signalLevelStep = new HelpStep(signalLevelView, getString(R.string.help_overlay_signal_level), "(5/9)", HelpOverlayItem.Anchor.BOTTOM_RIGHT);
        controller.addSteps(Collections.singletonList(signalLevelStep));

        HelpStep trackingButtonStep = new HelpStep(trackingButton, getString(R.string.help_overlay_current_location), "(6/9)", HelpOverlayItem.Anchor.LEFT);
        controller.addSteps(Collections.singletonList(trackingButtonStep));

        HelpStep layerMeasurementButtonStep = new HelpStep(layerMeasurementButton, getString(R.string.help_overlay_signal_strength), "(7/9)", HelpOverlayItem.Anchor.LEFT);
        // This note shares the seventh page and has no counter. As a TOP_LEFT item, its offset of
        // 3 places its title 3 × 50 + 127 = 277 px above the measure view's top.
        HelpStep measureViewStep = new HelpStep(measureView, getString(R.string.help_overlay_graphic_info_signal_lvl), "", HelpOverlayItem.Anchor.TOP_LEFT, 3);
        controller.addSteps(Arrays.asList(layerMeasurementButtonStep, measureViewStep));

        HelpStep bestShowButtonStep = new HelpStep(bestShowButton, getString(R.string.help_overlay_quality_test), "(8/9)", HelpOverlayItem.Anchor.LEFT);
        // An offset of 2 places this title 227 px above the measure view's top.
        HelpStep measureViewStep2 = new HelpStep(measureView, getString(R.string.help_overlay_graphic_info_signal_result), "", HelpOverlayItem.Anchor.TOP_LEFT, 2);
        controller.addSteps(Arrays.asList(bestShowButtonStep, measureViewStep2));

        // An offset of 4 places this title 327 px above the ranking button's top.
        HelpStep rankingButtonStep = new HelpStep(rankingButton, getString(R.string.help_overlay_operators_ranking), "(9/9)", HelpOverlayItem.Anchor.TOP_LEFT, 4);
        controller.addSteps(Collections.singletonList(rankingButtonStep));

        // The one-second delay means target bounds are read only after that wait.
        controller.show(true);
    }

    /**
     * The callback is kept in a field, not in arguments, so an instance recreated by the fragment
     * manager has none. The controller checks for null before calling it.
     */
    public static HelpOverlayFragment newInstance(HelpOverlayController.OverlayCallback overlayCallback) {
        HelpOverlayFragment fragment = new HelpOverlayFragment();
        fragment.callback = overlayCallback;
        return fragment;
    }

    /**
     * Maps a pager index to a dot: index n selects dots[n-1], and indices 0 and 1 both select the
     * first dot and make the strip visible. Example: index 4 selects dots[3]. For the trailing
     * empty page at index 10, no dot matches, so all dots are shown as default.
     */
    private void updateDotIndicator(int index) {
        for (int i = 0; i < dots.length; i++) {
            dots[i].setImageResource(R.drawable.help_dot_default);

            if (index == 1 || index == 0) {
                dotsContainer.setVisibility(View.VISIBLE);
                dots[0].setImageResource(R.drawable.help_dot_selected);
            } else if (i == index - 1) {
                dots[i].setImageResource(R.drawable.help_dot_selected);
            }
        }
    }

    private void createDots() {
        dots = new ImageView[9];

        for (int i = 0; i < dots.length; i++) {
            dots[i] = new ImageView(getActivity());

            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The margins are raw pixel values: 5 on each side, none vertically.
            linearParams.setMargins(5, 0, 5, 0);

            dots[i].setLayoutParams(linearParams);

            dots[i].setImageResource(R.drawable.help_dot_default);

            dotsContainer.addView(dots[i]);
            dotsContainer.bringToFront();
        }

        dots[0].setImageResource(R.drawable.help_dot_selected);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_help, container, false);
        viewPager = view.findViewById(R.id.help_overlay_viewpager);
        dotsContainer = view.findViewById(R.id.help_pager_dots);

        operatorView = view.findViewById(R.id.operator_view_lay);
        stationCoordinatesView = view.findViewById(R.id.station_coordinates_lay);
        signalLevelView = view.findViewById(R.id.signal_level_lay);
        // These casts only check the view types; the fields store plain Views.
        trackingButton = (TrackingButton) view.findViewById(R.id.tracking_button);
        bestShowButton = (LayerButton) view.findViewById(R.id.best_show_button);
        layerMeasurementButton = (ToggleButton) view.findViewById(R.id.layer_measurement);
        rankingButton = (ImageButton) view.findViewById(R.id.ranking_button);
        networkNameView = (TextView) view.findViewById(R.id.network_name_value);
        menuButton = view.findViewById(R.id.menu_button);
        measureView = view.findViewById(R.id.measure_lay);

        viewPager.setOnItemClickListener(new ClickableViewPager.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Any tap moves one page forward with animation. From the last overlay page this
                // lands on the trailing empty page, which ends the tour.
                viewPager.setCurrentItem(position + 1, true);
            }
        });

        // setupOverlays needs the pager, the dot container and every target view bound first, so
        // it must stay after these lookups.
        setupOverlays();
        return view;
    }
}
