package pl.rendator.rendator.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import pl.rendator.rendator.viewmodel.SignalItem;
import pl.rendator.rendator.viewmodel.ViewBindings;

/**
 * Data binding for the network part (operator, network type, signal, source, SSID, IP and ISP of
 * the test's network). The video info is observed in local field 0; any change of it rewrites
 * every view.
 */
public class PartNetworkBindingImpl extends PartNetworkBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    private final LinearLayout rootLayout;
    private final TextView titleText;
    private final TextView statusText;
    private final TextView speedText;
    private final TextView sourceText;
    private final TextView descriptionText;
    private final TextView dateText;
    private final TextView urlText;
    private final ImageView loadingImage;

    // Bit 0x1: the video info or one of its properties changed; 0x2: full rebind.
    private long dirtyFlags = -1;

    public PartNetworkBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private PartNetworkBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titleText = (TextView) bindings[1];
        this.titleText.setTag(null);
        this.statusText = (TextView) bindings[2];
        this.statusText.setTag(null);
        this.speedText = (TextView) bindings[3];
        this.speedText.setTag(null);
        this.sourceText = (TextView) bindings[4];
        this.sourceText.setTag(null);
        this.descriptionText = (TextView) bindings[5];
        this.descriptionText.setTag(null);
        this.dateText = (TextView) bindings[6];
        this.dateText.setTag(null);
        this.urlText = (TextView) bindings[7];
        this.urlText.setTag(null);
        this.loadingImage = (ImageView) bindings[8];
        this.loadingImage.setTag(null);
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
        // Variable 29 is the video info, as in the parent bindings.
        if (29 == variableId) {
            setVideoInfo((SignalItem) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setVideoInfo(@Nullable SignalItem videoInfo) {
        updateRegistration(0, videoInfo);
        this.videoInfo = videoInfo;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(29);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (localFieldId == 0) {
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
        SignalItem videoInfo = this.videoInfo;
        if ((dirtyFlags & 0x3L) != 0) {
            boolean hasInfo = videoInfo != null;
            TextViewBindingAdapter.setText(titleText, hasInfo ? videoInfo.getTitle() : null);
            ViewBindings.setStatusText(statusText, hasInfo ? videoInfo.getStatus() : null);
            ViewBindings.setProgressText(speedText, hasInfo ? videoInfo.getSpeed() : null);
            TextViewBindingAdapter.setText(sourceText, hasInfo ? videoInfo.getSource() : null);
            TextViewBindingAdapter.setText(descriptionText, hasInfo ? videoInfo.getDescription() : null);
            TextViewBindingAdapter.setText(dateText, hasInfo ? videoInfo.getDate() : null);
            TextViewBindingAdapter.setText(urlText, hasInfo ? videoInfo.getUrl() : null);
            boolean loading = hasInfo && videoInfo.isLoading();
            ViewBindings.setVisible(loadingImage, loading);
            ViewBindings.setAnimationRunning(loadingImage, loading);
        }
    }
}
