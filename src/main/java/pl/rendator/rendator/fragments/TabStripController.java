/*
 * Manages the tab strip of a FragmentTabHost. The selected tab is sized to its content while the
 * others share the remaining width equally, and tabs past a visible limit can be hidden unless all
 * are shown. The constructor hooks tab changes to updateTabSelection and width changes of the tab
 * widget to resizing the current tab, and both use getVisibleTabCount as the divisor. showAll, set
 * through setTabsEnabled, switches that count between all tabs and the limit.
 */
package pl.rendator.rendator.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;

import pl.rendator.rendator.R;
import pl.rendator.rendator.util.FontHelper;

class TabStripController {
    private FragmentTabHost tabHost;
    private int firstTabIndex;
    private int visibleTabLimit;
    private boolean showAll = false;
    private View lastTabView;

    public TabStripController(FragmentTabHost tabHost, int firstTabIndex, int visibleTabLimit) {
        this.visibleTabLimit = visibleTabLimit;
        this.firstTabIndex = firstTabIndex;
        this.tabHost = tabHost;
        tabHost.getTabWidget().setShowDividers(TabWidget.SHOW_DIVIDER_NONE);
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                updateTabSelection();
            }
        });

        tabHost.getTabWidget().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int newLeft, int newTop, int newRight, int newBottom, int prevLeft,
                                       int prevTop, int prevRight, int prevBottom) {
                // Only horizontal changes matter, and the zero check avoids dividing by zero when
                // no tabs exist. Example: a 1080-pixel strip with 4 visible tabs gives the current
                // tab a 270-pixel minimum width.
                if (newLeft == prevLeft && newRight == prevRight) return;
                int visibleTabs = getVisibleTabCount();
                if (visibleTabs == 0) return;

                int width = (newRight - newLeft) / visibleTabs;
                tabHost.getCurrentTabView().setMinimumWidth(width);
            }
        });
    }

    private View createTabIndicator(Context context, String text) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View tab = inflater.inflate(R.layout.part_tab_profile, null);
        FontHelper.applyFonts(context, tab);
        TextView textView = (TextView) tab.findViewById(R.id.profile_tab_text);
        textView.setText(text);
        return tab;
    }

    /**
     * Example: 6 tabs with a limit of 4 gives 4, or 6 once showAll is set.
     */
    private int getVisibleTabCount() {
        int countTabs = tabHost.getTabWidget().getTabCount();
        if (showAll) {
            return countTabs;
        } else {
            return Math.min(countTabs, visibleTabLimit);
        }
    }

    public void updateTabSelection() {
        View newView = tabHost.getCurrentTabView();
        // Nothing to do when the same tab view is current again.
        if (newView == lastTabView) return;

        if (lastTabView != null) {
            // The previous tab goes back to a zero-width, weight-1 share. On the very first call
            // there is no previous tab, so no minimum width is set.
            lastTabView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
            int visibleTabs = getVisibleTabCount();
            if (visibleTabs > 0) {
                int parentWidth = tabHost.getWidth();
                int tabWidth = parentWidth / visibleTabs;
                newView.setMinimumWidth(tabWidth);
            }
        }
        lastTabView = newView;
        // The new tab wraps its content with no weight, so it takes its natural width and leaves
        // the rest to the weighted tabs.
        lastTabView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.0f));
    }

    /**
     * The title is also used as the tab spec's tag.
     */
    public void addTab(String title, Class<?> fragmentClass) {
        View indicator = createTabIndicator(tabHost.getContext(), title);
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(title)
                .setIndicator(indicator);
        tabHost.addTab(tabSpec, fragmentClass, null);
    }

    public void setTabsEnabled(boolean isEnabled, boolean showAll) {
        this.showAll = showAll;
        // Starts at firstTabIndex, so earlier tabs keep their visibility and enabled state. The
        // limit is compared against the absolute index i.
        for (int i = firstTabIndex; i < tabHost.getTabWidget().getTabCount(); i++) {
            View tab = tabHost.getTabWidget().getChildTabViewAt(i);
            if ((i < visibleTabLimit) || this.showAll) {
                tab.setVisibility(View.VISIBLE);
                TextView textView = (TextView) tab.findViewById(R.id.profile_tab_text);
                // showAll also enables the tab and its text, whatever isEnabled says.
                tab.setEnabled(isEnabled || showAll);
                textView.setEnabled(isEnabled || showAll);
            } else {
                tab.setVisibility(View.GONE);
            }
        }
    }
}
