/*
 * Builds and runs a paged help overlay. Callers queue groups of steps with addSteps and then call
 * show, which turns each group into one overlay page placed between an empty leading Fragment and
 * an empty trailing Fragment. Target view bounds are measured only when the pages are built, so
 * they reflect layout at that moment. The delayed variant waits 1000 ms first. Selecting any page
 * that is not a HelpOverlayPageFragment, such as either empty boundary page, clears the pages,
 * hides the pager and reports onFinish.
 */
package pl.rendator.rendator.help_overlay;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import pl.rendator.rendator.util.WindowRects;

public class HelpOverlayController {
    public interface OverlayCallback {
        void onStart();

        void onFinish();
    }

    public interface PageSelectionListener {
        void onPageSelected(int index);
    }

    private ViewPager viewPager;
    private HelpPagerAdapter adapter;
    private Context context;
    private OverlayCallback callback;
    /**
     * These two lists run in parallel: index i of each holds the same group. addSteps adds to both
     * together and buildPages clears both together.
     */
    private List<List<HelpStep>> stepGroups = new ArrayList<>();
    private List<List<HelpOverlayItem>> itemGroups = new ArrayList<>();

    public HelpOverlayController(Context context, ViewPager viewPager, FragmentManager fragmentManager, OverlayCallback callback, PageSelectionListener pageSelectionListener) {
        this.context = context;
        this.viewPager = viewPager;
        this.callback = callback;
        this.adapter = new HelpPagerAdapter(fragmentManager);
        this.viewPager.setAdapter(this.adapter);
        this.viewPager.setVisibility(View.GONE);

        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int index) {
                // The selection listener runs before the end check, so it also receives the
                // indices of the empty boundary pages.
                pageSelectionListener.onPageSelected(index);
                if (!(adapter.getPage(index) instanceof HelpOverlayPageFragment)) {
                    adapter.clearPages();
                    viewPager.setVisibility(View.GONE);

                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    private void buildPages() {
        if (adapter == null) return;

        // Example: three queued groups give five pages, with overlay pages at indices 1 to 3 and
        // empty pages at 0 and 4.
        adapter.addPage(new Fragment());

        for (int i = 0; i < stepGroups.size(); i++) {
            List<HelpOverlayItem> items = new ArrayList<>();

            for (int j = 0; j < stepGroups.get(i).size(); j++) {
                HelpOverlayItem item = itemGroups.get(i).get(j);
                // Bounds are read here rather than in addSteps, so they come from the target
                // view's position in the window at show time.
                item.setBounds(WindowRects.getBoundsInWindow(context, stepGroups.get(i).get(j).getTargetView()));
                items.add(item);
            }

            HelpOverlayPageFragment page = HelpOverlayPageFragment.newInstance(items);
            adapter.addPage(page);
        }

        adapter.addPage(new Fragment());
        // Emptying the queues means a later show builds only newly added groups. Pages already in
        // the adapter are not removed here.
        stepGroups.clear();
        itemGroups.clear();
    }

    private void showOverlay() {
        buildPages();
        if (viewPager != null) {
            viewPager.setVisibility(View.VISIBLE);
            // Index 1 is the first overlay page, which skips the empty leading page at index 0.
            viewPager.setCurrentItem(1);
        }

        if (callback != null) {
            callback.onStart();
        }
    }

    public void addSteps(List<HelpStep> steps) {
        stepGroups.add(steps);

        List<HelpOverlayItem> items = new ArrayList<>();

        for (HelpStep step : steps) {
            // Bounds start as an empty Rect until buildPages measures them. The step's priority
            // becomes the item's offset.
            items.add(new HelpOverlayItem(new Rect(), step.getTitle(), step.getCounter(), step.getAnchor(), step.getPriority()));
        }

        itemGroups.add(items);
    }

    public void show(boolean delayed) {
        if (delayed) {
            // new Handler() binds to the calling thread's Looper, so a delayed show must be
            // requested from a thread that has one. The Runnable then runs on that thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showOverlay();
                }
            }, 1000);
        } else {
            showOverlay();
        }
    }

}
