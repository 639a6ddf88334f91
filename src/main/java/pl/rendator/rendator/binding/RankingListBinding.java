/*
 * Holds public references to the views of the ranking list layout so code can reach them without
 * lookups: a header text, an operator text, three column texts, the ListView of rows and the root
 * LinearLayout. It declares no bound variables. RankingListBindingImpl maps the views and passes
 * them to this constructor in the fixed parameter order.
 */
package pl.rendator.rendator.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class RankingListBinding extends ViewDataBinding {

  public final ListView operatorList;
  public final TextView rankingColumn1;
  public final TextView rankingColumn2;
  public final TextView rankingColumn3;
  public final TextView rankingHeader;
  public final TextView rankingOperator;
  public final LinearLayout rootLayout;

  protected RankingListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ListView operatorList, TextView rankingColumn1, TextView rankingColumn2,
      TextView rankingColumn3, TextView rankingHeader, TextView rankingOperator,
      LinearLayout rootLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.operatorList = operatorList;
    this.rankingColumn1 = rankingColumn1;
    this.rankingColumn2 = rankingColumn2;
    this.rankingColumn3 = rankingColumn3;
    this.rankingHeader = rankingHeader;
    this.rankingOperator = rankingOperator;
    this.rootLayout = rootLayout;
  }
}
