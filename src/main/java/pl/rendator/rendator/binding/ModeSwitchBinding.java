/*
 * Abstract binding base for a layout with two radio buttons, each paired with a frame container,
 * all exposed as public final view fields. Subclasses receive the two model variables through the
 * abstract setters and keep them in the protected fields for their own bindings.
 */
package pl.rendator.rendator.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.databinding.ViewDataBinding;

import pl.rendator.rendator.fragments.StreamingFragment;
import pl.rendator.rendator.viewmodel.SignalItem;

public abstract class ModeSwitchBinding extends ViewDataBinding{
    protected StreamingFragment.StreamingModel streamingModel;
    protected SignalItem videoInfo;
    public final AppCompatRadioButton firstRadio;
    public final AppCompatRadioButton secondRadio;
    public final FrameLayout firstContainer;
    public final FrameLayout secondContainer;

    /**
     * localFieldCount goes straight to ViewDataBinding as the number of observable slots the
     * subclass will register.
     */
    protected ModeSwitchBinding(Object bindingComponent, View root, int localFieldCount
            , AppCompatRadioButton firstRadio, AppCompatRadioButton secondRadio, FrameLayout firstContainer
            , FrameLayout secondContainer) {
        super(bindingComponent, root, localFieldCount);
        this.firstRadio = firstRadio;
        this.secondRadio = secondRadio;
        this.firstContainer = firstContainer;
        this.secondContainer = secondContainer;
    }
    public abstract void setStatusModel(StreamingFragment.StreamingModel statusModel);
    public abstract void setMainModel(SignalItem mainModel);
}
