package pl.rendator.rendator.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import app.ConfigManager;
import app.parse.ViewBinder;
import app.parse.Bootstrap;
import app.model.Target;
import app.query.History;
import app.benchmark.tests.BestTargetTest;
import app.speedtest.target.TargetSelector;
import pl.rendator.rendator.R;
import pl.rendator.rendator.binding.SpinnerBinding;
import pl.rendator.rendator.util.FontHelper;

/**
 * Settings page whose host activity must implement SettingsListener, which onAttach checks.
 * SettingsViewModel holds LiveData for five boolean options, the selected target and the last test
 * summary. Its observers push each change to the listener or to the shared TargetSelector, and
 * refresh pulls the current values back in. The view model is built and refreshed in onCreateView,
 * then refreshed again on each resume while ViewBinder reports the fragment as active.
 */
public class AdvancedSettingsFragment extends BaseFragment {

    public final static String TAG = AdvancedSettingsFragment.class.getSimpleName();

    /**
     * Pairs a Target with the label shown for it; toString returns the label, so a spinner adapter
     * that calls toString displays that text.
     */
    public static class SettingOption {
        public final Target target;
        public final String label;
        /**
         * This constructor reads the label from target.getName(), so it needs a non-null target.
         */
        public SettingOption(Target target) {
            this(target, target.getName());
        }
        public SettingOption(Target target, String label) {
            this.target = target;
            this.label = label;
        }
        @Override
        public String toString() {
            return label;
        }
    }

    public class SettingsViewModel extends androidx.databinding.BaseObservable {
        /**
         * The null target stands for "no fixed target"; passing it to setTarget is how Auto is
         * selected.
         */
        public final SettingOption autoOption = new SettingOption(null, "Auto");
        public SettingOption[] options = new SettingOption[] {
                autoOption,
                new SettingOption(Target.milanoTarget),
                new SettingOption(Target.tiletonTarget),
                new SettingOption(Target.tcpTarget)
        };
        public final androidx.lifecycle.MutableLiveData<Boolean> optionA = new androidx.lifecycle.MutableLiveData<>();
        public final androidx.lifecycle.MutableLiveData<Boolean> optionB = new androidx.lifecycle.MutableLiveData<>();
        public final androidx.lifecycle.MutableLiveData<Boolean> optionC = new androidx.lifecycle.MutableLiveData<>();
        public final androidx.lifecycle.MutableLiveData<Boolean> optionD = new androidx.lifecycle.MutableLiveData<>();
        public final androidx.lifecycle.MutableLiveData<Boolean> optionE = new androidx.lifecycle.MutableLiveData<>();
        public final androidx.lifecycle.MutableLiveData<SettingOption> selectedTarget = new androidx.lifecycle.MutableLiveData<>();
        public final androidx.lifecycle.MutableLiveData<String> lastTestSummary = new androidx.lifecycle.MutableLiveData<>();

        /**
         * The fragment is the lifecycle owner, so callbacks arrive only while it is at least
         * started. Each setValue in refresh also fires these observers, which writes the same
         * values back to the listener and to the selector.
         */
        public SettingsViewModel() {
            optionA.observe(AdvancedSettingsFragment.this, (value) ->
                    onOptionAChanged(value));
            optionB.observe(AdvancedSettingsFragment.this, (value) ->
                    onOptionBChanged(value));
            optionC.observe(AdvancedSettingsFragment.this, (value) ->
                    onOptionCChanged(value));
            optionD.observe(AdvancedSettingsFragment.this, (value) ->
                    onOptionDChanged(value));
            optionE.observe(AdvancedSettingsFragment.this, (value) ->
                    onOptionEChanged(value));
            selectedTarget.observe(AdvancedSettingsFragment.this, (option) ->
                    onTargetChanged(option));
        }

