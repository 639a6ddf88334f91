package pl.rendator.rendator.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import pl.rendator.rendator.viewmodel.ViewBindings;

/**
 * Binding for the "no connection" part included in the performance screen. The part is shown
 * while the connected LiveData does not hold true.
 */
public class PartNoConnectionBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    private final LinearLayout rootLayout;

    private LiveData<Boolean> connected;

    // Bit 0x1: the connected value changed; 0x2: the LiveData itself was replaced or a full rebind.
    private long dirtyFlags = -1;

    public PartNoConnectionBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }

    private PartNoConnectionBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observable slot: the connected LiveData.
        super(bindingComponent, root, 1);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2L;
        }
        requestRebind();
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The part is fed through setConnected only; it declares no variables.
        return false;
    }

    public void setConnected(@Nullable LiveData<Boolean> connected) {
        this.connected = connected;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (localFieldId == 0 && fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        LiveData<Boolean> connected = this.connected;
        if ((dirtyFlags & 0x3L) != 0) {
            updateLiveDataRegistration(0, connected);
            boolean isConnected = safeUnbox(connected == null ? null : connected.getValue());
            ViewBindings.setVisible(rootLayout, !isConnected);
        }
    }
}
