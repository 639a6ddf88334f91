/*
 * Declares the abstract data binding for the network part layout: it holds a signal item and
 * requires subclasses to accept a new one through setVideoInfo.
 */
package pl.rendator.rendator.binding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import pl.rendator.rendator.viewmodel.SignalItem;

public abstract class PartNetworkBinding extends ViewDataBinding {

    protected SignalItem videoInfo;

    protected PartNetworkBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    public abstract void setVideoInfo(@Nullable SignalItem signalItem);
}
