/*
 * Builds the profile screen as a tab host with four child fragments and keeps which tabs are
 * enabled in line with the user's state. onCreateView must run first, because it fetches the local
 * broadcast manager and builds the tab controller that onResume and onPause use. While the
 * fragment is resumed, a local receiver re-applies tab enablement whenever the login-changed
 * action arrives. onResume also applies it once directly, which covers any change made while the
 * receiver was unregistered.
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
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTabHost;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.parse.Bootstrap;

import pl.rendator.rendator.R;
import pl.rendator.rendator.util.FontHelper;

public class ProfileFragment extends BaseFragment {

	public static final String TAG = ProfileFragment.class.getSimpleName();

	private LocalBroadcastManager localBroadcastManager;
	private TabStripController tabHost;

	/**
	 * Registered only between onResume and onPause, so login changes made while paused are picked
	 * up by the direct call in onResume instead.
	 */
	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("pl.rendator.rendator.login.CHANGED")) {
				tabHost.setTabsEnabled(hasProfile(), isLoggedIn());
			}
		}
	};

	/**
	 * Both checks read the listener's stats on every call, so the tabs follow its current state
	 * and not a stored copy.
	 */
	private boolean isLoggedIn(){
		return getListener().getStats().isAdvanced();
	}

	private boolean hasProfile(){
		return getListener().getStats().hasUser();
	}

	public static ProfileFragment newInstance(){
		return new ProfileFragment();
	}

	@Override
	protected String getTitle(){
		return "Profile Page";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		localBroadcastManager = Bootstrap.instance.getLocalBroadcastManager();

		final View root = inflater.inflate(R.layout.fragment_profile, container, false);
		final FragmentActivity activity = getActivity();

		// Apply fonts.
		FontHelper.applyFonts(activity, root);

		// Tab host.
		final FragmentTabHost tabHost = (FragmentTabHost) root.findViewById(R.id.profile_tabhost);
		tabHost.setup(activity, getChildFragmentManager(), R.id.profile_tabcontent);
		tabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);

		// The controller wraps the local FragmentTabHost, which shadows the field of the same
		// name; from here on the field refers to the controller.
		this.tabHost = new TabStripController(tabHost, 1, 3);
		this.tabHost.addTab(getString(R.string.profile_summary_tab), ProfileSummaryFragment.class);
		this.tabHost.addTab(getString(R.string.profile_performance_tab), ProfilePerformanceFragment.class);
		this.tabHost.addTab(getString(R.string.profile_measurements_tab), ProfileMeasurementsFragment.class);
		this.tabHost.addTab("Export", ProfileExportFragment.class);

		return root;
	}

	@Override
	public void onPause() {
		localBroadcastManager.unregisterReceiver(loginReceiver);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		IntentFilter filter = new IntentFilter();
		filter.addAction("pl.rendator.rendator.login.CHANGED");
		localBroadcastManager.registerReceiver(loginReceiver, filter);

		tabHost.setTabsEnabled(hasProfile(), isLoggedIn());
		tabHost.updateTabSelection();
	}
}
