/*
 * Binds a schedule-settings form and a start/stop button to two observable models, and keeps views
 * and models in step in both directions. Model property changes and the variable setters set bits
 * in a shared dirty mask. The data-binding framework then calls executeBindings, which reads only
 * the getters whose bits are set and writes only the matching views. User edits flow back into the
 * settings model through inverse listeners. While the control model reports running, every input
 * is disabled and the button shows the stop label.
 */
package pl.rendator.rendator.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import pl.rendator.rendator.R;
import pl.rendator.rendator.fragments.TestFragment.TestControlModel;
import pl.rendator.rendator.viewmodel.ScheduleObservable;
import pl.rendator.rendator.viewmodel.ViewBindings;
import pl.rendator.rfcore.parse.check.template.creator.TestType;

public class AdvancedBinding extends FooterBinding {
    private final LinearLayout rootLayout;
    private final EditText nameEdit;
    private final CheckBox firstCheck;
    private final EditText repeatEdit;
    private final CheckBox secondCheck;
    private final EditText countEdit;
    private final AppCompatSpinner typeSpinner;
    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    /**
     * Views that have an id but no binding expression; R.id.description fills slot 8 of the
     * bindings array, which the private constructor hands to the superclass as its TextView.
     */
    private static final android.util.SparseIntArray VIEW_IDS = new android.util.SparseIntArray();

    /**
     * Copies the edited text back into the settings model as interval seconds.
     * ViewDataBinding.parse returns the current value when the text is not a number, so an empty
     * or partial entry leaves the model unchanged. With no settings model, nothing is written.
     */
    private InverseBindingListener nameListener = new InverseBindingListener() { @Override public void onChange() { String val = TextViewBindingAdapter.getTextString(nameEdit); ScheduleObservable item = viewModel; if (item != null) {item.setIntervalSeconds(ViewDataBinding.parse(val, item.getIntervalSeconds()));} }};
    /**
     * Writes the checkbox state back to the min-distance flag; the same null-model rule applies to
     * every listener below.
     */
    private InverseBindingListener firstCheckListener = new InverseBindingListener() { @Override public void onChange() { boolean val = firstCheck.isChecked(); ScheduleObservable item = viewModel; if (item != null) {item.setMinDistanceEnabled(val);} }};
    private InverseBindingListener repeatListener = new InverseBindingListener() { @Override public void onChange() { String val = TextViewBindingAdapter.getTextString(repeatEdit); ScheduleObservable item = viewModel; if (item != null) {item.setMinDistance(ViewDataBinding.parse(val, item.getMinDistance()));} }};
    private InverseBindingListener secondCheckListener = new InverseBindingListener() { @Override public void onChange() { boolean val = secondCheck.isChecked(); ScheduleObservable item = viewModel; if (item != null) {item.setMaxCountEnabled(val);} }};
    private InverseBindingListener countListener = new InverseBindingListener() { @Override public void onChange() { String val = TextViewBindingAdapter.getTextString(countEdit); ScheduleObservable item = viewModel; if (item != null) {item.setMaxCount(ViewDataBinding.parse(val, item.getMaxCount()));} }};
    /**
     * The selected value is cast to TestType, matching the items installed from
     * ScheduleObservable.TEST_TYPES on a full rebind.
     */
    private InverseBindingListener modeListener = new InverseBindingListener() { @Override public void onChange() { Object val = ViewBindings.getSelectedValue(typeSpinner); ScheduleObservable item = viewModel; if (item != null) {item.setTestType((TestType) val);} }};

    static {
        VIEW_IDS.put(R.id.description, 8);
    }


    /**
     * Forwards button clicks to the control model's toggle handler; executeBindings creates one
     * instance and reuses it on every later bind.
     */
    public static class StartStopListener implements View.OnClickListener {

        private TestControlModel model;

        /**
         * Returns this, or null when the model is null, so the caller installs no click listener
         * at all rather than one with nothing to forward to.
         */
        public StartStopListener setModel(TestControlModel actual) {
            this.model = actual;
            return model == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            model.onToggleClick(view);
        }
    }

