/*
 * Binds one test-result list row to a TestProgressObservable, showing ping, upload, download,
 * grade, jitter and packet-loss values, plus a rating, an icon, a status indicator and a badge.
 * Each property change reported by the item sets its own low dirty bit. executeBindings copies and
 * clears those bits, then derives higher bits that record whether each value's finished or
 * unfinished branch applies. A value is formatted only when its branch needs it, and each view is
 * written only when a mask covering its inputs matches.
 */
package pl.rendator.rendator.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.model.Rating;
import app.benchmark.tests.VideoQuality;
import pl.rendator.rendator.viewmodel.TestProgressObservable;
import pl.rendator.rendator.viewmodel.ViewBindings;

public class ResultItemBinding extends ItemBindingBase {

    private static final ViewDataBinding.IncludedLayouts sIncludes;

    private static final SparseIntArray sViewsWithIds;

    /**
     * Bits 0x1 to 0x2000 come from item property changes and 0x4000 from invalidateAll. Bits from
     * 0x8000 upward are set only on the local copy inside executeBindings.
     */
    private long dirtyFlags;

    private final FrameLayout itemLayout;

    private final TextView nameText;

    private final FrameLayout statusLayout;

    private final TextView titleText;

    private final TextView valueText;

    private final TextView unitText;

    private final TextView dateText;

    private final TextView labelText;

    private final TextView detailText;

    private final ImageView iconView;

    private final FrameLayout badgeLayout;

