/*
 * Keeps the TestProgressObservable last given to a binding in the protected item field, and passes
 * the binding component, root view and local field count unchanged to ViewDataBinding.
 */
package pl.rendator.rendator.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import pl.rendator.rendator.viewmodel.TestProgressObservable;

/**
 * Base for bindings of a TestProgressObservable; subclasses must implement setItem.
 */
public abstract class ItemBindingBase extends ViewDataBinding {
  protected TestProgressObservable item;

  protected ItemBindingBase(Object _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setItem(TestProgressObservable item);
}
