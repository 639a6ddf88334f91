/*
 * Abstract base that holds the RankingItem a bound view shows; RankingCellImageBinding extends it
 * and assigns item in setItem.
 */
package pl.rendator.rendator.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import pl.rendator.rendator.viewmodel.RankingItem;

public abstract class RankingBindingBase extends ViewDataBinding {
  protected RankingItem item;

  protected RankingBindingBase(Object _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
