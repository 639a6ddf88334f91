/*
 * Binds a video streaming test screen to two models. A signal item is forwarded to an included
 * network part. A streaming model drives a start button, a quality radio group, a progress bar,
 * texts and ten included column bindings through its running, started and selected-type values,
 * its per-quality progress map and its current test state. Observable changes arrive through
 * onFieldChange, which routes each of the 13 observed slots to a handler that sets one bit in
 * mDirtyFlags; the setters do the same and request a rebind. executeBindings then snapshots and
 * clears those bits, recomputes only the values whose bit mask matches, re-registers observers on
 * the objects it reads, writes the matching views, and finally runs the included bindings.
 * invalidateAll sets the full-rebind bit, which every mask contains, so the first pass after
 * construction writes every bound view.
 */
package pl.rendator.rendator.binding;

import android.text.Spannable;
import android.util.SparseIntArray;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.RadioGroupBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import java.util.Map;

import app.benchmark.tests.VideoQuality;
import pl.rendator.rendator.R;
import pl.rendator.rendator.fragments.StreamingFragment;
import pl.rendator.rendator.viewmodel.SignalItem;
import pl.rendator.rendator.viewmodel.TestProgressObservable;
import pl.rendator.rendator.viewmodel.ViewBindings;

public class VideoStreamingBinding extends ModeSwitchBinding {

