/*
 * Abstract base that holds the RankingItem a row binding shows; RankingCellBinding extends it and
 * assigns item in setItem.
 */
package pl.rendator.rendator.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import pl.rendator.rendator.viewmodel.RankingItem;

public abstract class RankingRowBindingBase extends ViewDataBinding {
  protected RankingItem item;

  protected RankingRowBindingBase(Object _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
