/*
 * Binds a RankingItem to a row that shows either a text label or an icon, plus the name and three
 * values. The item's flag chooses between them: true drives the icon and false drives the label.
 * setItem or setVariable stores the item, raises dirty bit 0x1 and requests a rebind.
 * executeBindings snapshots and clears the bits under the instance lock, swaps in the
 * unknown-value string for any null name or value, and then updates all views.
 */
package pl.rendator.rendator.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import pl.rendator.rendator.R;

public class RankingCellImageBinding extends RankingBindingBase  {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = null;

  /**
   * Every bit stays set until the constructor's invalidateAll leaves only 0x2, and setItem ORs in
   * 0x1.
   */
  private long dirtyFlags = -1;
  private final LinearLayout rootLayout;

  private final TextView labelText;

  private final ImageView icon;

  private final TextView operatorText;

  private final TextView value1;

  private final TextView value2;

  private final TextView value3;

  public RankingCellImageBinding(DataBindingComponent bindingComponent, View root) {
    // Seven views are mapped: the root at 0, the label at 1, the icon at 2, and four text views at
    // 3 to 6.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7,
        sIncludes, sViewsWithIds));
  }

  private RankingCellImageBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    this.rootLayout = (android.widget.LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.labelText = (android.widget.TextView) bindings[1];
    this.labelText.setTag(null);
    this.icon = (android.widget.ImageView) bindings[2];
    this.icon.setTag(null);
    this.operatorText = (android.widget.TextView) bindings[3];
    this.operatorText.setTag(null);
    this.value1 = (android.widget.TextView) bindings[4];
    this.value1.setTag(null);
    this.value2 = (android.widget.TextView) bindings[5];
    this.value2.setTag(null);
    this.value3 = (android.widget.TextView) bindings[6];
    this.value3.setTag(null);
    setRootTag(root);
    // Triggers the first full bind. With no item the flag reads false, so the label is made
    // visible and the icon is not.
    invalidateAll();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Any set bit means a bind is still pending.
        if (dirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        dirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
    // There are no observable fields, so field changes never cause a rebind.
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
    // Only id 12 is handled, and anything else returns false. The cast fails for values that are
    // not a RankingItem.
    if (12 == variableId) {
      setItem((pl.rendator.rendator.viewmodel.RankingItem) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setItem(pl.rendator.rendator.viewmodel.RankingItem Item) {
    // Stores the item first and then raises bit 0x1 under the lock, so the rebind sees the new
    // item. An already set 0x2 survives the OR.
    this.item = Item;
    synchronized(this) {
      dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(12);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Reading and zeroing the bits together means an item set during this pass raises new bits and
    // is bound on the next pass.
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    String itemValue2 = null;
    boolean itemValue2IsNull = false;
    pl.rendator.rendator.viewmodel.RankingItem item = this.item;
    String itemValue1 = null;
    boolean itemValue1IsNull = false;
    String itemValue3 = null;
    boolean itemValue3IsNull = false;
    String itemLabel = null;
    String itemName = null;
    boolean itemNameIsNull = false;
    boolean itemFlag = false;

    // The reads happen only for bit 0x1 or 0x2. A null item leaves the strings null and the flag
    // false.
    if ((dirtyFlags & 0x3L) != 0) {

            if (item != null) {
                // read item.value2
                itemValue2 = item.value2;
                // read item.value1
                itemValue1 = item.value1;
                // read item.value3
                itemValue3 = item.value3;
                // read item.label
                itemLabel = item.label;
                // read item.name
                itemName = item.name;
                // read item.flag
                itemFlag = item.flag;
            }

        itemValue2IsNull = (itemValue2) == (null);
        itemValue1IsNull = (itemValue1) == (null);
        itemValue3IsNull = (itemValue3) == (null);
        itemNameIsNull = (itemName) == (null);
        if ((dirtyFlags & 0x3L) != 0) {
            dirtyFlags |= itemValue2IsNull ? 0x80L : 0x40L;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            dirtyFlags |= itemValue1IsNull ? 0x8L : 0x4L;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            dirtyFlags |= itemValue3IsNull ? 0x200L : 0x100L;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            dirtyFlags |= itemNameIsNull ? 0x20L : 0x10L;
        }
    }

    String valueOf = null;
    String valueOf1 = null;
    String valueOf2 = null;
    String valueOf3 = null;
    boolean flagEquals = false;

    // For example, an item with flag true, name "C" and value2 null drives the icon visible and
    // the label not visible, writes "C" to operatorText and writes the unknown string to value2.
    if ((dirtyFlags & 0x3L) != 0) {

        // read item.value2 == null
        if (itemValue2IsNull) {
            valueOf = this.value2.getResources().getString(R.string.converter_test_unknown);
        } 
        else  {
            valueOf = itemValue2;
        }

        // read item.value1 == null
        if (itemValue1IsNull) {
            valueOf1 = this.value1.getResources().getString(R.string.converter_test_unknown);
        } 
        else  {
            valueOf1 = itemValue1;
        }

        // read item.value3 == null
        if (itemValue3IsNull) {
            valueOf2 = this.value3.getResources().getString(R.string.converter_test_unknown);
        } 
        else  {
            valueOf2 = itemValue3;
        }

        // read item.name == null
        if (itemNameIsNull) {
            valueOf3 = this.operatorText.getResources().getString(R.string.converter_test_unknown);
        } 
        else  {
            valueOf3 = itemName;
        }

        // read item.flag == false
        flagEquals = (itemFlag) == (false);
    }
    if ((dirtyFlags & 0x3L) != 0) {

        // The label text is set even when the flag is true, so it is already current if the flag
        // later turns false.
        TextViewBindingAdapter.setText(this.labelText, itemLabel);
        pl.rendator.rendator.viewmodel.ViewBindings.setVisible(this.labelText, flagEquals);
        pl.rendator.rendator.viewmodel.ViewBindings.setVisible(this.icon, itemFlag);
        TextViewBindingAdapter.setText(this.operatorText, valueOf3);
        TextViewBindingAdapter.setText(this.value1, valueOf1);
        TextViewBindingAdapter.setText(this.value2, valueOf);
        TextViewBindingAdapter.setText(this.value3, valueOf2);
    }
  }
}
