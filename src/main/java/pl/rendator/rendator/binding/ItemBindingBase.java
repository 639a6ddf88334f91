package pl.rendator.rendator.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import pl.rendator.rendator.presentation.ItemModel;

/**
 * Base for bindings of an ItemModel; subclasses must implement setItem.
 */
public abstract class ItemBindingBase extends ViewDataBinding {
  protected ItemModel item;

  protected ItemBindingBase(Object _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setItem(ItemModel item);
}
