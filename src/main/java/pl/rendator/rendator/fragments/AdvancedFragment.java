package pl.rendator.rendator.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabWidget;

import androidx.fragment.app.FragmentTabHost;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.parse.Bootstrap;
import pl.rendator.rendator.R;
import pl.rendator.rendator.util.FontHelper;

/**
 * Hosts three tabs (settings, stats and test) in a FragmentTabHost through a TabStripController.
 * Whether the tabs are enabled depends on two values from the listener's stats: whether a user is
 * logged in and whether advanced mode is on. A local broadcast receiver recomputes that state when
 * the login-changed action arrives. The receiver is registered in onResume and unregistered in
 * onPause, so it listens only while the fragment is resumed. onCreateView must run before
 * onResume, because it assigns broadcastManager and tabStripController, which onResume uses.
 */
public class AdvancedFragment extends BaseFragment {
	public final static String TAG = AdvancedFragment.class.getSimpleName();

    private TabStripController tabStripController;

    private LocalBroadcastManager broadcastManager;
	/**
	 * Every other action is ignored, so only a login change recomputes which tabs are enabled.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
        public void onReceive(Context context, Intent intent) {
			if ("pl.rendator.rendator.login.CHANGED".equals(intent.getAction())) {
				tabStripController.setTabsEnabled(hasUserLoggedIn(), isAdvancedEnabled());
			}
		}
	};

	private boolean isAdvancedEnabled() {
		return getListener().getStats().isAdvanced();
	}

	private boolean hasUserLoggedIn() {
		return getListener().getStats().hasUser();
	}
	
    public static AdvancedFragment newInstance() {
        AdvancedFragment fragment = new AdvancedFragment();
        return fragment;
    }

	@Override
    protected String getTitle() {
    	return "Advanced Page";
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		broadcastManager = Bootstrap.instance.getLocalBroadcastManager();

		View view = inflater.inflate(R.layout.fragment_advanced_main, container, false);
    	Context context = getActivity();
    	FontHelper.applyFonts(context, view);
    	FragmentTabHost tabHost = (FragmentTabHost) view.findViewById(R.id.advanced_tabhost);
    	// FragmentTabHost must be set up before any tab is added; passing the child fragment
    	// manager nests the tab fragments inside this fragment.
    	tabHost.setup(context, getChildFragmentManager(), R.id.advanced_tabcontent);

        TabWidget widget = tabHost.getTabWidget();
        widget.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);

		tabStripController = new TabStripController(tabHost, 0, 0);
		tabStripController.addTab(context.getString(R.string.advanced_settings_tab), AdvancedSettingsFragment.class);
		tabStripController.addTab(context.getString(R.string.advanced_stats_tab), AdvancedStatsFragment.class);
		tabStripController.addTab(context.getString(R.string.advanced_test_tab), TestFragment.class);

    	return view;
	}

	@Override
	public void onPause() {
		// This undoes the registration made in onResume, so no login broadcast reaches the tabs
		// while the fragment is paused.
		broadcastManager.unregisterReceiver(receiver);
		super.onPause();
		
	}

	@Override
	public void onResume() {
		super.onResume();

		IntentFilter filter = new IntentFilter();
		filter.addAction("pl.rendator.rendator.login.CHANGED");
		broadcastManager.registerReceiver(receiver, filter);

		// Login broadcasts sent while the fragment was paused were missed, so the enabled state is
		// read again on every resume instead of relying on the receiver.
		tabStripController.setTabsEnabled(hasUserLoggedIn(), isAdvancedEnabled());
		tabStripController.updateTabSelection();
	}
}