    /**
     * Created on the first bind that has a non-null control model, then only re-pointed at the
     * current model.
     */
    private StartStopListener startStopListener;

    /**
     * Pending-update bits, guarded by this: 0x1 and 0x4 for the control model (whole object, field
     * 48), 0x2 and 0x8 to 0x100 for settings fields, and 0x200 for a full rebind. Starting at -1
     * marks everything pending until invalidateAll narrows the mask to 0x200.
     */
    private long dirtyFlags = -1;

    public AdvancedBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings walks the layout and fills a nine-slot array: slots 0 to 7 from tagged
        // views, and slot 8 through VIEW_IDS.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, INCLUDES, VIEW_IDS));
    }

    private AdvancedBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observable slots: slot 0 for the control model and slot 1 for the
        // settings model, matching updateRegistration and onFieldChange.
        super(bindingComponent, root, 2
                , (TextView) bindings[8], (Button) bindings[7]);
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the binding tags the layout put on each view once the view has been captured.
        this.rootLayout.setTag(null);
        this.nameEdit = (EditText) bindings[1];
        this.nameEdit.setTag(null);
        this.firstCheck = (CheckBox) bindings[2];
        this.firstCheck.setTag(null);
        this.repeatEdit = (EditText) bindings[3];
        this.repeatEdit.setTag(null);
        this.secondCheck = (CheckBox) bindings[4];
        this.secondCheck.setTag(null);
        this.countEdit = (EditText) bindings[5];
        this.countEdit.setTag(null);
        this.typeSpinner = (AppCompatSpinner) bindings[6];
        this.typeSpinner.setTag(null);
        this.actionButton.setTag(null);
        setRootTag(root);
        // Schedules the first bind with only 0x200 set, which fills every view and also installs
        // the listeners and spinner items.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns instead of ORing, because 0x200 is part of every mask tested in
            // executeBindings, so one full rebind already covers all views.
            dirtyFlags = 0x200;
        }
        requestRebind();
    }

    /**
     * Field id 0 means the whole object changed. Returning false for any other id tells the
     * framework that nothing here depends on it.
     */
    private boolean onAdvancedModelChanged(TestControlModel model, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1;
            }
            return true;
        }
        else if (fieldId == 48) {
            synchronized (this) {
                dirtyFlags |= 0x4;
            }
            return true;
        }
        return false;
    }
    /**
     * Each settings property has its own bit, so only the view fed by that property is refreshed.
     * For example, id 13 sets 0x20, which matches only mask 0x222, so only repeatEdit is
     * rewritten.
     */
    private boolean onSettingsChanged(ScheduleObservable model, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2;
            }
            return true;
        }
        else if (fieldId == 24) {
            synchronized (this) {
                dirtyFlags |= 0x8;
            }
            return true;
        }
        else if (fieldId == 14) {
            synchronized (this) {
                dirtyFlags |= 0x10;
            }
            return true;
        }
        else if (fieldId == 13) {
            synchronized (this) {
                dirtyFlags |= 0x20;
            }
            return true;
        }
        else if (fieldId == 10) {
            synchronized (this) {
                dirtyFlags |= 0x40;
            }
            return true;
        }
        else if (fieldId == 9) {
            synchronized (this) {
                dirtyFlags |= 0x80;
            }
            return true;
        }
        else if (fieldId == 55) {
            synchronized (this) {
                dirtyFlags |= 0x100;
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration: 0 for the control model, 1 for the
        // settings model.
        switch (localFieldId) {
            case 0 :
                return onAdvancedModelChanged(
                        (TestControlModel) object, fieldId);
            case 1 :
                return onSettingsChanged(
                        (ScheduleObservable) object, fieldId);
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Ids 22 and 40 are the two layout variables. Any other id returns false, so the caller
        // knows the variable is not used by this layout.
        if (22 == variableId) {
            setItemModel((TestControlModel) variable);
            return true;
        }
        if (40 == variableId) {
            setAppViewModel((ScheduleObservable) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void setItemModel(TestControlModel itemModel) {
        // Registration comes before the field is stored, and it moves the property listener off
        // any previous object in slot 0.
        updateRegistration(0, itemModel);
        this.itemModel = itemModel;
        synchronized (this) {
            dirtyFlags |= 0x1;
        }
        // Notifies observers of this binding that the variable changed; requestRebind then
        // schedules executeBindings.
        notifyPropertyChanged(22);
        super.requestRebind();
    }

    @Override
    public void setAppViewModel(ScheduleObservable viewModel) {
        updateRegistration(1, viewModel);
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x2;
        }
        notifyPropertyChanged(40);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Snapshot and clear under the lock, so a change that arrives during this pass sets fresh
        // bits and schedules another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        TestControlModel advancedModel = itemModel;
        ScheduleObservable settings = viewModel;
        boolean settingsAutomation = false;
        long tempName = 0;
        boolean settingsEndless = false;
        boolean advancedModelRunning = false;
        long tempRepeats = 0;
        String viewModelRepeatsJavaLangObjectNull = null;
        boolean enabled = false;
        StartStopListener modelStartStopAndroidViewViewOnClickListenerNull = null;
        String stringValueOfSettingsNameViewModelNameJavaLangObjectNullViewModelNameJavaLangObjectNull = null;
        TestType settingsType = null;
        long settingsDuration = 0;
        String stringValueOfSettingsDurationViewModelDurationJavaLangObjectNullViewModelDurationJavaLangObjectNull = null;
        String actionButtonResourcesIfAdvancedModelRunningR_string_advanced_stop_testR_string_advanced_start_testViewModelAndroidRStringAdvancedStopTestViewModelAndroidRStringAdvancedStartTest = null;
        // 0x205 covers a full rebind, a new control model, or its field 48, and all three depend
        // on getRunning. With no control model, running stays false, so the form is enabled and
        // the button shows the start label.
        if ((dirtyFlags & 0x205L) != 0) {
            if (advancedModel != null) {
                // read running
                advancedModelRunning = advancedModel.getRunning();
            }
            {
                dirtyFlags |= advancedModelRunning ? 0x800L : 0x400L;
            }
            // read !running
            enabled = !advancedModelRunning;

            // read running ? @string/advanced_stop_test : @string/advanced_start_test
            actionButtonResourcesIfAdvancedModelRunningR_string_advanced_stop_testR_string_advanced_start_testViewModelAndroidRStringAdvancedStopTestViewModelAndroidRStringAdvancedStartTest = actionButton.getResources().getString(advancedModelRunning ? R.string.advanced_stop_test : R.string.advanced_start_test);

            // The click listener depends only on which control model is set (0x1), not on its
            // running state. With a null model it stays null.
            if ((dirtyFlags & 0x201L) != 0) {
                if (advancedModel != null) {
                    modelStartStopAndroidViewViewOnClickListenerNull
                            = startStopListener;
                    if (modelStartStopAndroidViewViewOnClickListenerNull == null) {
                        modelStartStopAndroidViewViewOnClickListenerNull = new StartStopListener();
                        startStopListener = modelStartStopAndroidViewViewOnClickListenerNull;
                    }
                    modelStartStopAndroidViewViewOnClickListenerNull = modelStartStopAndroidViewViewOnClickListenerNull.setModel(advancedModel);
                }
            }
        }
        // 0x3fa is the union of every settings bit, and each inner mask pairs 0x200 and 0x2 with
        // one property bit. With a null settings model the values keep their defaults: text fields
        // show "0", checkboxes are cleared and the spinner gets a null type.
        if ((dirtyFlags & 0x3faL) != 0) {
            if ((dirtyFlags & 0x212L) != 0) {
                if (settings != null) {
                    // read firstChecked
                    settingsAutomation = settings.isMinDistanceEnabled();
                }
            }
            if ((dirtyFlags & 0x20aL) != 0) {
                if (settings != null) {
                    // read nameValue
                    tempName = settings.getIntervalSeconds();
                }
                // read String.valueOf(nameValue)
                stringValueOfSettingsNameViewModelNameJavaLangObjectNullViewModelNameJavaLangObjectNull = String.valueOf(tempName);
            }
            if ((dirtyFlags & 0x302L) != 0) {
                if (settings != null) {
                    // read testType
                    settingsType = settings.getTestType();
                }
            }
            if ((dirtyFlags & 0x222L) != 0) {
                if (settings != null) {
                    // read repeatValue
                    tempRepeats = settings.getMinDistance();
                }
                // read String.valueOf(repeatValue)
                viewModelRepeatsJavaLangObjectNull = String.valueOf(tempRepeats);
            }
            if ((dirtyFlags & 0x242L) != 0) {
                if (settings != null) {
                    // read secondChecked
                    settingsEndless = settings.isMaxCountEnabled();
                }
            }
            if ((dirtyFlags & 0x282L) != 0) {
                if (settings != null) {
                    // read countValue
                    settingsDuration = settings.getMaxCount();
                }
                // read String.valueOf(countValue)
                stringValueOfSettingsDurationViewModelDurationJavaLangObjectNullViewModelDurationJavaLangObjectNull = String.valueOf(settingsDuration);
            }
        }
        // Enabled tracks !running, so while a test runs the user can neither edit settings nor
        // change the type.
        if ((dirtyFlags & 0x205L) != 0) {
            nameEdit.setEnabled(enabled);
            firstCheck.setEnabled(enabled);
            repeatEdit.setEnabled(enabled);
            secondCheck.setEnabled(enabled);
            countEdit.setEnabled(enabled);
            typeSpinner.setEnabled(enabled);
            TextViewBindingAdapter.setText(actionButton, actionButtonResourcesIfAdvancedModelRunningR_string_advanced_stop_testR_string_advanced_start_testViewModelAndroidRStringAdvancedStopTestViewModelAndroidRStringAdvancedStartTest);
        }
        if ((dirtyFlags & 0x20aL) != 0) {
            // TextViewBindingAdapter.setText skips the write when the text is already equal, so
            // the value echoed back by nameListener does not reset the field while the user types.
            TextViewBindingAdapter.setText(nameEdit, stringValueOfSettingsNameViewModelNameJavaLangObjectNullViewModelNameJavaLangObjectNull);
        }
        if ((dirtyFlags & 0x200L) != 0) {
            // Runs only on a full rebind (0x200), so watchers and spinner items are attached once
            // rather than on every property change.
            TextViewBindingAdapter.setTextWatcher(nameEdit, null, null, null, nameListener);
            CompoundButtonBindingAdapter.setListeners(firstCheck, null, firstCheckListener);
            TextViewBindingAdapter.setTextWatcher(repeatEdit, null, null, null, repeatListener);
            CompoundButtonBindingAdapter.setListeners(secondCheck, null, secondCheckListener);
            TextViewBindingAdapter.setTextWatcher(countEdit, null, null, null, countListener);
            ViewBindings.setItems(typeSpinner, ScheduleObservable.TEST_TYPES);
        }
        if ((dirtyFlags & 0x212L) != 0) {
            CompoundButtonBindingAdapter.setChecked(firstCheck, settingsAutomation);
        }
        if ((dirtyFlags & 0x222L) != 0) {
            TextViewBindingAdapter.setText(repeatEdit, viewModelRepeatsJavaLangObjectNull);
        }
        if ((dirtyFlags & 0x242L) != 0) {
            CompoundButtonBindingAdapter.setChecked(secondCheck, settingsEndless);
        }
        if ((dirtyFlags & 0x282L) != 0) {
            TextViewBindingAdapter.setText(countEdit, stringValueOfSettingsDurationViewModelDurationJavaLangObjectNullViewModelDurationJavaLangObjectNull);
        }
        if ((dirtyFlags & 0x302L) != 0) {
            ViewBindings.bindSpinner(typeSpinner, settingsType, modeListener);
        }
        if ((dirtyFlags & 0x201L) != 0) {
            // A null from setModel removes any click listener from the button.
            this.actionButton.setOnClickListener(modelStartStopAndroidViewViewOnClickListenerNull);
        }
    }
}
