/*
 * Base type for a layout binding that exposes one Button and keeps three bound variables, a
 * SignalFragment.SignalViewModel, a PreciseDataSignal and a GroupedLiveData, in protected fields.
 * A subclass implements the abstract setters that fill those fields and reads the fields when it
 * refreshes its views. Callers hand values in only through the setters.
 */
package pl.rendator.rendator.binding;

import android.view.View;
import android.widget.Button;

import androidx.databinding.ViewDataBinding;

import pl.rendator.rendator.fragments.SignalFragment;
import pl.rendator.rfcore.signal.PreciseDataSignal;

import app.livedata.GroupedLiveData;

public abstract class ButtonBinding extends ViewDataBinding {

  public final Button actionButton;

  protected SignalFragment.SignalViewModel viewModel;

  protected PreciseDataSignal signalSource;

  protected GroupedLiveData recordModel;

  protected ButtonBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button actionButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionButton = actionButton;
  }

  public abstract void setRecordModel(GroupedLiveData recordModel);

  public abstract void setSignalSource(PreciseDataSignal signalSource);

  public abstract void setItemActions(SignalFragment.SignalViewModel viewModel);
}