    public ResultItemBinding(DataBindingComponent bindingComponent, View root) {
        // Eleven slots, all found by tag, since no id map is given.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private ResultItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observable slot, id 0, holds the item registered in setItem.
        super(bindingComponent, root, 1);
        this.dirtyFlags = -1L;
        this.itemLayout = (FrameLayout) bindings[0];
        this.itemLayout.setTag((Object) null);
        this.nameText = (TextView) bindings[1];
        this.nameText.setTag((Object) null);
        // statusLayout sits in the last slot, 10, after badgeLayout.
        this.statusLayout = (FrameLayout) bindings[10];
        this.statusLayout.setTag((Object) null);
        this.titleText = (TextView) bindings[2];
        this.titleText.setTag((Object) null);
        this.valueText = (TextView) bindings[3];
        this.valueText.setTag((Object) null);
        this.unitText = (TextView) bindings[4];
        this.unitText.setTag((Object) null);
        this.dateText = (TextView) bindings[5];
        this.dateText.setTag((Object) null);
        this.labelText = (TextView) bindings[6];
        this.labelText.setTag((Object) null);
        this.detailText = (TextView) bindings[7];
        this.detailText.setTag((Object) null);
        this.iconView = (ImageView) bindings[8];
        this.iconView.setTag((Object) null);
        this.badgeLayout = (FrameLayout) bindings[9];
        this.badgeLayout.setTag((Object) null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigned rather than OR-ed to 0x4000 alone; every view mask below includes that bit,
            // so all views refresh.
            this.dirtyFlags = 16384L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {

        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:

                // Slot 0 is the item; other slots are never registered.
                return onChangeViewModelField((TestProgressObservable) object, fieldId);
        }
        return false;
    }

    // Each property id of the observed item marks its own dirty bit.
    private boolean onChangeViewModelField(TestProgressObservable viewModel, int fieldId) {
        // Field id 0 sets bit 1, which every mask includes, so it refreshes the whole row.
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1L;
            }
            return true;
        } else if (fieldId == 57) {
            synchronized (this) {
                this.dirtyFlags |= 2L;
            }
            return true;
        } else if (fieldId == 37) {
            synchronized (this) {
                this.dirtyFlags |= 4L;
            }
            return true;
        } else if (fieldId == 17) {
            synchronized (this) {
                this.dirtyFlags |= 0x808L;
            }
            return true;
        } else if (fieldId == 5) {
            synchronized (this) {
                this.dirtyFlags |= 16L;
            }
            return true;
        } else if (fieldId == 4) {
            synchronized (this) {
                this.dirtyFlags |= 32L;
            }
            return true;
        } else if (fieldId == 23) {
            synchronized (this) {
                this.dirtyFlags |= 64L;
            }
            return true;
        } else if (fieldId == 1) {
            synchronized (this) {
                this.dirtyFlags |= 128L;
            }
            return true;
        } else if (fieldId == 32) {
            synchronized (this) {
                this.dirtyFlags |= 256L;
            }
            return true;
        } else if (fieldId == 3) {
            synchronized (this) {
                this.dirtyFlags |= 512L;
            }
            return true;
        } else if (fieldId == 21) {
            synchronized (this) {
                this.dirtyFlags |= 0x400L;
            }
            return true;
        } else if (fieldId == 52) {
            synchronized (this) {
                this.dirtyFlags |= 0x1000L;
            }
            return true;
        } else if (fieldId == 39) {
            synchronized (this) {
                this.dirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setItem(TestProgressObservable item) {
        // Registering in slot 0 moves the property-change subscription from any previous item to
        // this one before the field and dirty bit are updated.
        updateRegistration(0, item);
        this.item = item;
        synchronized (this) {
            this.dirtyFlags |= 1L;
        }
        notifyPropertyChanged(49);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // 49 is the only variable id this layout accepts; any other id returns false.
        if (49 == variableId) {
            setItem((TestProgressObservable) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        TestProgressObservable item = this.item;
        Rating quality;
        VideoQuality video;
        int itemLayoutVisibility;
        boolean notFinished;
        boolean finished;
        boolean started;
        // 0x7fff covers every property bit and the full-rebind bit; when none of them is set, all
        // inputs keep their defaults.
        if ((dirtyFlags & 0x7fffL) != 0L) {
            if ((dirtyFlags & 0x4401L) != 0L && item != null) {
                quality = item.getQuality();
            } else {
                quality = null;
            }
            // Row visibility follows hasRating: true gives VISIBLE, while false or a null item
            // gives GONE.
            if ((dirtyFlags & 0x4003L) != 0L) {
                boolean hasRating = item != null ? item.hasRating() : false;
                if ((dirtyFlags & 0x4003L) != 0L) {
                    if (hasRating) {
                        dirtyFlags |= 0x40000L;
                    } else {
                        dirtyFlags |= 0x20000L;
                    }
                }
                itemLayoutVisibility = hasRating ? View.VISIBLE : View.GONE;
            } else {
                itemLayoutVisibility = 0;
            }
            if ((dirtyFlags & 0x6001L) != 0L && item != null) {
                started = item.isStarted();
            } else {
                started = false;
            }
            if ((dirtyFlags & 0x43f9L) != 0L) {
                // A null item counts as not finished, so every value field falls back to "-".
                notFinished = !(item != null ? item.isFinished() : false);
                // Each nested test sets one of a pair of branch bits per value; the bit tells the
                // formatting code below whether the finished value is needed at all.
                if ((dirtyFlags & 0x4109L) != 0L) {
                    if (notFinished) {
                        dirtyFlags |= 0x10000L;
                    } else {
                        dirtyFlags |= 0x8000L;
                    }
                }
                if ((dirtyFlags & 0x4049L) != 0L) {
                    if (notFinished) {
                        dirtyFlags |= 0x400000L;
                    } else {
                        dirtyFlags |= 0x200000L;
                    }
                }
                if ((dirtyFlags & 0x4209L) != 0L) {
                    if (notFinished) {
                        dirtyFlags |= 0x1000000L;
                    } else {
                        dirtyFlags |= 0x800000L;
                    }
                }
                if ((dirtyFlags & 0x4029L) != 0L) {
                    if (notFinished) {
                        dirtyFlags |= 0x4000000L;
                    } else {
                        dirtyFlags |= 0x2000000L;
                    }
                }
                if ((dirtyFlags & 0x4089L) != 0L) {
                    if (notFinished) {
                        dirtyFlags |= 0x10000000L;
                    } else {
                        dirtyFlags |= 0x8000000L;
                    }
                }
                if ((dirtyFlags & 0x4019L) != 0L) {
                    if (notFinished) {
                        dirtyFlags |= 0x40000000L;
                    } else {
                        dirtyFlags |= 0x20000000L;
                    }
                }
            } else {
                notFinished = false;
            }
            if ((dirtyFlags & 0x4005L) != 0L && item != null) {
                video = item.getRating();
            } else {
                video = null;
            }
            // The finished flag drives only the badge, through mask 0x5801.
            if ((dirtyFlags & 0x5801L) != 0L) {
                finished = item != null ? item.isFinished() : false;
                if ((dirtyFlags & 0x5801L) != 0L) {
                    if (finished) {
                        dirtyFlags |= 0x100000L;
                    } else {
                        dirtyFlags |= 0x80000L;
                    }
                }
            } else {
                finished = false;
            }
        } else {
            quality = null;
            video = null;
            itemLayoutVisibility = 0;
            notFinished = false;
            finished = false;
            started = false;
        }
        // Example: property id 4 sets bit 0x20, which is in 0x43f9 and 0x4029 only. If the item is
        // finished, bit 0x2000000 is set, uploadText is formatted and only valueText is written.
        String downloadText = (dirtyFlags & 0x8000000L) != 0L ? ViewBindings.formatSize(item != null ? item.getDownload() : 0L) : null;
        String uploadText = (dirtyFlags & 0x2000000L) != 0L ? ViewBindings.formatSize(item != null ? item.getUpload() : 0L) : null;
        String gradeText = (dirtyFlags & 0x200000L) != 0L ? Integer.toString(item != null ? item.getGrade() : 0) : null;
        String jitterText = (dirtyFlags & 0x8000L) != 0L ? ViewBindings.formatSeconds(item != null ? item.getJitter() : 0L) : null;
        String pingText = (dirtyFlags & 0x20000000L) != 0L ? ViewBindings.formatSeconds(item != null ? item.getPing() : 0L) : null;
        // The badge shows by default; a valid result turns it off, and a null item counts as not
        // hidden.
        boolean badgeShown = (dirtyFlags & 0x100000L) != 0L ? !(item != null ? item.isValid() : false) : false;
        // The packet-loss text is formatted only when the finished branch of the detail value was
        // chosen.
        String bitrateText;
        if ((dirtyFlags & 0x800000L) != 0L) {
            bitrateText = ViewBindings.formatBitrate(item != null ? item.getPacketLoss() : 0);
        } else {
            bitrateText = null;
        }
        // Values are shown as "-" until the test has finished.
        long labelFlags = dirtyFlags & 0x4109L;
        String labelTextValue = labelFlags != 0L ? notFinished ? "-" : jitterText : null;
        long badgeFlags = dirtyFlags & 0x5801L;
        // Example: finished with isValid false shows the badge; an unfinished item hides it
        // whatever its validity.
        boolean badgeVisible = badgeFlags != 0L ? finished ? badgeShown : false : false;
        long unitFlags = dirtyFlags & 0x4049L;
        String unitTextValue = unitFlags != 0L ? notFinished ? "-" : gradeText : null;
        long detailFlags = 0x4209L & dirtyFlags;
        // detailText reuses bitrateText: "-" replaces it while the test is unfinished, and
        // otherwise the formatted packet loss is kept.
        if (detailFlags != 0L) {
            if (notFinished) {
                bitrateText = "-";
            }
        } else {
            bitrateText = null;
        }
        long valueFlags = 0x4029L & dirtyFlags;
        String valueTextValue;
        if (valueFlags != 0L) {
            valueTextValue = notFinished ? "-" : uploadText;
        } else {
            valueTextValue = null;
        }
        long dateFlags = 0x4089L & dirtyFlags;
        String dateTextValue;
        if (dateFlags != 0L) {
            dateTextValue = notFinished ? "-" : downloadText;
        } else {
            dateTextValue = null;
        }
        long titleFlags = dirtyFlags & 0x4019L;
        String titleTextValue = titleFlags != 0L ? notFinished ? "-" : pingText : null;
        // Views are written only when their mask matches, so a change to one property leaves the
        // other texts untouched.
        if ((dirtyFlags & 0x4003L) != 0L) {
            this.itemLayout.setVisibility(itemLayoutVisibility);
        }
        if ((dirtyFlags & 0x4005L) != 0L) {
            // bindRating receives null when the item is null.
            TestProgressObservable.bindRating(this.nameText, video);
        }
        if ((dirtyFlags & 0x6001L) != 0L) {
            ViewBindings.setVisible(this.statusLayout, started);
        }
        if (titleFlags != 0L) {
            TextViewBindingAdapter.setText(this.titleText, titleTextValue);
        }
        if (valueFlags != 0L) {
            TextViewBindingAdapter.setText(this.valueText, valueTextValue);
        }
        if (unitFlags != 0L) {
            TextViewBindingAdapter.setText(this.unitText, unitTextValue);
        }
        if (dateFlags != 0L) {
            TextViewBindingAdapter.setText(this.dateText, dateTextValue);
        }
        if (labelFlags != 0L) {
            TextViewBindingAdapter.setText(this.labelText, labelTextValue);
        }
        if (detailFlags != 0L) {
            TextViewBindingAdapter.setText(this.detailText, bitrateText);
        }
        if ((dirtyFlags & 0x4401L) != 0L) {
            // quality is null when the item is null or its bits are clear.
            ViewBindings.setMoodIcon(this.iconView, quality);
        }
        if (badgeFlags != 0L) {
            ViewBindings.setVisible(this.badgeLayout, badgeVisible);
        }
    }

    static {
        sIncludes = null;
        // With no id map, all eleven views are found by tag.
        sViewsWithIds = null;
    }
}
