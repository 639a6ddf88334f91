/*
 * Base type for a layout binding that exposes a title TextView and a Button and keeps two bound
 * variables, a TestFragment.TestControlModel and a ScheduleObservable, in protected fields. A
 * subclass implements the two abstract setters. setAppViewModel takes the ScheduleObservable type
 * that the viewModel field holds.
 */
package pl.rendator.rendator.binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import pl.rendator.rendator.fragments.TestFragment;
import pl.rendator.rendator.viewmodel.ScheduleObservable;

public abstract class FooterBinding extends ViewDataBinding {

  public final TextView titleText;
  public final Button actionButton;

  protected TestFragment.TestControlModel itemModel;

  protected ScheduleObservable viewModel;

  protected FooterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView titleText, Button actionButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleText = titleText;
    this.actionButton = actionButton;
  }

  public abstract void setItemModel(TestFragment.TestControlModel itemModel);

  public abstract void setAppViewModel(ScheduleObservable viewModel);
}
