/*
 * Abstract base for bindings whose layout contains a nested ranking cell. It exposes that inner
 * LinearLayout as rankingCell and holds the RankingItem being shown; RankingCellContainerBinding
 * supplies the cell from its mapped views.
 */
package pl.rendator.rendator.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import pl.rendator.rendator.viewmodel.RankingItem;

public abstract class RankingContainerBindingBase extends ViewDataBinding {

  public final LinearLayout rankingCell;
  protected RankingItem item;

  protected RankingContainerBindingBase(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout rankingCell) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rankingCell = rankingCell;
  }
}
