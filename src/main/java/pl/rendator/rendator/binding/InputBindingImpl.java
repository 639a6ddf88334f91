/*
 * Binds a layout of five views (a container, a title, an editable field, an error text and the
 * inherited button) to a SignalFragment.SignalViewModel. The title shows getOperator, the field
 * shows getNetworkName, the error text shows getNetworkType, and the button calls onRefreshClick.
 * Setters and change callbacks only set bits in dirtyFlags and request a rebind. executeBindings
 * later takes a snapshot of those bits and refreshes just the views whose masks they hit. Typing
 * in the field flows back through editTextListener into setNetworkName, which makes the text
 * two-way. executeBindings never reads the record model or the signal source.
 */
package pl.rendator.rendator.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import pl.rendator.rendator.fragments.SignalFragment;
import pl.rendator.rfcore.signal.PreciseDataSignal;

import app.livedata.GroupedLiveData;

public class InputBindingImpl extends ButtonBinding  {

    /**
     * Both are null, so mapBindings has no included layouts to resolve and no views to pick up by
     * id alone.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    private final LinearLayout containerLayout;
    private final TextView titleText;
    private final EditText inputField;
    private final TextView errorText;
    /**
     * Created on first need and kept across rebinds; each pass points it at the current view model
     * instead of allocating a new one.
     */
    private OnClickListenerImpl mActionButtonAndroidViewViewOnClickListener;
    /**
     * Reverse half of the two-way text binding. When the text watcher fires, it reads the field's
     * current text and writes it into the view model. The edit is dropped when no view model is
     * set.
     */
    private InverseBindingListener editTextListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String p0 = TextViewBindingAdapter.getTextString(InputBindingImpl.this.inputField);
            // viewModel
            SignalFragment.SignalViewModel androidXDatabindingViewDataBindingBoolean0ViewModel = InputBindingImpl.this.viewModel;
            // viewModel != null
            boolean androidXDatabindingViewDataBindingBoolean0ViewModelJavaLangObjectNull = false;
            androidXDatabindingViewDataBindingBoolean0ViewModelJavaLangObjectNull = (androidXDatabindingViewDataBindingBoolean0ViewModel) != (null);
            if (androidXDatabindingViewDataBindingBoolean0ViewModelJavaLangObjectNull) {



                androidXDatabindingViewDataBindingBoolean0ViewModel.setNetworkName(p0);
            }
        }
    };
    /**
     * One bit per source of change: 0x1 is the record model slot, 0x2 is the view model as a
     * whole, 0x8, 0x10 and 0x20 are its property ids 27, 15 and 47, and 0x40 is a full
     * invalidation. The field starts at -1 (all bits set); the constructor's invalidateAll then
     * narrows it to 0x40.
     */
    private long dirtyFlags = -1L;

    public InputBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings walks the root and collects the 5 tagged views into an array by index, and
        // the private constructor unpacks that array.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private InputBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two observer slots: slot 0 for the record model and slot 1 for the view model, matching
        // the cases in onFieldChange. Array index 3 is the button, which the base class stores.
        super(bindingComponent, root, 2
            , (Button) bindings[3]
            );
        this.containerLayout = (LinearLayout) bindings[0];
        // The tag held the marker that mapBindings matched on; it is cleared once the view has
        // been captured.
        this.containerLayout.setTag(null);
        this.titleText = (TextView) bindings[1];
        this.titleText.setTag(null);
        this.inputField = (EditText) bindings[2];
        this.inputField.setTag(null);
        this.errorText = (TextView) bindings[4];
        this.errorText.setTag(null);
        this.actionButton.setTag(null);
        // Links the root view to this binding, so the binding can later be looked up from the
        // view.
        setRootTag(root);
        // Marks the layout fully dirty, so the first executeBindings attaches the text watcher and
        // fills all four outputs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment instead of OR is enough, because every mask tested in
                // executeBindings contains 0x40; any bits already pending are covered by it.
                dirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means the views lag behind the model. This layout has no nested bindings
            // to ask as well.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Maps variable ids to setters. Any id other than 2, 34 or 47 returns false, which tells
        // the caller this layout has no such variable. A value of the wrong type throws
        // ClassCastException at the cast.
        if (2 == variableId) {
            setRecordModel((GroupedLiveData) variable);
        } else if (34 == variableId) {
            setSignalSource((PreciseDataSignal) variable);
        } else {
            if (47 != variableId) {
                return false;
            }
            setItemActions((SignalFragment.SignalViewModel) variable);
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number given to updateRegistration. Returning true tells the
        // base class that the change needs a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeRecordModel((GroupedLiveData) object, fieldId);
            case 1 :
                return onChangeItemActions((SignalFragment.SignalViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeRecordModel(GroupedLiveData RecordModel, int fieldId) {
        // Only fieldId 0, a change of the whole object, is acted on here.
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeItemActions(SignalFragment.SignalViewModel ItemActions, int fieldId) {
        // A whole-object change sets 0x2. Every view mask contains 0x2, so the title, the input,
        // the error text and the click listener all refresh.
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 27) {
            synchronized(this) {
                    dirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 15) {
            synchronized(this) {
                    dirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 47) {
            synchronized(this) {
                    dirtyFlags |= 0x20L;
            }
            return true;
        }
        // Other property ids do not affect this layout and do not cause a rebind.
        return false;
    }

    /**
     * This setter and setSignalSource only store the value. They set no dirty bit and request no
     * rebind, because executeBindings never reads either field.
     */
    @Override
    public void setRecordModel(GroupedLiveData RecordModel) {
        this.recordModel = RecordModel;
    }
    @Override
    public void setSignalSource(PreciseDataSignal SignalSource) {
        this.signalSource = SignalSource;
    }
    @Override
    public void setItemActions(SignalFragment.SignalViewModel ItemActions) {
        // Registering in slot 1 moves the property listener from any previous view model to this
        // one, so the new model's notifications reach onChangeItemActions.
        updateRegistration(1, ItemActions);
        this.viewModel = ItemActions;
        // Bit 0x2 is in every view mask, so the rebind requested below rereads all four values
        // from the new model.
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(47);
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
        SignalFragment.SignalViewModel itemActions = this.viewModel;
        java.lang.String ItemActionsError = null;
        java.lang.String ItemActionsValue = null;
        OnClickListenerImpl itemActionsAndroidViewViewOnClickListener = null;
        java.lang.String ItemActionsTitle = null;

        // 0x7a is the union of the four read masks 0x62, 0x52, 0x42 and 0x4a, so getters are
        // called only when some view will be written.
        if ((swapDirtyFlags & 0x7aL) != 0) {
            if ((swapDirtyFlags & 0x62L) != 0) {
                // With a null view model the locals stay null, so the texts are set to null and
                // the button's listener is cleared.
                if (itemActions != null) {
                    ItemActionsError = itemActions.getNetworkType();
                }
            }
            if ((swapDirtyFlags & 0x52L) != 0) {
                if (itemActions != null) {
                    ItemActionsValue = itemActions.getNetworkName();
                }
            }
            // The cached listener is repointed at the current model on each pass, so its later
            // clicks reach that model.
            if ((swapDirtyFlags & 0x42L) != 0) {
                if (itemActions != null) {
                    // read itemActions::onRefreshClick
                    itemActionsAndroidViewViewOnClickListener = (((mActionButtonAndroidViewViewOnClickListener == null) ? (mActionButtonAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mActionButtonAndroidViewViewOnClickListener).setValue(itemActions));
                }
            }
            if ((swapDirtyFlags & 0x4aL) != 0) {
                if (itemActions != null) {
                    ItemActionsTitle = itemActions.getOperator();
                }
            }
        }
        if ((swapDirtyFlags & 0x4aL) != 0) {
            TextViewBindingAdapter.setText(this.titleText, ItemActionsTitle);
        }
        if ((swapDirtyFlags & 0x52L) != 0) {
            TextViewBindingAdapter.setText(this.inputField, ItemActionsValue);
        }
        if ((swapDirtyFlags & 0x40L) != 0) {
            // Attached only on full invalidation. The three nulls mean no before, on or after text
            // callbacks; edits are reported to editTextListener only.
            TextViewBindingAdapter.setTextWatcher(this.inputField, null, null, null, editTextListener);
        }
        if ((swapDirtyFlags & 0x62L) != 0) {
            TextViewBindingAdapter.setText(this.errorText, ItemActionsError);
        }
        if ((swapDirtyFlags & 0x42L) != 0) {
            // A null listener here removes the click handler while no view model is bound.
            this.actionButton.setOnClickListener(itemActionsAndroidViewViewOnClickListener);
        }
    }
    /**
     * Click adapter that forwards each click to the stored view model's onRefreshClick.
     */
    public static class OnClickListenerImpl implements View.OnClickListener{
        private SignalFragment.SignalViewModel value;
        public OnClickListenerImpl setValue(SignalFragment.SignalViewModel value) {
            this.value = value;
            // Returning null for a null model lets the caller set no listener at all, rather than
            // one with nothing to call.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onRefreshClick(arg0);
        }
    }
}
