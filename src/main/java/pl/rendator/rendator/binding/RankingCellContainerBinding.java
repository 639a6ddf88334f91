/*
 * Binds a RankingItem into a layout that wraps an inner ranking cell, writing a label, the name
 * and three values into five text views. setItem or setVariable records the item, raises dirty bit
 * 0x1 and requests a rebind. executeBindings snapshots and clears the bits under the instance
 * lock, reads the item, replaces any null name or value with the unknown-value string, and sets
 * every text. Unlike the plain row binding, it never changes visibility, and the label is written
 * as given.
 */
package pl.rendator.rendator.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import pl.rendator.rendator.R;

public class RankingCellContainerBinding extends RankingContainerBindingBase  {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    // The inner cell's id maps to slot 6 of the seven mapped views, and the constructor hands that
    // view to the base as rankingCell.
    sViewsWithIds.put(R.id.ranking_cell, 6);
  }

  /**
   * The value -1 marks every bit as pending until the constructor's invalidateAll leaves only 0x2
   * (full refresh). setItem adds 0x1.
   */
  private long dirtyFlags = -1;
  private final LinearLayout rootLayout;

  private final TextView labelText;

  private final TextView operatorText;

  private final TextView value1;

  private final TextView value2;

  private final TextView value3;

  public RankingCellContainerBinding(DataBindingComponent bindingComponent, View root) {
    // Slots 0 to 5 hold the root and the five text views, and slot 6 is the inner cell registered
    // in sViewsWithIds.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7,
        sIncludes, sViewsWithIds));
  }

  private RankingCellContainerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.LinearLayout) bindings[6]
        );
    this.rootLayout = (android.widget.LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.labelText = (android.widget.TextView) bindings[1];
    this.labelText.setTag(null);
    this.operatorText = (android.widget.TextView) bindings[2];
    this.operatorText.setTag(null);
    this.value1 = (android.widget.TextView) bindings[3];
    this.value1.setTag(null);
    this.value2 = (android.widget.TextView) bindings[4];
    this.value2.setTag(null);
    this.value3 = (android.widget.TextView) bindings[5];
    this.value3.setTag(null);
    setRootTag(root);
    // Schedules a first full bind. Before setItem, the name and values show the unknown string and
    // the label gets null.
    invalidateAll();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // The binding reports pending while any dirty bit is set.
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
    // With no observed fields, field changes are ignored.
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
    // Accepts only variable id 12, and other ids return false. Values that are not a RankingItem
    // fail the cast.
    if (12 == variableId) {
      setItem((pl.rendator.rendator.viewmodel.RankingItem) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setItem(pl.rendator.rendator.viewmodel.RankingItem Item) {
    // Stores the item before raising bit 0x1, so the requested rebind reads it. The OR keeps any
    // pending 0x2.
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
    // Copies and resets the bits under the lock. A setItem arriving mid-pass raises fresh bits and
    // triggers another pass instead of being lost.
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    String itemValue2 = null;
    String itemValue1 = null;
    boolean itemValue2IsNull = false;
    String itemValue3 = null;
    pl.rendator.rendator.viewmodel.RankingItem item = this.item;
    boolean itemValue1IsNull = false;
    boolean itemValue3IsNull = false;
    String itemName = null;
    boolean itemNameIsNull = false;
    String itemLabel = null;

    // The item is read only for bit 0x1 or 0x2. With a null item, all fields stay null.
    if ((dirtyFlags & 0x3L) != 0) {

            if (item != null) {
                // read item.value2
                itemValue2 = item.value2;
                // read item.value1
                itemValue1 = item.value1;
                // read item.value3
                itemValue3 = item.value3;
                // read item.name
                itemName = item.name;
                // read item.label
                itemLabel = item.label;
            }

        itemValue2IsNull = (itemValue2) == (null);
        itemValue1IsNull = (itemValue1) == (null);
        itemValue3IsNull = (itemValue3) == (null);
        itemNameIsNull = (itemName) == (null);
        if ((dirtyFlags & 0x3L) != 0) {
            dirtyFlags |= itemValue2IsNull ? 0x8L : 0x4L;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            dirtyFlags |= itemValue1IsNull ? 0x200L : 0x100L;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            dirtyFlags |= itemValue3IsNull ? 0x20L : 0x10L;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            dirtyFlags |= itemNameIsNull ? 0x80L : 0x40L;
        }
    }

    String valueOfValueText = null;
    String valueOfValue1 = null;
    String valueOfValue2 = null;
    String valueOfValue3 = null;

    // For example, value3 null and name "B" put the unknown string in value3 and "B" in
    // operatorText.
    if ((dirtyFlags & 0x3L) != 0) {

        // read item.value2 == null
        if (itemValue2IsNull) {
            valueOfValueText = this.value2.getResources().getString(R.string.converter_test_unknown);
        } 
        else  {
            valueOfValueText = itemValue2;
        }

        // read item.value1 == null
        if (itemValue1IsNull) {
            valueOfValue1 = this.value1.getResources().getString(R.string.converter_test_unknown);
        } 
        else  {
            valueOfValue1 = itemValue1;
        }

        // read item.value3 == null
        if (itemValue3IsNull) {
            valueOfValue2 = this.value3.getResources().getString(R.string.converter_test_unknown);
        } 
        else  {
            valueOfValue2 = itemValue3;
        }

        // read item.name == null
        if (itemNameIsNull) {
            valueOfValue3 = this.operatorText.getResources().getString(R.string.converter_test_unknown);
        } 
        else  {
            valueOfValue3 = itemName;
        }
    }
    // All five texts are written together whenever the item changed or a full refresh was
    // requested.
    if ((dirtyFlags & 0x3L) != 0) {

        TextViewBindingAdapter.setText(this.labelText, itemLabel);
        TextViewBindingAdapter.setText(this.operatorText, valueOfValue3);
        TextViewBindingAdapter.setText(this.value1, valueOfValue1);
        TextViewBindingAdapter.setText(this.value2, valueOfValueText);
        TextViewBindingAdapter.setText(this.value3, valueOfValue2);
    }
  }
}
