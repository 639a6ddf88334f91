/*
 * Shows signal and connection details through data binding, backed by shared objects taken from
 * Bootstrap when the view is created. SignalViewModel holds the operator and network type text.
 * Its network name has no copy of its own and is read from and written to the LiveController email
 * each time. While the fragment is resumed, local broadcasts for newGsmData and newGsmSignal call
 * updateUi, which pulls fresh values into the view model. onResume also calls it once, so the
 * screen is current after a pause.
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

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ConfigManager;
import app.live.LiveController;
import app.parse.Bootstrap;
import app.parse.ViewBinder;

import pl.rendator.rendator.R;
import pl.rendator.rendator.binding.ButtonBinding;
import pl.rendator.rendator.util.FontHelper;
import pl.rendator.rendator.viewmodel.ViewBindings;
import pl.rendator.rfcore.signal.PreciseDataSignal;
import pl.rendator.rfcore.signal.SignalMonitor;
import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.rfcore.signal.TelephonySignals;

public class SignalFragment extends BaseFragment {

	public static final String TAG = SignalFragment.class.getSimpleName();

	private SignalViewModel viewModel;

	private PreciseDataSignal signalData;
	private TelephonySignals signalInfo;
	private SignalStore store;
	private SignalMonitor cellData;
	private LocalBroadcastManager broadcastManager;
	private LiveController connectionInfo;
	private ConfigManager deviceInfo;

	// Data update receiver
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateUi();
		}
	};

	public static SignalFragment newInstance(){
		return new SignalFragment();
	}

	/**
	 * Returns early when ViewBinder reports the fragment inactive, so a late broadcast does not
	 * touch the binding.
	 */
	private void updateUi() {
		if (!ViewBinder.isFragmentActive(this)) { return; }

		viewModel.setOperator(connectionInfo.getUserId());
		// Raises the same id that setNetworkName uses, so the bound network name is re-read from
		// connectionInfo on every update even though nothing was set through the view model.
		viewModel.notifyPropertyChanged(15);
		viewModel.setNetworkType(cellData.getSignalData().toString());
	}

	@Override
	protected String getTitle(){
		return "Signal Page";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ButtonBinding btnTest;
		btnTest = DataBindingUtil.inflate(inflater, R.layout.fragment_signal, container, false);
		// Setting the fragment as lifecycle owner lets the binding observe lifecycle-aware values
		// supplied to it, such as the record model below.
		btnTest.setLifecycleOwner(this);

		View root = btnTest.getRoot();
		FontHelper.applyFonts(getActivity(), root);

		store = Bootstrap.instance.getSignalStore();
		connectionInfo = Bootstrap.instance.getLiveController();
		deviceInfo = Bootstrap.instance.getConfigManager();
		signalData = Bootstrap.instance.getPreciseDataSignal();
		signalInfo = Bootstrap.instance.getTelephonySignals();

		store = Bootstrap.instance.getSignalStore();
		cellData = Bootstrap.instance.getSignalMonitor();
		broadcastManager = Bootstrap.instance.getLocalBroadcastManager();

		viewModel = new SignalViewModel();
		btnTest.setItemActions(viewModel);
		btnTest.setSignalSource(signalData);
		btnTest.setRecordModel(SignalStore.toLiveDataGroup(store.values));

		return root;
	}

	@Override
	public void onPause() {
		super.onPause();
		broadcastManager.unregisterReceiver(receiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Register to get updates
		IntentFilter filter = new IntentFilter();
		filter.addAction("newGsmData");
		filter.addAction("newGsmSignal");

		broadcastManager.registerReceiver(receiver, filter);
		updateUi();
	}

	/**
	 * Inner rather than static, so its getters and handlers can reach the fragment's
	 * connectionInfo. Each setter compares with ViewBindings.objectsEqual and returns without
	 * notifying when the value is unchanged, so repeated broadcasts with the same data do not
	 * rebind the views.
	 */
	public class SignalViewModel extends BaseObservable {
		private String operator;
		private String networkType;

		@Bindable
		public String getNetworkName() { return connectionInfo.getEmail(); }

		@Bindable
		public String getOperator() { return operator; }

		@Bindable
		public String getNetworkType() { return networkType; }

		public void onRefreshClick(View v){
			connectionInfo.refreshNow();
		}

		public void setNetworkName(String value) {
			if (ViewBindings.objectsEqual(connectionInfo.getEmail(), value)) return;
			connectionInfo.setEmail(value);
			notifyPropertyChanged(15);
		}

		public void setOperator(String value){
			if (ViewBindings.objectsEqual(operator, value)) return;
			operator = value;
			notifyPropertyChanged(27);
		}

		public void setNetworkType(String value){
			if (ViewBindings.objectsEqual(networkType, value)) return;
			networkType = value;
			notifyPropertyChanged(47);
		}
	}
}