        /**
         * Targets are compared by reference. A null target matches autoOption because it is first
         * in the array, and an unlisted target also falls back to Auto.
         */
        private SettingOption findOption(Target target) {
            for (SettingOption option : options) {
                if (option.target == target) {
                    return option;
                }
            }
            return autoOption;
        }
        private void onOptionAChanged(Boolean value) {
            settingsListener.setOptionA(value);
        }
        private void onOptionBChanged(Boolean value) {
            settingsListener.setOptionB(value);
        }
        private void onOptionCChanged(Boolean value) {
            settingsListener.setOptionC(value);
        }
        private void onOptionDChanged(Boolean value) {
            settingsListener.setOptionD(value);
        }
        private void onOptionEChanged(Boolean value) {
            settingsListener.setOptionE(value);
        }
        /**
         * Choosing Auto passes a null target to the selector.
         */
        private void onTargetChanged(SettingOption option) {
            getTargetSelector().setTarget(option.target);
        }

        /**
         * Example: if the selector is stale, findOption(null) returns autoOption, labelled "Auto";
         * if the best target is tcpTarget, the tcpTarget option is selected.
         */
        private void refresh() {
            optionB.setValue(settingsListener.isOptionB());
            optionC.setValue(settingsListener.isOptionC());
            optionD.setValue(settingsListener.isOptionD());
            optionA.setValue(settingsListener.isOptionA());
            optionE.setValue(settingsListener.isOptionE());
            // A stale selection shows as "Auto"
            selectedTarget.setValue(
                    findOption(
                            getTargetSelector().isStale() ? null : getTargetSelector().getBestTarget().getResult()));
            lastTestSummary.setValue(
                    getLastTestSummary());
        }
    };

    /**
     * The host activity implements this interface; it narrows getStats to return
     * ConfigManager.SessionState.
     */
    public interface SettingsListener extends BaseFragment.StatsProvider {
        boolean isOptionA();
        void setOptionA(boolean value);
        boolean isOptionB();
        void setOptionB(boolean value);
        boolean isOptionC();
        void setOptionC(boolean value);
        boolean isOptionD();
        void setOptionD(boolean value);
        boolean isOptionE();
        void setOptionE(boolean value);
        @Override
        ConfigManager.SessionState getStats();
    }

    private SettingsListener settingsListener;
    private SpinnerBinding binding;
    private SettingsViewModel viewModel;

    /**
     * Looks up the History recorded for BestTargetTest in the session handlers; it returns null
     * when no such history exists, and otherwise returns the last entry cast to BestTargetTest.
     */
    private BestTargetTest findLastTest() {
        History history = sessionState().getHandlers().get(BestTargetTest.class);
        if (history == null) {
            return null;
        } else {
            return (BestTargetTest) history.getLast();
        }
    }

    /**
     * An empty string lets the summary view show nothing when no test has been recorded.
     */
    private String getLastTestSummary() {
        BestTargetTest bestTargetTest = findLastTest();
        if (bestTargetTest == null) {
            return "";
        } else {
            return bestTargetTest.getSummary();
        }
    }

    private ConfigManager.SessionState sessionState() {
        return settingsListener.getStats();
    }

    private TargetSelector getTargetSelector() {
        return Bootstrap.instance.getTargetSelector();
    }

    private void refreshViewModel() {
        // No refresh happens when ViewBinder reports the fragment as inactive, or when
        // onCreateView has not yet created the view model.
        if (!ViewBinder.isFragmentActive(this)) {
            return;
        }
        if (viewModel != null) {
            viewModel.refresh();
        }
    }

	@Override
    protected String getTitle() {
    	return "Advanced Settings Page";
    }

	/**
	 * The host activity is cast to SettingsListener; a failed cast is rethrown with the activity's
	 * string in the message.
	 */
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            settingsListener = (SettingsListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnDataListener");
        }
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = DataBindingUtil.inflate(inflater, R.layout.fragment_advanced, container, false);
        // Lets the layout observe the view model's LiveData fields.
        binding.setLifecycleOwner(this);
		View view = binding.getRoot();
    	FontHelper.applyFonts(getActivity(), view);

        viewModel = new SettingsViewModel();
        binding.setItem(viewModel);
        // The first refresh fills every field before the page is shown; onResume then refreshes it
        // again.
        viewModel.refresh();

        return view;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on each resume picks up option or target changes made elsewhere while this
        // page was not visible.
        refreshViewModel();
    }

}
