/*
 * Maps the ranking list layout's views by id and hands them to RankingListBinding. The layout has
 * no bound variables, so a binding pass only clears the dirty flag.
 */
package pl.rendator.rendator.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import pl.rendator.rendator.R;

public class RankingListBindingImpl extends RankingListBinding  {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds;
  static {
    // Each id gets the slot index the constructor reads back. Slot 0 is the root, which needs no
    // entry here.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.ranking_header, 1);
    sViewsWithIds.put(R.id.ranking_operator, 2);
    sViewsWithIds.put(R.id.ranking_column1, 3);
    sViewsWithIds.put(R.id.ranking_column2, 4);
    sViewsWithIds.put(R.id.ranking_column3, 5);
    sViewsWithIds.put(R.id.operator_list, 6);
  }

  /**
   * Holds -1 until the constructor's invalidateAll sets it to 0x1.
   */
  private long dirtyFlags = -1;

  public RankingListBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7,
        sIncludes, sViewsWithIds));
  }
  private RankingListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The arguments follow the base constructor's parameter order, not slot order: the list from
    // slot 6 comes first and the root from slot 0 comes last.
    super(bindingComponent, root, 0
        , (android.widget.ListView) bindings[6]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[1]
        , (android.widget.TextView) bindings[2]
        , (android.widget.LinearLayout) bindings[0]
        );
    // Only the root's tag is cleared, because the other six views are located through the id
    // table.
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        // With nothing to bind, a pass only marks the binding clean.
        dirtyFlags = 0;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (dirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // There is a single dirty bit, and setting it keeps hasPendingBindings true until the next
        // pass.
        dirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {

      return true;
    }
}