    /**
     * Twenty-nine view slots are filled by mapBindings; this table tells it which slots hold
     * included layouts, so their own bindings are created and placed there.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(29);
    /**
     * Maps view ids that carry no binding expression to their slots so mapBindings can still find
     * them.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        // The root view, slot 0, includes the network part, whose binding lands in slot 14.
        sIncludes.setIncludes(0, new String[]{"part_network"}, new int[]{14}, new int[]{R.layout.part_network});
        // Slot 13, the content layout, includes ten column layouts in slots 15 to 24; the
        // constructor takes slot 15 as firstColumn through slot 23 as ninthColumn, and slot 24 as
        // lastColumn.
        sIncludes.setIncludes(13, new String[]{"column", "column", "column", "column",
                        "column", "column", "column", "column", "column", "column"},
                new int[]{15, 16, 17, 18, 19, 20, 21, 22, 23, 24},
                new int[]{R.layout.column, R.layout.column, R.layout.column,
                        R.layout.column, R.layout.column, R.layout.column, R.layout.column,
                        R.layout.column, R.layout.column, R.layout.column});
        // Slots 25 to 28 are the two radio buttons and two frames that the private constructor
        // hands to the superclass constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.video_streaming_logo_and_video, 25);
        sViewsWithIds.put(R.id.video_container, 26);
        sViewsWithIds.put(R.id.testTypeYoutube, 27);
        sViewsWithIds.put(R.id.testTypeVkontakte, 28);
    }
    // views
    @NonNull
    private final PartNetworkBinding partNetwork;
    /**
     * Two-way half of the radio group binding: when the user checks a button, the checked id is
     * written back to the streaming model, and with no model the change is dropped. It is attached
     * only on a full rebind, in the 0x200000 branch of executeBindings.
     */
    @NonNull
    private final InverseBindingListener radioCheckListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            int checkedId = VideoStreamingBinding.this.testTypeGroup.getCheckedRadioButtonId();
            // Reads the inherited streamingModel at event time, so a model swapped in later
            // receives the selection without reattaching the listener.
            StreamingFragment.StreamingModel state = VideoStreamingBinding.this.streamingModel;
            boolean hasState = state != null;
            if (hasState) {
                state.setSelectedTypeId(checkedId);
            }

        }
    };
    @NonNull
    private final android.widget.Button startButton;
    @NonNull
    private final android.widget.ProgressBar progressBar;
    @NonNull
    private final android.widget.TextView speedText;
    @NonNull
    private final android.widget.RadioGroup testTypeGroup;
    @NonNull
    private final android.widget.LinearLayout contentLayout;
    @NonNull
    private final android.widget.FrameLayout progressContainer;
    @NonNull
    private final android.widget.FrameLayout columnFrame;
    @NonNull
    private final android.widget.ImageView logoImage;
    @NonNull
    private final android.widget.FrameLayout loadingFrame;
    @NonNull
    private final android.widget.TextView speedTitle;
    @NonNull
    private final android.widget.TextView warningText;
    @NonNull
    private final android.widget.FrameLayout warningFrame;
    @NonNull
    private final android.widget.TextView elapsedText;
    @NonNull
    private final android.widget.FrameLayout rootLayout;
    // columns
    @NonNull
    private final ItemBindingBase thirdColumn;
    @NonNull
    private final ItemBindingBase eighthColumn;
    @NonNull
    private final ItemBindingBase sixthColumn;
    @NonNull
    private final ItemBindingBase secondColumn;
    @NonNull
    private final ItemBindingBase lastColumn;
    @NonNull
    private final ItemBindingBase firstColumn;
    @NonNull
    private final ItemBindingBase ninthColumn;
    @NonNull
    private final ItemBindingBase fifthColumn;
    @NonNull
    private final ItemBindingBase seventhColumn;
    @NonNull
    private final ItemBindingBase fourthColumn;
    // Listeners
    private ClickListener clickListener;
    // Bit set of pending changes; 0x200000 requests a full rebind
    private long mDirtyFlags = -1;

    /**
     * Entry point for an inflated view: mapBindings walks root and returns the 29-slot array that
     * the private constructor unpacks.
     */
    public VideoStreamingBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 29, sIncludes, sViewsWithIds));
    }

    /**
     * Each cast assumes the layout puts the expected view type in that slot; a mismatch fails here
     * with ClassCastException.
     */
    private VideoStreamingBinding(DataBindingComponent bindingComponent, View root, Object[] viewNodes) {
        // 13 is the number of observable slots this binding tracks, matching cases 0 to 12 of
        // onFieldChange and the ids passed to updateRegistration.
        super(bindingComponent, root, 13,
                (androidx.appcompat.widget.AppCompatRadioButton) viewNodes[28],
                (androidx.appcompat.widget.AppCompatRadioButton) viewNodes[27],
                (android.widget.FrameLayout) viewNodes[26],
                (android.widget.FrameLayout) viewNodes[25]);
        this.partNetwork = (PartNetworkBinding) viewNodes[14];
        // Registers the included binding as a child so its rebind requests are routed through this
        // binding.
        this.setContainedBinding(partNetwork);
        this.rootLayout = (FrameLayout) viewNodes[0];
        // Clears the tag that marked this view for mapBindings; once the field holds the view, the
        // tag is no longer needed.
        this.rootLayout.setTag(null);
        this.startButton = (Button) viewNodes[1];
        this.startButton.setTag(null);
        this.progressBar = (ProgressBar) viewNodes[10];
        this.progressBar.setTag(null);
        this.speedText = (TextView) viewNodes[11];
        this.speedText.setTag(null);
        this.testTypeGroup = (RadioGroup) viewNodes[12];
        this.testTypeGroup.setTag(null);
        this.contentLayout = (LinearLayout) viewNodes[13];
        this.contentLayout.setTag(null);
        // Column bindings are stored by slot: 15 is firstColumn and 24 is lastColumn, and
        // executeBindings fills them with the P144 and P8640 states respectively.
        this.firstColumn = (ItemBindingBase) viewNodes[15];
        this.setContainedBinding(firstColumn);
        this.lastColumn = (ItemBindingBase) viewNodes[24];
        this.setContainedBinding(lastColumn);
        this.secondColumn = (ItemBindingBase) viewNodes[16];
        this.setContainedBinding(secondColumn);
        this.thirdColumn = (ItemBindingBase) viewNodes[17];
        this.setContainedBinding(thirdColumn);
        this.fourthColumn = (ItemBindingBase) viewNodes[18];
        this.setContainedBinding(fourthColumn);
        this.fifthColumn = (ItemBindingBase) viewNodes[19];
        this.setContainedBinding(fifthColumn);
        this.sixthColumn = (ItemBindingBase) viewNodes[20];
        this.setContainedBinding(sixthColumn);
        this.seventhColumn = (ItemBindingBase) viewNodes[21];
        this.setContainedBinding(seventhColumn);
        this.eighthColumn = (ItemBindingBase) viewNodes[22];
        this.setContainedBinding(eighthColumn);
        this.ninthColumn = (ItemBindingBase) viewNodes[23];
        this.setContainedBinding(ninthColumn);
        this.progressContainer = (FrameLayout) viewNodes[2];
        this.progressContainer.setTag(null);
        this.columnFrame = (FrameLayout) viewNodes[3];
        this.columnFrame.setTag(null);
        this.logoImage = (ImageView) viewNodes[4];
        this.logoImage.setTag(null);
        this.loadingFrame = (FrameLayout) viewNodes[5];
        this.loadingFrame.setTag(null);
        this.speedTitle = (TextView) viewNodes[6];
        this.speedTitle.setTag(null);
        this.warningText = (TextView) viewNodes[7];
        this.warningText.setTag(null);
        this.warningFrame = (FrameLayout) viewNodes[8];
        this.warningFrame.setTag(null);
        this.elapsedText = (TextView) viewNodes[9];
        this.elapsedText.setTag(null);
        // Stores this binding on the root view so it can be looked up from the view later.
        setRootTag(root);
        // Replaces the initial all-ones flags with the single full-rebind bit and schedules the
        // first executeBindings.
        this.invalidateAll();
    }

    /**
     * Slot 1 handler. Only field id 0, the data binding id for a change of all properties, sets
     * bit 0x2, which re-pushes the signal item to partNetwork. Any other property id returns false
     * and triggers no rebind.
     */
    private boolean onChangeVideoInfo(SignalItem signalItem, int fieldId) {
        if (fieldId == 0)
            synchronized (this) {
                this.mDirtyFlags |= 2L;
                return true;
            }
        return false;
    }

    /**
     * Slot 5 handler for the streaming model; each recognised property id sets its own bit. Id 0
     * gives 0x20, the same bit setStatusModel uses, so everything depending on the model
     * recomputes. Id 6 gives 0x2000 for the button's enabled state, 11 gives 0x400 for the current
     * state, 39 gives 0x4000 for the started check, and 55 gives 0x8000 for the checked radio
     * button. Id 50 gives 0x10000, which re-reads all ten per-quality states. Unknown ids return
     * false.
     */
    private boolean onChangeViewModel(StreamingFragment.StreamingModel streamingModel, int fieldId) {
        boolean flag;
        switch (fieldId) {
            case 0:
                synchronized(this) {
                    this.mDirtyFlags |= 32L;
                    flag = true;
                    break;
                }
            case 6:
                synchronized(this) {
                    this.mDirtyFlags |= 8192L;
                    flag = true;
                    break;
                }
            case 11:
                synchronized(this) {
                    this.mDirtyFlags |= 1024L;
                    flag = true;
                    break;
                }
            case 39:
                synchronized(this) {
                    this.mDirtyFlags |= 16384L;
                    flag = true;
                    break;
                }
            case 55:
                synchronized(this) {
                    this.mDirtyFlags |= 32768L;
                    flag = true;
                    break;
                }
            case 50:
                synchronized(this) {
                    this.mDirtyFlags |= 65536L;
                    flag = true;
                    break;
                }
            default:
                flag = false;
                break;
        }
        return flag;
    }

    /**
     * Slot 0 handler: bit 0x1 re-reads the P8640 entry of the state map and rebinds lastColumn,
     * and only field id 0 counts. The other per-item handlers below follow the same pattern, each
     * with its own slot and bit.
     */
    private boolean onChangeFirstItem(TestProgressObservable testProgressObservable, int fieldId) {
        if (fieldId == 0)
            synchronized (this) {
                this.mDirtyFlags |= 1L;
                return true;
            }
        return false;
    }

    /**
     * Slot 9: bit 0x200, the P1080 entry, shown in seventhColumn.
     */
    private boolean onChangeSecondItem(TestProgressObservable testProgressObservable, int fieldId) {
        if (fieldId == 0)
            synchronized (this) {
                this.mDirtyFlags |= 512L;
                return true;
            }
        return false;
    }

    /**
     * Slot 10 handler for the current test state. Id 0 sets 0x400, which refreshes everything
     * derived from that state. Id 33 sets 0x20000, which only re-evaluates the started and
     * column-frame visibility path. Id 37 sets 0x40000 for the two rating texts, 35 sets 0x80000
     * for the progress bar, and 54 sets 0x100000 for the elapsed-time text.
     */
    private boolean onChangeTestItem(TestProgressObservable currentState, int fieldId) {
        boolean flag;
        switch (fieldId) {
            case 0:
                synchronized(this) {
                    this.mDirtyFlags |= 1024L;
                    flag = true;
                    break;
                }
            case 33:
                synchronized(this) {
                    this.mDirtyFlags |= 131072L;
                    flag = true;
                    break;
                }
            case 37:
                synchronized(this) {
                    this.mDirtyFlags |= 262144L;
                    flag = true;
                    break;
                }
            case 35:
                synchronized(this) {
                    this.mDirtyFlags |= 524288L;
                    flag = true;
                    break;
                }
            case 54:
                synchronized(this) {
                    this.mDirtyFlags |= 1048576L;
                    flag = true;
                    break;
                }
            default:
                flag = false;
                break;
        }
        return flag;
    }

    /**
     * Slot 11: bit 0x800, the P144 entry, shown in firstColumn.
     */
    private boolean onChangeThirdItem(TestProgressObservable testProgressObservable, int fieldId) {
        if (fieldId == 0)
            synchronized (this) {
                this.mDirtyFlags |= 2048L;
                return true;
            }
        return false;
    }

    /**
     * Slot 7: bit 0x80, the P2160 entry, shown in eighthColumn.
     */
    private boolean onChangeFourthItem(TestProgressObservable testProgressObservable, int fieldId) {
        if (fieldId == 0)
            synchronized (this) {
                this.mDirtyFlags |= 128L;
                return true;
            }
        return false;
    }

    /**
     * Slot 8: bit 0x100, the P240 entry, shown in secondColumn.
     */
    private boolean onChangeFifthItem(TestProgressObservable testProgressObservable, int fieldId) {
        if (fieldId == 0)
            synchronized (this) {
                this.mDirtyFlags |= 256L;
                return true;
            }
        return false;
    }

    /**
     * Slot 2: bit 0x4, the P360 entry, shown in thirdColumn.
     */
    private boolean onChangeSixthItem(TestProgressObservable testProgressObservable, int fieldId) {
        if (fieldId == 0)
            synchronized (this) {
                this.mDirtyFlags |= 4L;
                return true;
            }
        return false;
    }

    /**
     * Slot 12: bit 0x1000, the P4320 entry, shown in ninthColumn.
     */
    private boolean onChangeSeventhItem(TestProgressObservable testProgressObservable, int fieldId) {
        if (fieldId == 0)
            synchronized (this) {
                this.mDirtyFlags |= 4096L;
                return true;
            }
        return false;
    }

    /**
     * Slot 4: bit 0x10, the P480 entry, shown in fourthColumn.
     */
    private boolean onChangeEighthItem(TestProgressObservable testProgressObservable, int fieldId) {
        if (fieldId == 0)
            synchronized (this) {
                this.mDirtyFlags |= 16L;
                return true;
            }
        return false;
    }

    /**
     * Slot 6: bit 0x40, the P576 entry, shown in fifthColumn.
     */
    private boolean onChangeNinthItem(TestProgressObservable testProgressObservable, int fieldId) {
        if (fieldId == 0)
            synchronized (this) {
                this.mDirtyFlags |= 64L;
                return true;
            }
        return false;
    }

    /**
     * Slot 3: bit 0x8, the P720 entry, shown in sixthColumn.
     */
    private boolean onChangeTenthItem(TestProgressObservable testProgressObservable, int fieldId) {
        if (fieldId == 0)
            synchronized (this) {
                this.mDirtyFlags |= 8L;
                return true;
            }
        return false;
    }

    /**
     * Called by the base class when an observed object reports a property change; localFieldId is
     * the slot it was registered under with updateRegistration. A true result means a dirty bit
     * was set, and the base class then schedules a rebind. The cast in each case relies on
     * executeBindings registering only that type in that slot. Unknown slots return false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeFirstItem((TestProgressObservable) object, fieldId);
            case 1 :
                return onChangeVideoInfo((SignalItem) object, fieldId);
            case 2 :
                return onChangeSixthItem((TestProgressObservable) object, fieldId);
            case 3 :
                return onChangeTenthItem((TestProgressObservable) object, fieldId);
            case 4 :
                return onChangeEighthItem((TestProgressObservable) object, fieldId);
            case 5 :
                return onChangeViewModel((StreamingFragment.StreamingModel) object, fieldId);
            case 6 :
                return onChangeNinthItem((TestProgressObservable) object, fieldId);
            case 7 :
                return onChangeFourthItem((TestProgressObservable) object, fieldId);
            case 8 :
                return onChangeFifthItem((TestProgressObservable) object, fieldId);
            case 9 :
                return onChangeSecondItem((TestProgressObservable) object, fieldId);
            case 10 :
                return this.onChangeTestItem((TestProgressObservable) object, fieldId);
            case 11 :
                return onChangeThirdItem((TestProgressObservable) object, fieldId);
            case 12 :
                return onChangeSeventhItem((TestProgressObservable) object, fieldId);
        }
        return false;
    }

    /**
     * Generic setter: id 29 routes to setMainModel and id 59 to setStatusModel, the same ids those
     * setters pass to notifyPropertyChanged. Any other id returns false, telling the caller the
     * variable is not part of this layout. A value of the wrong type throws ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (29 == variableId) {
            this.setMainModel((SignalItem) variable);
        } else {
            if (59 != variableId) {
                return false;
            }

            this.setStatusModel((StreamingFragment.StreamingModel) variable);
        }
        return true;
    }

    /**
     * Stores the signal item in the inherited field, marks bit 0x2 and asks for a rebind. Null is
     * accepted and is forwarded to partNetwork as is.
     */
    @Override
    public void setMainModel(@Nullable SignalItem videoInfo) {
        // Re-points slot 1's observer at the new item and drops the one on the previous item, so
        // later changes to the old object no longer set bits here.
        this.updateRegistration(1, videoInfo);
        this.videoInfo = videoInfo;
        synchronized (this) {
            mDirtyFlags |= 2L;
        }
        // Fires property id 29 so observers of this binding itself learn of the new item.
        this.notifyPropertyChanged(29);
        super.requestRebind();
    }

    /**
     * Same sequence as setMainModel, for the streaming model on slot 5 with bit 0x20. Bit 0x20 is
     * in every model-derived mask, so a new model recomputes all values and re-registers slots 0,
     * 2 to 4 and 6 to 12 on the objects it exposes.
     */
    @Override
    public void setStatusModel(@Nullable StreamingFragment.StreamingModel statusModel) {
        this.updateRegistration(5, statusModel);
        this.streamingModel = statusModel;
        synchronized (this) {
            mDirtyFlags |= 0x20L;
        }
        this.notifyPropertyChanged(59);
        super.requestRebind();
    }

    /**
     * Works in three phases. Phase one reads model values for each group of dirty bits, phase two
     * writes only the views whose mask matches, and phase three runs the included bindings. A
     * value whose mask is clear keeps its default (null, 0 or false), but its view is not written
     * either, because the write is guarded by the same mask.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // The flags are copied and cleared under the same lock the change handlers use, so a
        // change that lands during this pass sets a fresh bit and leads to another pass instead of
        // being lost.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        SignalItem videoInfo = this.videoInfo;
        StreamingFragment.StreamingModel streamingModel = this.streamingModel;
        boolean started;
        int selectedTypeId;
        Spannable testingText;
        int progressPercent;
        Spannable slowWarningText;
        TestProgressObservable state360;
        TestProgressObservable state240;
        TestProgressObservable state1080;
        TestProgressObservable state144;
        boolean noCurrentState;
        boolean running;
        ClickListener startClickListener;
        TestProgressObservable state2160;
        TestProgressObservable state4320;
        TestProgressObservable state480;
        String elapsedTimeText;
        TestProgressObservable state720;
        TestProgressObservable state8640;
        TestProgressObservable currentState;
        TestProgressObservable state576;
        boolean hasCurrentState;
        // 0x3ffffd is every bit from 0x1 to 0x200000 except 0x2, so a change to the signal item
        // alone skips all model reads and only reaches the partNetwork write below.
        if ((0x3ffffdL & dirtyFlags) != 0L) {
            // running drives startButton's enabled state; it is read on a full rebind, on a new
            // model (0x20) or on property 6 (0x2000).
            if ((dirtyFlags & 0x202020L) != 0L && streamingModel != null) {
                running = streamingModel.getRunning();
            } else {
                running = false;
            }
            // A single ClickListener is created lazily and reused, and setValue points it at the
            // current model. With a null model no listener is built and the button is given null,
            // which removes its click listener.
            if ((dirtyFlags & 0x200020L) != 0L && streamingModel != null) {
                ClickListener listener = this.clickListener;
                if (listener == null) {
                    listener = new ClickListener();
                    this.clickListener = listener;
                }
                startClickListener = listener.setValue(streamingModel);
            } else {
                startClickListener = null;
            }
            // selectedTypeId becomes 0 when the model is null, and that value is still passed to
            // RadioGroupBindingAdapter.setCheckedButton.
            if ((dirtyFlags & 0x208020L) != 0L && streamingModel != null) {
                selectedTypeId = streamingModel.getSelectedTypeId();
            } else {
                selectedTypeId = 0;
            }
            // 0x211bfd combines the full bit, 0x10000 (map property), 0x20 (model) and the ten
            // per-quality bits, so the map is fetched whenever any column needs recomputing.
            if ((dirtyFlags & 0x211bfdL) != 0L) {
                Map<VideoQuality, TestProgressObservable> statesByType;
                if (streamingModel != null) {
                    statesByType = streamingModel.getStatesByType();
                } else {
                    statesByType = null;
                }
                // Each quality block below tests the full bit, 0x10000 and 0x20 plus its own bit.
                // Example: with only bit 0x1 dirty, 0x1 & 0x210021 = 0x1, so only the P8640 entry
                // is re-read and re-registered on slot 0; the other nine state locals stay null
                // and their columns are left untouched. A missing map or key yields null, and
                // registering null removes that slot's observer.
                if ((dirtyFlags & 0x210021L) != 0L) {
                    if (statesByType != null) {
                        state8640 = statesByType.get(VideoQuality.P8640);
                    } else {
                        state8640 = null;
                    }
                    updateRegistration(0, state8640);
                } else {
                    state8640 = null;
                }
                if ((dirtyFlags & 0x210024L) != 0L) {
                    if (statesByType != null) {
                        state360 = statesByType.get(VideoQuality.P360);
                    } else {
                        state360 = null;
                    }
                    updateRegistration(2, state360);
                } else {
                    state360 = null;
                }
                if ((dirtyFlags & 0x210028L) != 0L) {
                    if (statesByType != null) {
                        state720 = statesByType.get(VideoQuality.P720);
                    } else {
                        state720 = null;
                    }
                    updateRegistration(3, state720);
                } else {
                    state720 = null;
                }
                if ((dirtyFlags & 0x210030L) != 0L) {
                    if (statesByType != null) {
                        state480 = statesByType.get(VideoQuality.P480);
                    } else {
                        state480 = null;
                    }
                    updateRegistration(4, state480);
                } else {
                    state480 = null;
                }
                if ((dirtyFlags & 0x210060L) != 0L) {
                    if (statesByType != null) {
                        state576 = statesByType.get(VideoQuality.P576);
                    } else {
                        state576 = null;
                    }
                    updateRegistration(6, state576);
                } else {
                    state576 = null;
                }
                if ((dirtyFlags & 0x2100a0L) != 0L) {
                    if (statesByType != null) {
                        state2160 = statesByType.get(VideoQuality.P2160);
                    } else {
                        state2160 = null;
                    }
                    updateRegistration(7, state2160);
                } else {
                    state2160 = null;
                }
                if ((0x210120L & dirtyFlags) != 0L) {
                    if (statesByType != null) {
                        state240 = statesByType.get(VideoQuality.P240);
                    } else {
                        state240 = null;
                    }
                    updateRegistration(8, state240);
                } else {
                    state240 = null;
                }
                if ((dirtyFlags & 0x210220L) != 0L) {
                    if (statesByType != null) {
                        state1080 = statesByType.get(VideoQuality.P1080);
                    } else {
                        state1080 = null;
                    }
                    updateRegistration(9, state1080);
                } else {
                    state1080 = null;
                }
                if ((dirtyFlags & 0x210820L) != 0L) {
                    if (statesByType != null) {
                        state144 = statesByType.get(VideoQuality.P144);
                    } else {
                        state144 = null;
                    }
                    updateRegistration(11, state144);
                } else {
                    state144 = null;
                }
                if ((dirtyFlags & 0x211020L) != 0L) {
                    if (statesByType != null) {
                        state4320 = statesByType.get(VideoQuality.P4320);
                    } else {
                        state4320 = null;
                    }
                    updateRegistration(12, state4320);
                } else {
                    state4320 = null;
                }
            } else {
                state144 = null;
                state2160 = null;
                state4320 = null;
                state8640 = null;
                state360 = null;
                state240 = null;
                state1080 = null;
                state480 = null;
                state720 = null;
                state576 = null;
            }
            // 0x3c0420 is full | 0x100000 | 0x80000 | 0x40000 | 0x400 | 0x20. It omits 0x20000, so
            // a change of property 33 alone does not fetch the current state here; the 0x800000
            // block handles that path.
            if ((dirtyFlags & 0x3c0420L) != 0L) {
                if (streamingModel != null) {
                    currentState = streamingModel.getCurrentState();
                } else {
                    currentState = null;
                }
                // Slot 10 is re-pointed at the object just read, so a replaced current state stops
                // notifying and the new one starts.
                updateRegistration(10, currentState);
                // When computed, exactly one of hasCurrentState and noCurrentState is true; they
                // choose between progressContainer and the loading and warning frames.
                if ((dirtyFlags & 0x200420L) != 0L) {
                    hasCurrentState = currentState != null;
                    noCurrentState = currentState == null;
                } else {
                    hasCurrentState = false;
                    noCurrentState = false;
                }
                // Progress comes from getProgressPercentClamped and falls back to 0 without a
                // current state.
                if ((dirtyFlags & 0x280420L) != 0L && currentState != null) {
                    progressPercent = currentState.getProgressPercentClamped();
                } else {
                    progressPercent = 0;
                }
                // With no current state the elapsed time is formatted as a duration of 0; when the
                // mask is clear the text stays null and speedText is not written.
                elapsedTimeText = (dirtyFlags & 0x300420L) != 0L
                        ? ViewBindings.formatDuration(currentState != null ? currentState.getElapsedTime() : 0L)
                        : null;
                // Both texts take the same two arguments, the current state's rating (null without
                // one) and the download color resolved through the target view's resources. They
                // differ only in the format string resource.
                if ((dirtyFlags & 0x240420L) != 0L) {
                    VideoQuality rating;
                    if (currentState != null) {
                        rating = currentState.getRating();
                    } else {
                        rating = null;
                    }
                    String testingFormat = speedTitle.getResources().getString(R.string.video_streaming_testing);
                    Object[] testingArgs = new Object[2];
                    testingArgs[0] = rating;
                    testingArgs[1] = ViewDataBinding.getColorFromResource(speedTitle, R.color.download);
                    testingText = ViewBindings.formatWithSpans(testingFormat, testingArgs);
                    String warningFormat = warningText.getResources().getString(R.string.video_streaming_slow_warning);
                    Object[] warningArgs = new Object[2];
                    warningArgs[0] = rating;
                    warningArgs[1] = ViewDataBinding.getColorFromResource(warningText, R.color.download);
                    slowWarningText = ViewBindings.formatWithSpans(warningFormat, warningArgs);
                } else {
                    slowWarningText = null;
                    testingText = null;
                }
            } else {
                currentState = null;
                slowWarningText = null;
                testingText = null;
                noCurrentState = false;
                progressPercent = 0;
                elapsedTimeText = null;
                hasCurrentState = false;
            }
            // 0x224420 is full | 0x20000 | 0x4000 | 0x400 | 0x20, so a change to the model's
            // started property, to the current state object or to its property 33 re-evaluates the
            // column frame.
            long startedFlags = dirtyFlags & 0x224420L;
            if (startedFlags != 0L) {
                if (streamingModel != null) {
                    started = streamingModel.isStarted();
                } else {
                    started = false;
                }
                if (startedFlags != 0L) {
                    // Bit 0x800000 is set only on the local copy, never in mDirtyFlags; it tells
                    // the next block to check whether the current test has finished.
                    if (started) {
                        dirtyFlags |= 0x800000L;
                    } else {
                        dirtyFlags |= 0x400000L;
                    }
                }
            } else {
                started = false;
            }
        } else {
            state360 = null;
            state144 = null;
            progressPercent = 0;
            selectedTypeId = 0;
            state480 = null;
            state576 = null;
            state240 = null;
            running = false;
            startClickListener = null;
            elapsedTimeText = null;
            state8640 = null;
            currentState = null;
            slowWarningText = null;
            hasCurrentState = false;
            noCurrentState = false;
            state4320 = null;
            state2160 = null;
            state1080 = null;
            state720 = null;
            started = false;
            testingText = null;
        }
        boolean notFinished;
        // Re-reads and re-registers the current state because the block above may have skipped it,
        // for example when only 0x4000 is dirty. A missing state counts as not finished.
        if ((dirtyFlags & 0x800000L) != 0L) {
            if (streamingModel != null) {
                currentState = streamingModel.getCurrentState();
            }
            updateRegistration(10, currentState);
            notFinished = !(currentState != null ? currentState.isFinished() : false);
        } else {
            notFinished = false;
        }
        long startedFlags = dirtyFlags & 0x224420L;
        // The column frame shows only while the test is started and the current state is not
        // finished. Example: started true with isFinished() true gives false, and started false
        // gives false without reading the state.
        boolean columnFrameVisible = startedFlags != 0L ? started ? notFinished : false : false;

        // The signal item goes to partNetwork on a full rebind or when bit 0x2 is set; partNetwork
        // renders it in its own pass at the end.
        if ((dirtyFlags & 0x200002L) != 0L) {
            this.partNetwork.setVideoInfo(videoInfo);
        }

        if ((dirtyFlags & 0x202020L) != 0L) {
            startButton.setEnabled(running);
        }

        if ((dirtyFlags & 0x200020L) != 0L) {
            startButton.setOnClickListener(startClickListener);
        }

        if ((dirtyFlags & 0x280420L) != 0L) {
            progressBar.setProgress(progressPercent);
        }

        if ((dirtyFlags & 0x300420L) != 0L) {
            TextViewBindingAdapter.setText(speedText, elapsedTimeText);
        }

        if ((dirtyFlags & 0x208020L) != 0L) {
            RadioGroupBindingAdapter.setCheckedButton(testTypeGroup, selectedTypeId);
        }

        // One-time setup on a full rebind only: installs the inverse listener on the radio group,
        // starts the logo's indefinite rotation animation and shows a zero duration in
        // elapsedText.
        if ((0x200000L & dirtyFlags) != 0L) {
            RadioGroupBindingAdapter.setListeners(testTypeGroup, null, radioCheckListener);
            logoImage.setAnimation(AnimationUtils.loadAnimation(getRoot().getContext(), R.anim.rotate_indefinitely));
            TextViewBindingAdapter.setText(elapsedText, ViewBindings.formatDuration(0L));
        }

        // Each column receives the state whose mask computed it, in quality order from P144 in
        // firstColumn to P8640 in lastColumn.
        if ((0x210820L & dirtyFlags) != 0L) {
            firstColumn.setItem(state144);
        }

        if ((dirtyFlags & 0x210021L) != 0L) {
            lastColumn.setItem(state8640);
        }

        if ((0x210120L & dirtyFlags) != 0L) {
            secondColumn.setItem(state240);
        }

        if ((dirtyFlags & 0x210024L) != 0L) {
            thirdColumn.setItem(state360);
        }

        if ((dirtyFlags & 0x210030L) != 0L) {
            fourthColumn.setItem(state480);
        }

        if ((0x210060L & dirtyFlags) != 0L) {
            fifthColumn.setItem(state576);
        }

        if ((dirtyFlags & 0x210028L) != 0L) {
            sixthColumn.setItem(state720);
        }

        if ((0x210220L & dirtyFlags) != 0L) {
            seventhColumn.setItem(state1080);
        }

        if ((0x2100a0L & dirtyFlags) != 0L) {
            eighthColumn.setItem(state2160);
        }

        if ((0x211020L & dirtyFlags) != 0L) {
            ninthColumn.setItem(state4320);
        }

        // noCurrentState controls progressContainer, and hasCurrentState controls both the loading
        // and warning frames.
        if ((dirtyFlags & 0x200420L) != 0L) {
            ViewBindings.setVisible(progressContainer, noCurrentState);
            ViewBindings.setVisible(loadingFrame, hasCurrentState);
            ViewBindings.setVisible(warningFrame, hasCurrentState);
        }

        // Uses the startedFlags recomputed after phase one; the value matches the earlier one
        // because bit 0x800000 lies outside 0x224420.
        if (startedFlags != 0L) {
            ViewBindings.setVisible(columnFrame, columnFrameVisible);
        }

        // Rating-based texts for speedTitle and warningText, both null when there is no dirty
        // rating bit but then not written.
        if ((dirtyFlags & 0x240420L) != 0L) {
            TextViewBindingAdapter.setText(speedTitle, testingText);
            TextViewBindingAdapter.setText(warningText, slowWarningText);
        }

        // Included bindings run after the values above have been pushed into them, so those values
        // are rendered in this same pass.
        ViewDataBinding.executeBindingsOn(partNetwork);
        ViewDataBinding.executeBindingsOn(firstColumn);
        ViewDataBinding.executeBindingsOn(secondColumn);
        ViewDataBinding.executeBindingsOn(thirdColumn);
        ViewDataBinding.executeBindingsOn(fourthColumn);
        ViewDataBinding.executeBindingsOn(fifthColumn);
        ViewDataBinding.executeBindingsOn(sixthColumn);
        ViewDataBinding.executeBindingsOn(seventhColumn);
        ViewDataBinding.executeBindingsOn(eighthColumn);
        ViewDataBinding.executeBindingsOn(ninthColumn);
        ViewDataBinding.executeBindingsOn(lastColumn);
    }

    /**
     * True while this binding has set bits or any included binding reports pending work; the
     * children are asked in turn, and the first true result ends the check.
     */
    @Override
    public boolean hasPendingBindings () {
        synchronized(this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        if (this.partNetwork.hasPendingBindings()){
            return true;
        }
        if (this.firstColumn.hasPendingBindings()){
            return true;
        }
        if (this.secondColumn.hasPendingBindings()){
            return true;
        }
        if (this.thirdColumn.hasPendingBindings()){
            return true;
        }
        if (this.fourthColumn.hasPendingBindings()){
            return true;
        }
        if (this.fifthColumn.hasPendingBindings()){
            return true;
        }
        if (this.sixthColumn.hasPendingBindings()){
            return true;
        }
        if (this.seventhColumn.hasPendingBindings()){
            return true;
        }
        if (this.eighthColumn.hasPendingBindings()){
            return true;
        }
        if (this.ninthColumn.hasPendingBindings()){
            return true;
        }
        if (this.lastColumn.hasPendingBindings()){
            return true;
        }
        return false;
    }

    /**
     * Resets to the full-rebind bit, discarding any partial bits because the full pass recomputes
     * everything. It then invalidates every included binding and schedules a pass.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
            this.mDirtyFlags = 0x200000L;
        }
        this.partNetwork.invalidateAll();
        this.firstColumn.invalidateAll();
        this.secondColumn.invalidateAll();
        this.thirdColumn.invalidateAll();
        this.fourthColumn.invalidateAll();
        this.fifthColumn.invalidateAll();
        this.sixthColumn.invalidateAll();
        this.seventhColumn.invalidateAll();
        this.eighthColumn.invalidateAll();
        this.ninthColumn.invalidateAll();
        this.lastColumn.invalidateAll();
        this.requestRebind();
    }

    /**
     * Click adapter for startButton that forwards to the streaming model it was last given.
     */
    public static class ClickListener implements View.OnClickListener {
        private StreamingFragment.StreamingModel viewModel;

        /**
         * Returns itself only for a non-null model; the null result lets the caller clear the
         * button's listener instead of attaching this one without a model.
         */
        public ClickListener setValue(StreamingFragment.StreamingModel statusModel) {
            this.viewModel = statusModel;
            return statusModel == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            // Relies on setValue having stored a model, which holds because the instance is
            // attached to the button only after a non-null setValue.
            this.viewModel.onStartClick(view);
        }
    }
}
