package pl.rendator.rendator.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import pl.rendator.rendator.R;

/**
 * Binding for the nearby ranking panel included in the performance screen. The layout has no
 * variables; it exposes the panel, the column headers and the list by their layout ids.
 */
public class PopupOperatorBinding extends ViewDataBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.radius_header, 1);
    sViewsWithIds.put(R.id.ping_header, 2);
    sViewsWithIds.put(R.id.download_header, 3);
    sViewsWithIds.put(R.id.upload_header, 4);
    sViewsWithIds.put(R.id.ranking_list, 5);
  }

  public final LinearLayout rankingPanel;
  public final TextView radiusHeader;
  public final TextView pingHeader;
  public final TextView downloadHeader;
  public final TextView uploadHeader;
  public final RecyclerView rankingList;

  private long dirtyFlags = -1;

  public PopupOperatorBinding(DataBindingComponent bindingComponent, View root) {
    // Six slots: the root panel at 0 plus the five ids mapped above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6,
        sIncludes, sViewsWithIds));
  }

  private PopupOperatorBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    this.rankingPanel = (LinearLayout) bindings[0];
    this.radiusHeader = (TextView) bindings[1];
    this.pingHeader = (TextView) bindings[2];
    this.downloadHeader = (TextView) bindings[3];
    this.uploadHeader = (TextView) bindings[4];
    this.rankingList = (RecyclerView) bindings[5];
    this.rankingPanel.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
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
    // No variables exist in this layout.
    return false;
  }
}
