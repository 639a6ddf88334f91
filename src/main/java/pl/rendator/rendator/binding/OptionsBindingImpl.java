/*
 * Binds a settings layout to an AdvancedSettingsFragment.SettingsViewModel. Five check boxes
 * mirror optionA to optionE, a label shows lastTestSummary, and a spinner lists options and shows
 * selectedTarget. Each of those LiveData fields is observed in its own slot and the model itself
 * in slot 3. A change sets one dirty bit, and executeBindings rereads and pushes only the values
 * whose masks contain that bit. The inverse listeners carry user edits back into the matching
 * MutableLiveData. setItem is the one way a model comes in, and it dirties 0x8, which every value
 * mask contains.
 */
package pl.rendator.rendator.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import pl.rendator.rendator.fragments.AdvancedSettingsFragment;
import pl.rendator.rendator.viewmodel.ViewBindings;

public class OptionsBindingImpl extends SpinnerBinding  {

    /**
     * Both are null, so mapBindings has no included layouts to resolve and no views to pick up by
     * id alone.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    private final LinearLayout containerLayout;
    private final CheckBox firstCheckBox;
    private final CheckBox secondCheckBox;
    private final CheckBox thirdCheckBox;
    private final CheckBox fourthCheckBox;
    private final CheckBox fifthCheckBox;
    private final TextView labelText;
    // two-way bindings: push the view state back into the model
    private InverseBindingListener firstCheckListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean p0 = OptionsBindingImpl.this.firstCheckBox.isChecked();
            AdvancedSettingsFragment.SettingsViewModel itemModel = OptionsBindingImpl.this.item;
            if ((itemModel) != null) {
                MutableLiveData<Boolean> firstLiveDataItem = itemModel.optionA;
                if ((firstLiveDataItem) != null) {
                    firstLiveDataItem.setValue(p0);
                }
            }
        }
    };
    /**
     * Second box writes to optionB; the same null checks apply.
     */
    private InverseBindingListener secondCheckListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean p0 = OptionsBindingImpl.this.secondCheckBox.isChecked();
            AdvancedSettingsFragment.SettingsViewModel itemModel = OptionsBindingImpl.this.item;
            if ((itemModel) != null) {
                MutableLiveData<Boolean> secondLiveDataItem = itemModel.optionB;
                if ((secondLiveDataItem) != null) {
                    secondLiveDataItem.setValue(p0);
                }
            }
        }
    };
    /**
     * Third box writes to optionC, which slot 0 observes, so the written value comes back as dirty
     * bit 0x1.
     */
    private InverseBindingListener thirdCheckListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean p0 = OptionsBindingImpl.this.thirdCheckBox.isChecked();
            AdvancedSettingsFragment.SettingsViewModel itemModel = OptionsBindingImpl.this.item;
            if ((itemModel) != null) {
                MutableLiveData<Boolean> thirdLiveDataItem = itemModel.optionC;
                if ((thirdLiveDataItem) != null) {
                    thirdLiveDataItem.setValue(p0);
                }
            }
        }
    };
    /**
     * Fourth box writes to optionD, observed in slot 5 with bit 0x20.
     */
    private InverseBindingListener fourthCheckListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean p0 = OptionsBindingImpl.this.fourthCheckBox.isChecked();
            AdvancedSettingsFragment.SettingsViewModel itemModel = OptionsBindingImpl.this.item;
            if ((itemModel) != null) {
                MutableLiveData<Boolean> fourthLiveDataItem = itemModel.optionD;
                if ((fourthLiveDataItem) != null) {
                    fourthLiveDataItem.setValue(p0);
                }
            }
        }
    };
    /**
     * Fifth box writes to optionE, observed in slot 6 with bit 0x40.
     */
    private InverseBindingListener fifthCheckListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean p0 = OptionsBindingImpl.this.fifthCheckBox.isChecked();
            AdvancedSettingsFragment.SettingsViewModel itemModel = OptionsBindingImpl.this.item;
            if ((itemModel) != null) {
                MutableLiveData<Boolean> fifthLiveDataItem = itemModel.optionE;
                if ((fifthLiveDataItem) != null) {
                    fifthLiveDataItem.setValue(p0);
                }
            }
        }
    };
    /**
     * Reads the spinner's selection through ViewBindings and casts it to SettingOption. The
     * spinner's items come from item.options, a SettingOption array, so the selected value has
     * that type.
     */
    private InverseBindingListener spinnerListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            Object p0 = ViewBindings.getSelectedValue(OptionsBindingImpl.this.spinner);
            AdvancedSettingsFragment.SettingsViewModel itemModel = OptionsBindingImpl.this.item;
            if ((itemModel) != null) {
                MutableLiveData<AdvancedSettingsFragment.SettingOption> itemLiveDataItem = itemModel.selectedTarget;
                if ((itemLiveDataItem) != null) {
                    itemLiveDataItem.setValue((AdvancedSettingsFragment.SettingOption) p0);
                }
            }
        }
    };
    /**
     * Bit map: 0x1 optionC, 0x2 selectedTarget, 0x4 optionA, 0x8 the model object, 0x10 optionB,
     * 0x20 optionD, 0x40 optionE, 0x80 lastTestSummary, 0x100 full invalidation. The field starts
     * at -1 until the constructor's invalidateAll sets it to 0x100.
     */
    private long dirtyFlags = -1L;

    public OptionsBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings collects the 8 tagged views by index. Index 6 is the spinner, which the base
        // class stores; the others are unpacked below.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private OptionsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 8 observer slots: 0 optionC, 1 selectedTarget, 2 optionA, 3 the model, 4 optionB, 5
        // optionD, 6 optionE, 7 lastTestSummary, as registered in executeBindings and setItem.
        super(bindingComponent, root, 8
            , (AppCompatSpinner) bindings[6]
            );
        this.containerLayout = (LinearLayout) bindings[0];
        this.containerLayout.setTag(null);
        this.firstCheckBox = (CheckBox) bindings[1];
        this.firstCheckBox.setTag(null);
        this.secondCheckBox = (CheckBox) bindings[2];
        this.secondCheckBox.setTag(null);
        this.thirdCheckBox = (CheckBox) bindings[3];
        this.thirdCheckBox.setTag(null);
        this.fourthCheckBox = (CheckBox) bindings[4];
        this.fourthCheckBox.setTag(null);
        this.fifthCheckBox = (CheckBox) bindings[5];
        this.fifthCheckBox.setTag(null);
        this.labelText = (TextView) bindings[7];
        this.labelText.setTag(null);
        // The tag held the marker that mapBindings matched on; it is cleared once the view has
        // been captured.
        this.spinner.setTag(null);
        setRootTag(root);
        // The first pass attaches the box listeners, reads every LiveData and registers each slot.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment is enough, because every mask tested in executeBindings
                // contains 0x100. This single bit rereads all values and reattaches the check box
                // listeners.
                dirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means the views lag behind the model. There are no nested bindings to
            // ask.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet;
        // Only variable id 44 belongs to this layout; any other id returns false. A value of the
        // wrong type throws ClassCastException at the cast.
        if (44 == variableId) {
            setItem((AdvancedSettingsFragment.SettingsViewModel) variable);
            variableSet = true;
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot numbers follow the registrations in executeBindings and setItem, not the handler
        // names. For example, slot 2 holds optionA, and its handler sets 0x4, the bit the first
        // box's mask 0x10c tests. Returning true asks the base class for a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeCheckedLiveData((MutableLiveData<Boolean>) object, fieldId);
            case 1 :
                return onChangeItemLiveData((MutableLiveData<AdvancedSettingsFragment.SettingOption>) object, fieldId);
            case 2 :
                return onChangeThirdLiveData((MutableLiveData<Boolean>) object, fieldId);
            case 3 :
                return onChangeModel((AdvancedSettingsFragment.SettingsViewModel) object, fieldId);
            case 4 :
                return onChangeFirstLiveData((MutableLiveData<Boolean>) object, fieldId);
            case 5 :
                return onChangeSecondLiveData((MutableLiveData<Boolean>) object, fieldId);
            case 6 :
                return onChangeFourthLiveData((MutableLiveData<Boolean>) object, fieldId);
            case 7 :
                return onChangeTitleLiveData((MutableLiveData<String>) object, fieldId);
        }
        return false;
    }
    /**
     * Slot 0 holds optionC. A new value sets 0x1, which only the third box's mask 0x109 contains.
     */
    private boolean onChangeCheckedLiveData(MutableLiveData<Boolean> CheckedLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 1 holds selectedTarget. Bit 0x2 is in mask 0x10a alone, so only the spinner selection
     * is rebound.
     */
    private boolean onChangeItemLiveData(MutableLiveData<AdvancedSettingsFragment.SettingOption> ItemLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 7 holds lastTestSummary. Bit 0x80 is in the label mask 0x188 alone.
     */
    private boolean onChangeTitleLiveData(MutableLiveData<String> TitleLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 2 holds optionA. Bit 0x4 drives the first box through mask 0x10c.
     */
    private boolean onChangeThirdLiveData(MutableLiveData<Boolean> ThirdLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 4 holds optionB. Bit 0x10 drives the second box through mask 0x118.
     */
    private boolean onChangeFirstLiveData(MutableLiveData<Boolean> FirstLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 5 holds optionD. Bit 0x20 drives the fourth box through mask 0x128.
     */
    private boolean onChangeSecondLiveData(MutableLiveData<Boolean> SecondLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 6 holds optionE. Bit 0x40 drives the fifth box through mask 0x148.
     */
    private boolean onChangeFourthLiveData(MutableLiveData<Boolean> FourthLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 3 observes the model as an Observable. fieldId 0, a whole-object change, sets 0x8,
     * which is in every value mask. Each other id sets the same bit that one LiveData slot uses,
     * so a property notification and a LiveData update refresh the same view.
     */
    private boolean onChangeModel(AdvancedSettingsFragment.SettingsViewModel Model, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x8L;
            }
            return true;
        }
        // The ids map to bits as 45 to 0x4, 18 to 0x10, 41 to 0x1, 19 to 0x20, 46 to 0x40, 42 to
        // 0x2 and 43 to 0x80. For example, id 19 sets 0x20 and refreshes only the fourth box.
        if (fieldId == 45) {
            synchronized(this) {
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        if (fieldId == 18) {
            synchronized(this) {
                    dirtyFlags |= 0x10L;
            }
            return true;
        }
        if (fieldId == 41) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        if (fieldId == 19) {
            synchronized(this) {
                    dirtyFlags |= 0x20L;
            }
            return true;
        }
        if (fieldId == 46) {
            synchronized(this) {
                    dirtyFlags |= 0x40L;
            }
            return true;
        }
        if (fieldId == 42) {
            synchronized(this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        if (fieldId == 43) {
            synchronized(this) {
                    dirtyFlags |= 0x80L;
            }
            return true;
        }
        // Other property ids do not affect this layout and do not cause a rebind.
        return false;
    }

    @Override
    public void setItem(AdvancedSettingsFragment.SettingsViewModel Item) {
        // Registering in slot 3 moves the model listener from the previous model to this one. The
        // LiveData slots are repointed later in executeBindings, because 0x8 selects every one of
        // them.
        updateRegistration(3, Item);
        this.item = Item;
        synchronized(this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(44);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long swapDirtyFlags;
        synchronized(this) {
            // The flags are copied and cleared under the lock. Changes that arrive while bindings
            // run set fresh bits and cause another pass instead of being lost.
            swapDirtyFlags = dirtyFlags;
            dirtyFlags = 0;
        }
        AdvancedSettingsFragment.SettingsViewModel item = this.item;
        boolean itemThirdLiveDataE;
        AdvancedSettingsFragment.SettingOption itemItemLiveDataE;
        boolean itemFirstLiveDataE;
        boolean itemSecondLiveDataE;
        boolean itemFourthLiveDataE;
        String modelTitleLiveDataE;
        AdvancedSettingsFragment.SettingOption[] dataOptions;
        boolean itemFifthLiveDataE;

        // 0x1ff covers every bit, so the else branch runs only when nothing is dirty, and then no
        // view below is touched. Its defaults only satisfy Java's definite-assignment rule.
        if ((swapDirtyFlags & 0x1ffL) != 0) {
            if ((swapDirtyFlags & 0x109L) != 0) {
                // Registering here replaces whatever LiveData slot 0 held before with the current
                // model's optionC. A null model passes null, which leaves the slot observing
                // nothing.
                LiveData<Boolean> itemThirdLiveData = item != null ? item.optionC : null;
                updateLiveDataRegistration(0, itemThirdLiveData);
                // safeUnbox turns a missing Boolean into false, so an unset option shows
                // unchecked.
                itemThirdLiveDataE = ViewDataBinding.safeUnbox(itemThirdLiveData != null ? itemThirdLiveData.getValue() : null);
            } else {
                itemThirdLiveDataE = false;
            }
            if ((swapDirtyFlags & 0x10aL) != 0) {
                // The selection stays null when either the LiveData or its value is missing;
                // bindSpinner receives that null as it is.
                LiveData<AdvancedSettingsFragment.SettingOption> itemItemLiveData = item != null ? item.selectedTarget : null;
                updateLiveDataRegistration(1, itemItemLiveData);
                if (itemItemLiveData != null) {
                    itemItemLiveDataE = itemItemLiveData.getValue();
                } else {
                    itemItemLiveDataE = null;
                }
            } else {
                itemItemLiveDataE = null;
            }
            if ((swapDirtyFlags & 0x10cL) != 0) {
                LiveData<Boolean> itemFirstLiveData = item != null ? item.optionA : null;
                updateLiveDataRegistration(2, itemFirstLiveData);
                itemFirstLiveDataE = ViewDataBinding.safeUnbox(itemFirstLiveData != null ? itemFirstLiveData.getValue() : null);
            } else {
                itemFirstLiveDataE = false;
            }
            if ((swapDirtyFlags & 0x118L) != 0) {
                LiveData<Boolean> itemSecondLiveData = item != null ? item.optionB : null;
                updateLiveDataRegistration(4, itemSecondLiveData);
                itemSecondLiveDataE = ViewDataBinding.safeUnbox(itemSecondLiveData != null ? itemSecondLiveData.getValue() : null);
            } else {
                itemSecondLiveDataE = false;
            }
            // options is a plain array with no slot of its own. Mask 0x108 rereads it only when
            // the model is set, when the model reports a whole-object change, or on full
            // invalidation.
            if ((swapDirtyFlags & 0x108L) != 0 && item != null) {
                dataOptions = item.options;
            } else {
                dataOptions = null;
            }
            // Example: optionD emits true, so slot 5 sets 0x20 and swapDirtyFlags is 0x20. Only
            // 0x128 matches, so only the fourth box is checked; the other locals keep their unused
            // defaults.
            if ((swapDirtyFlags & 0x128L) != 0) {
                LiveData<Boolean> itemFourthLiveData = item != null ? item.optionD : null;
                updateLiveDataRegistration(5, itemFourthLiveData);
                itemFourthLiveDataE = ViewDataBinding.safeUnbox(itemFourthLiveData != null ? itemFourthLiveData.getValue() : null);
            } else {
                itemFourthLiveDataE = false;
            }
            if ((swapDirtyFlags & 0x148L) != 0) {
                LiveData<Boolean> itemFifthLiveData = item != null ? item.optionE : null;
                updateLiveDataRegistration(6, itemFifthLiveData);
                itemFifthLiveDataE = ViewDataBinding.safeUnbox(itemFifthLiveData != null ? itemFifthLiveData.getValue() : null);
            } else {
                itemFifthLiveDataE = false;
            }
            if ((swapDirtyFlags & 0x188L) != 0) {
                // lastTestSummary feeds labelText; a null LiveData or value leaves the label text
                // null.
                LiveData<String> modelTitleLiveData = item != null ? item.lastTestSummary : null;
                updateLiveDataRegistration(7, modelTitleLiveData);
                if (modelTitleLiveData != null) {
                    modelTitleLiveDataE = modelTitleLiveData.getValue();
                } else {
                    modelTitleLiveDataE = null;
                }
            } else {
                modelTitleLiveDataE = null;
            }
        } else {
            modelTitleLiveDataE = null;
            itemThirdLiveDataE = false;
            itemItemLiveDataE = null;
            itemFirstLiveDataE = false;
            itemSecondLiveDataE = false;
            itemFifthLiveDataE = false;
            itemFourthLiveDataE = false;
            dataOptions = null;
        }
        if ((swapDirtyFlags & 0x10cL) != 0) {
            // Runs for mask 0x10c, that is, an optionA change, a new model or full invalidation.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.firstCheckBox, itemFirstLiveDataE);
        }
        // 0x100 is only set by invalidateAll, so the listeners are attached once
        if ((swapDirtyFlags & 0x100L) != 0) {
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.firstCheckBox, null, firstCheckListener);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.secondCheckBox, null, secondCheckListener);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.thirdCheckBox, null, thirdCheckListener);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.fourthCheckBox, null, fourthCheckListener);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.fifthCheckBox, null, fifthCheckListener);
        }
        if ((swapDirtyFlags & 0x118L) != 0) {
            // The second box follows optionB under mask 0x118.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.secondCheckBox, itemSecondLiveDataE);
        }
        if ((swapDirtyFlags & 0x109L) != 0) {
            // The third box follows optionC under mask 0x109, the bit set from slot 0.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.thirdCheckBox, itemThirdLiveDataE);
        }
        if ((swapDirtyFlags & 0x128L) != 0) {
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.fourthCheckBox, itemFourthLiveDataE);
        }
        if ((swapDirtyFlags & 0x148L) != 0) {
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.fifthCheckBox, itemFifthLiveDataE);
        }
        if ((swapDirtyFlags & 0x188L) != 0) {
            // A null summary is passed on as null text to the label.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.labelText, modelTitleLiveDataE);
        }
        if ((swapDirtyFlags & 0x108L) != 0) {
            // Runs before bindSpinner, so when both masks hit, the new items are already in the
            // spinner when the selection is applied.
            ViewBindings.setItems(this.spinner, dataOptions);
        }
        if ((swapDirtyFlags & 0x10aL) != 0) {
            // spinnerListener is passed on each pass, so the user's later choices flow back into
            // selectedTarget.
            ViewBindings.bindSpinner(this.spinner, itemItemLiveDataE, spinnerListener);
        }
    }
}
