/*
 * Binds a performance results screen to a BenchmarkViewModel, a SignalItem and a SignalStore
 * through Android data binding. The constructor places tagged views, id-only views and three
 * included layouts into numbered slots. Setters and LiveData change callbacks then set bits in one
 * shared dirtyFlags mask under a lock and request a rebind. executeBindings later swaps that mask
 * for zero and refreshes only the views whose bits are set. Each LiveData it reads is registered
 * under a local field id from 0 to 20, and onFieldChange turns a change on that id back into its
 * bit.
 */
package pl.rendator.rendator.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.google.android.gms.ads.AdView;
import com.jjoe64.graphview.GraphView;

import app.model.Rating;
import app.benchmark.tests.NetworkTest;
import app.rating.GradedValue;
import app.rating.ResultsViewModel;
import pl.rendator.rendator.R;
import pl.rendator.rendator.viewmodel.BenchmarkViewModel;
import pl.rendator.rendator.viewmodel.GraphData;
import pl.rendator.rendator.viewmodel.GraphViewModel;
import pl.rendator.rendator.viewmodel.ResultScoresViewModel;
import pl.rendator.rendator.viewmodel.SignalItem;
import pl.rendator.rendator.viewmodel.ViewBindings;
import pl.rendator.rfcore.signal.SignalStore;

/**
 * Data binding layout class for performance view.
 */
public class PerformanceBinding extends pl.rendator.rendator.binding.MainBinding {

    /**
     * Tells mapBindings which included layout is inflated under which parent slot, and into which
     * slot its child binding goes.
     */
    private static final ViewDataBinding.IncludedLayouts includes;
    /**
     * Views that carry an id but no binding expression, mapped to slots 35 to 46 so mapBindings
     * can place them after the tagged views.
     */
    private static final SparseIntArray viewIds;

    static {
        // The size 47 matches the slot count passed to mapBindings in the constructor. Each
        // setIncludes call takes a parent slot, layout names, child slots and layout resources.
        // Here parent slot 1 hosts popup_operator in slot 34, slot 2 hosts part_network in slot
        // 32, and slot 15 hosts part_no_connection in slot 33.
        includes = new ViewDataBinding.IncludedLayouts(47);
        includes.setIncludes(1, new String[] {"popup_operator"},
                new int[] {34}, new int[] {R.layout.popup_operator});
        includes.setIncludes(2, new String[] {"part_network"},
                new int[] {32}, new int[] {R.layout.part_network});
        includes.setIncludes(15, new String[] {"part_no_connection"},
                new int[] {33}, new int[] {R.layout.part_no_connection});
        // A slot number here must not collide with a tagged-view slot (0 to 31) or an include slot
        // (32 to 34), or two views would share one array entry.
        viewIds = new SparseIntArray();
        viewIds.put(R.id.performance_layout, 35);
        viewIds.put(R.id.www_label, 36);
        viewIds.put(R.id.video_sd_label, 37);
        viewIds.put(R.id.video_hd_label, 38);
        viewIds.put(R.id.video_hd_call_label, 39);
        viewIds.put(R.id.voip_label, 40);
        viewIds.put(R.id.realtime_game_label, 41);
        viewIds.put(R.id.other_game_label, 42);
        viewIds.put(R.id.adView, 43);
        viewIds.put(R.id.ad_close_button, 44);
        viewIds.put(R.id.ranking_button, 45);
        viewIds.put(R.id.share_button, 46);
    }

    /**
     * Bit n for n from 0 to 20 marks a change on local field id n. 0x200000 marks a new view
     * model, 0x400000 a new signal store and 0x800000 a full refresh. Every read and write happens
     * inside synchronized(this), because changes can arrive while executeBindings is running.
     */
    private long dirtyFlags;

    private final LinearLayout rootLayout;

    private final RelativeLayout signalContainer;

    private final ImageView signalIcon;

    private final TextView titleText2;

    private final TextView subtitleText2;

    private final ImageView statusIcon;

    private final LinearLayout infoLayout;

    /**
     * Child binding for the part_no_connection include in slot 33. It receives the IS_CONNECTED
     * LiveData in executeBindings.
     */
    private final PartNoConnectionBinding noConnectionPart;

    private final TextView downloadText;

    private final TextView downloadSpeed;

    private final TextView uploadText;

    private final LinearLayout latencyLayout;

    /**
     * Child binding for the part_network include in slot 32. It receives the SignalItem in
     * executeBindings.
     */
    private final PartNetworkBinding networkPart;

    private final ImageView graphIcon;

    private final TextView graphLabel;

    private final GraphView graphView;

    private final LinearLayout graphContainer;

    /**
     * Set from scores.www in executeBindings.
     */
    private final ProgressBar latencyProgress;

    /**
     * Set from scores.videoSd in executeBindings.
     */
    private final ProgressBar jitterProgress;

    /**
     * Set from scores.videoHd in executeBindings.
     */
    private final ProgressBar downloadProgress;

    /**
     * Set from scores.videoHdCall in executeBindings.
     */
    private final ProgressBar uploadSpeedProgress;

    /**
     * Set from scores.voip in executeBindings.
     */
    private final ProgressBar rankProgress;

    /**
     * Set from scores.realtimeGame in executeBindings.
     */
    private final ProgressBar speedProgress;

    /**
     * Set from scores.otherGame in executeBindings.
     */
    private final ProgressBar lossProgress;

    private final TextView pingText;

    private final TextView jitterText;

    private final ImageView signalStrengthIcon;

    private final TextView lossText;

    private final TextView rankText;

    /**
     * Created once on the first view-model bind and reused later, so rebinding only swaps the
     * model it forwards to. The same holds for the two listener fields below.
     */
    private pl.rendator.rendator.binding.PerformanceBinding.RetryClickListener retryListener;

    private pl.rendator.rendator.binding.PerformanceBinding.ShareClickListener shareListener;

    private pl.rendator.rendator.binding.PerformanceBinding.DetailClickListener detailListener;

    public PerformanceBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings walks the inflated tree and fills a 47-entry array by slot. The private
        // constructor then casts each entry by position, so slot numbers here and in the static
        // block must stay in step.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 47, includes, viewIds));
    }

    private PerformanceBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 21 is the count of local field ids (0 to 20) that updateRegistration and onFieldChange
        // use. A registration with a higher id would fall outside that range.
        super(bindingComponent, root, 21
                , (ImageButton) bindings[44]
                , (AdView) bindings[43]
                , (TextView) bindings[42]
                , (ImageView) bindings[7]
                , (ImageView) bindings[3]
                , (ImageView) bindings[11]
                , (TableLayout) bindings[35]
                , (Button) bindings[31]
                , (ImageButton) bindings[45]
                , (pl.rendator.rendator.binding.PopupOperatorBinding) bindings[34]
                , (TextView) bindings[41]
                , (LinearLayout) bindings[2]
                , (ImageButton) bindings[46]
                , (TextView) bindings[39]
                , (TextView) bindings[38]
                , (TextView) bindings[37]
                , (TextView) bindings[40]
                , (TextView) bindings[36]
        );
        // Starts fully dirty. invalidateAll at the end of the constructor then replaces this with
        // the single full-refresh bit.
        dirtyFlags = 0xffffffffffffffffL;
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the tag that mapBindings used to find this view, so the view's tag is free again
        // once it is bound.
        this.rootLayout.setTag(null);
        this.signalContainer = (RelativeLayout) bindings[1];
        this.signalContainer.setTag(null);
        this.signalIcon = (ImageView) bindings[10];
        this.signalIcon.setTag(null);
        this.titleText2 = (TextView) bindings[12];
        this.titleText2.setTag(null);
        this.subtitleText2 = (TextView) bindings[13];
        this.subtitleText2.setTag(null);
        this.statusIcon = (ImageView) bindings[14];
        this.statusIcon.setTag(null);
        this.infoLayout = (LinearLayout) bindings[15];
        this.infoLayout.setTag(null);
        this.noConnectionPart = (pl.rendator.rendator.binding.PartNoConnectionBinding) bindings[33];
        // Registers the included binding as a child of this one. This is required before
        // hasPendingBindings, invalidateAll and executeBindingsOn treat it as part of this
        // binding.
        this.setContainedBinding(this.noConnectionPart);
        this.downloadText = (TextView) bindings[16];
        this.downloadText.setTag(null);
        this.downloadSpeed = (TextView) bindings[17];
        this.downloadSpeed.setTag(null);
        this.uploadText = (TextView) bindings[18];
        this.uploadText.setTag(null);
        this.latencyLayout = (LinearLayout) bindings[19];
        this.latencyLayout.setTag(null);
        this.networkPart = (pl.rendator.rendator.binding.PartNetworkBinding) bindings[32];
        this.setContainedBinding(this.networkPart);
        this.graphIcon = (ImageView) bindings[20];
        this.graphIcon.setTag(null);
        this.graphLabel = (TextView) bindings[21];
        this.graphLabel.setTag(null);
        this.graphView = (GraphView) bindings[22];
        this.graphView.setTag(null);
        this.graphContainer = (LinearLayout) bindings[23];
        this.graphContainer.setTag(null);
        this.latencyProgress = (ProgressBar) bindings[24];
        this.latencyProgress.setTag(null);
        this.jitterProgress = (ProgressBar) bindings[25];
        this.jitterProgress.setTag(null);
        this.downloadProgress = (ProgressBar) bindings[26];
        this.downloadProgress.setTag(null);
        this.uploadSpeedProgress = (ProgressBar) bindings[27];
        this.uploadSpeedProgress.setTag(null);
        this.rankProgress = (ProgressBar) bindings[28];
        this.rankProgress.setTag(null);
        this.speedProgress = (ProgressBar) bindings[29];
        this.speedProgress.setTag(null);
        this.lossProgress = (ProgressBar) bindings[30];
        this.lossProgress.setTag(null);
        this.pingText = (TextView) bindings[4];
        this.pingText.setTag(null);
        this.jitterText = (TextView) bindings[5];
        this.jitterText.setTag(null);
        this.signalStrengthIcon = (ImageView) bindings[6];
        this.signalStrengthIcon.setTag(null);
        this.lossText = (TextView) bindings[8];
        this.lossText.setTag(null);
        this.rankText = (TextView) bindings[9];
        this.rankText.setTag(null);
        // These views belong to the base class and were filled by the super constructor call
        // above.
        this.logoImage.setTag(null);
        this.firstIcon.setTag(null);
        this.secondIcon.setTag(null);
        this.actionButton.setTag(null);
        this.setContainedBinding(this.headerView);
        this.contentLayout.setTag(null);
        // Associates this binding with the root view, so the binding can later be looked up from
        // that view.
        setRootTag(root);
        // Must run last, because it calls invalidateAll on the child bindings assigned above.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        // Only the own mask is read under the lock. The child bindings keep their own state and
        // are asked outside it.
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (networkPart.hasPendingBindings()) {
            return true;
        }
        if (noConnectionPart.hasPendingBindings()) {
            return true;
        }
        if (headerView.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning rather than OR-ing drops any pending bits. This is harmless because
            // 0x800000 appears in every mask that executeBindings tests against source bits, so a
            // full refresh covers them.
            dirtyFlags = 0x800000L;
        }
        networkPart.invalidateAll();
        noConnectionPart.invalidateAll();
        headerView.invalidateAll();
        // Schedules executeBindings. Values are not pushed to views here.
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onConnectedChanged((LiveData<Boolean>) object, fieldId);
            case 1:
                return onDownloadProgressChanged((LiveData<Integer>) object, fieldId);
            case 2:
                return onJitterChanged((LiveData<Integer>) object, fieldId);
            case 3:
                return onUploadProgressChanged((LiveData<Integer>) object, fieldId);
            case 4:
                return onDownloadChanged((LiveData<GradedValue>) object, fieldId);
            case 5:
                return onBandwidthChanged((LiveData<GraphData>) object, fieldId);
            case 6:
                return onLossChanged((LiveData<Integer>) object, fieldId);
            case 7:
                return onRunningChanged((LiveData<Boolean>) object, fieldId);
            case 8:
                return onTrendingChanged((LiveData<Boolean>) object, fieldId);
            case 9:
                return onTransferTypeChanged((LiveData<NetworkTest.TestKind>) object, fieldId);
            case 10:
                return onSpeedChanged((LiveData<Integer>) object, fieldId);
            case 11:
                return onNetworkVisibleChanged((LiveData<Boolean>) object, fieldId);
            case 12:
                return onPingChanged((LiveData<Integer>) object, fieldId);
            case 13:
                return onStateChanged((SignalItem) object, fieldId);
            case 14:
                return onLatencyChanged((LiveData<GradedValue>) object, fieldId);
            case 15:
                return onUploadChanged((LiveData<GradedValue>) object, fieldId);
            case 16:
                return onSettingsChanged((PopupOperatorBinding) object, fieldId);
            case 17:
                return onPopupVisibleChanged((LiveData<Boolean>) object, fieldId);
            case 18:
                return onAdVisibleChanged((LiveData<Boolean>) object, fieldId);
            case 19:
                return onRankChanged((LiveData<Integer>) object, fieldId);
            case 20:
                return onVideoChanged((LiveData<Boolean>) object, fieldId);
        }
        // An id that is not registered reports no change, so no rebind is requested.
        return false;
    }

    /**
     * Called for the SignalItem registered in setMainState. Bit 0x2000 leads executeBindings to
     * pass the item to networkPart again.
     */
    private boolean onStateChanged(SignalItem SignalItem, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Id 2 carries scores.videoHd. Its bit 0x4 is tested only by the videoHd read and the
     * downloadProgress update.
     */
    private boolean onJitterChanged(LiveData<Integer> item, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    /**
     * Id 1 carries scores.videoHdCall, which feeds uploadSpeedProgress.
     */
    private boolean onDownloadProgressChanged(LiveData<Integer> item, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Id 3 carries scores.otherGame, which feeds lossProgress.
     */
    private boolean onUploadProgressChanged(LiveData<Integer> item, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    /**
     * Id 14 carries latencyLabel. Bit 0x4000 refreshes downloadText, pingText, jitterText and
     * signalStrengthIcon.
     */
    private boolean onLatencyChanged(LiveData<GradedValue> item, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Id 19 carries scores.voip, which feeds rankProgress.
     */
    private boolean onRankChanged(LiveData<Integer> item, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x80000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Id 7 carries repository.hasRunningTest. Bit 0x80 is part of mask 0xb000a0, which recomputes
     * latencyLayout visibility.
     */
    private boolean onRunningChanged(LiveData<Boolean> item, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    /**
     * Id 11 carries downloadRunning, which starts or stops the rotation on logoImage.
     */
    private boolean onNetworkVisibleChanged(LiveData<Boolean> item, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x10000 is not part of any mask tested in executeBindings.
     */
    private boolean onSettingsChanged(PopupOperatorBinding SettingsPopup, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x10000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Id 5 carries metrics.graphData. Bit 0x20 redraws graphView and is also part of the
     * latencyLayout visibility mask.
     */
    private boolean onBandwidthChanged(LiveData<GraphData> item, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    /**
     * Id 15 carries uploadLabel. Bit 0x8000 refreshes titleText2, subtitleText2, statusIcon and
     * uploadText.
     */
    private boolean onUploadChanged(LiveData<GradedValue> item, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x8000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Id 9 carries selectedMetricData. Bit 0x200 refreshes graphIcon, graphLabel and the selected
     * state of the three base-class icons.
     */
    private boolean onTransferTypeChanged(LiveData<NetworkTest.TestKind> item, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }

    /**
     * Id 6 carries scores.videoSd, which feeds jitterProgress.
     */
    private boolean onLossChanged(LiveData<Integer> item, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    /**
     * Id 12 carries scores.realtimeGame, which feeds speedProgress.
     */
    private boolean onPingChanged(LiveData<Integer> item, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Id 20 carries repository.isBestTarget. Bit 0x100000 toggles graphContainer and takes part in
     * the latencyLayout visibility mask.
     */
    private boolean onVideoChanged(LiveData<Boolean> item, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x100000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Id 10 carries scores.www, which feeds latencyProgress.
     */
    private boolean onSpeedChanged(LiveData<Integer> item, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }

    /**
     * Id 8 carries isRunning, which sets whether actionButton is enabled.
     */
    private boolean onTrendingChanged(LiveData<Boolean> item, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    /**
     * Id 4 carries downloadLabel. Bit 0x10 refreshes signalIcon, downloadSpeed, lossText and
     * rankText.
     */
    private boolean onDownloadChanged(LiveData<GradedValue> item, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    /**
     * Id 0 carries latencyRunning, which starts or stops the rotation on firstIcon.
     */
    private boolean onConnectedChanged(LiveData<Boolean> item, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Id 17 carries the IS_CONNECTED LiveData. Bit 0x20000 makes executeBindings hand it to
     * noConnectionPart again.
     */
    private boolean onPopupVisibleChanged(LiveData<Boolean> item, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x20000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Id 18 carries uploadRunning, which starts or stops the rotation on secondIcon.
     */
    private boolean onAdVisibleChanged(LiveData<Boolean> item, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x40000L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        // The included bindings receive the same owner, so the LiveData they observe follows this
        // screen's lifecycle.
        super.setLifecycleOwner(lifecycleOwner);
        networkPart.setLifecycleOwner(lifecycleOwner);
        noConnectionPart.setLifecycleOwner(lifecycleOwner);
        headerView.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // The same ids (53, 29, 47) are passed to notifyPropertyChanged in the matching setters.
        if (53 == variableId) {
            setMainViewModel((BenchmarkViewModel) variable);
        }
        else if (29 == variableId) {
            setMainState((SignalItem) variable);
        }
        else if (47 == variableId) {
            setSignalStore((SignalStore) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setMainState(SignalItem Item) {
        // Registering before assigning makes change notifications from the new item set 0x2000
        // through onStateChanged. Passing null drops the observer on the previous item.
        updateRegistration(13, Item);
        this.mainState = Item;
        synchronized(this) {
            dirtyFlags |= 0x2000L;
        }
        // Notifies observers of this binding that the bindable property with id 29 changed. The
        // next line then schedules the view refresh.
        notifyPropertyChanged(29);
        super.requestRebind();
    }

    @Override
    public void setSignalStore(SignalStore SignalStore) {
        // The store itself is not observed. Its IS_CONNECTED LiveData is registered under id 17
        // inside executeBindings instead.
        this.signalStore = SignalStore;
        synchronized(this) {
            // 0x400000 is tested only by mask 0xc20000, so a new store refreshes just the
            // connection state.
            dirtyFlags |= 0x400000L;
        }
        notifyPropertyChanged(47);
        super.requestRebind();
    }

    @Override
    public void setMainViewModel(BenchmarkViewModel MainViewModel) {
        // The view model is not observed directly. Each of its LiveData fields is registered in
        // executeBindings, and the 0xa00000 prefix of every view-model mask forces all of them to
        // be re-read.
        this.mainViewModel = MainViewModel;
        synchronized(this) {
            dirtyFlags |= 0x200000L;
        }
        notifyPropertyChanged(53);
        super.requestRebind();
    }


    @Override
    protected void executeBindings() {
        // The mask is copied and cleared in one locked step. Bits set by callbacks during this
        // pass land in the field and cause another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        // Snapshots the bound variables once, so a setter running during this pass cannot mix old
        // and new objects.
        BenchmarkViewModel mainViewModel = this.mainViewModel;
        SignalItem item = this.mainState;
        SignalStore signalStore = this.signalStore;

        // These defaults (null, false and 0) are what the views receive when the view model or one
        // of its LiveData values is absent.
        boolean hasRunningTestValue = false;
        Boolean isBestTargetValue = null;

        LiveData<Boolean> isRunning = null;
        boolean isRunningE = false;

        LiveData<Boolean> latencyIsRunning = null;
        boolean latencyIsRunning1 = false;

        PerformanceBinding.RetryClickListener mainViewModelOnLatencyClickedAndroidViewViewOnClickListener = null;
        PerformanceBinding.ShareClickListener mainViewModelOnUploadClickedAndroidViewViewOnClickListener = null;
        PerformanceBinding.DetailClickListener mainViewModelOnDownloadClickedAndroidViewViewOnClickListener = null;

        LiveData<GradedValue> downloadLabel = null;
        GradedValue downloadLabelE = null;
        Rating downloadLabelERating = null;
        String downloadLabelCSpeedLabel = null;
        Double downloadLabelDPing = null;
        Double downloadLabelCSpeed = null;
        String downloadLabelCPingLabel = null;
        String downloadLabelDSpeedMbps = null;

        GraphViewModel metrics = null;
        LiveData<GraphData> graphData = null;
        GraphData graphDataE = null;

        ResultScoresViewModel scores = null;
        LiveData<Integer> videoHdCall = null;
        int videoHdCallE = 0;

        LiveData<Integer> videoHd = null;
        int videoHdE = 0;
        LiveData<Integer> otherGame = null;
        int otherGameE = 0;

        LiveData<Integer> videoSd = null;
        int videoSdE = 0;
        LiveData<Integer> www = null;
        int wwwE = 0;

        LiveData<Integer> realtimeGameLive = null;
        int realtimeGameLiveE = 0;
        LiveData<Integer> voipLive = null;
        int voipLiveE = 0;

        LiveData<NetworkTest.TestKind> selectedMetricData = null;
        NetworkTest.TestKind selectedMetricDataE = null;
        boolean selectedMetricDataeDownloaded = false;
        boolean selectedMetricDataeLatency = false;
        boolean selectedMetricDataeUploaded = false;

        LiveData<Boolean> downloadRunning = null;
        boolean downloadRunningE = false;

        LiveData<GradedValue> latencyLabel = null;
        GradedValue latencyLabelE = null;
        Rating latencyLabelERating = null;
        String latencyLabelCSpeedLabel = null;
        Double latencyLabelDPing = null;
        Double latencyLabelCSpeed = null;

        String latencyLabelCPingLabel = null;
        ResultsViewModel repository1 = null;
        LiveData<Boolean> hasRunningTest = null;
        LiveData<Boolean> repositoryIsBestTarget = null;
        boolean repositoryIsBestTargetE = false;

        String latencyLabelDSpeedMbps = null;
        LiveData<GradedValue> uploadLabel = null;
        GradedValue uploadLabelE = null;
        Rating uploadLabelERating = null;

        String uploadLabelCSpeedLabel = null;

        Double uploadLabelDPing = null;
        Double uploadLabelCSpeed = null;

        String uploadLabelCPingLabel = null;

        String uploadLabelDSpeedMbps = null;

        LiveData<Boolean> uploadRunning = null;
        boolean uploadRunningE = false;

        // 0xbcdfff holds every bit that changes a value derived from the view model. It leaves out
        // the signal-store bit 0x400000, IS_CONNECTED 0x20000, 0x10000 and the SignalItem bit
        // 0x2000, so those changes alone skip all view-model reads.
        if ((dirtyFlags & 0xbcdfffL) != 0) {
            // 0xa00001 combines full refresh, new view model and a change on id 0
            // (latencyRunning).
            if ((dirtyFlags & 0xa00001L) != 0) {

                    if (mainViewModel != null) {
                        // read mainViewModel.latencyRunning
                        latencyIsRunning = mainViewModel.latencyRunning;
                    }
                    // Re-registering on every pass swaps the observer over to the new view model's
                    // LiveData. A null value drops the observer on that id.
                    updateLiveDataRegistration(0, latencyIsRunning);

                    // read mainViewModel.latencyRunning.getValue()
                    latencyIsRunning1 = ViewDataBinding.safeUnbox(latencyIsRunning != null ? latencyIsRunning.getValue() : null);
            }
            // Listeners depend only on the view model instance, so they are rebound only when it
            // is replaced or on a full refresh.
            if ((dirtyFlags & 0xa00000L) != 0) {

                    if (mainViewModel != null) {
                        // read mainViewModel::onLatencyClicked
                        retryListener = (retryListener == null) ? new PerformanceBinding.RetryClickListener() : retryListener;
                        // bind returns null when the model is null. The click listener applied
                        // later is then removed rather than left pointing at an old model.
                        mainViewModelOnLatencyClickedAndroidViewViewOnClickListener = retryListener.bind(mainViewModel);
                        // read mainViewModel::onUploadClicked
                        shareListener = (shareListener == null) ? new PerformanceBinding.ShareClickListener() : shareListener;
                        mainViewModelOnUploadClickedAndroidViewViewOnClickListener = shareListener.bind(mainViewModel);
                        // read mainViewModel::onDownloadClicked
                        detailListener = (detailListener == null) ? new PerformanceBinding.DetailClickListener() : detailListener;
                        mainViewModelOnDownloadClickedAndroidViewViewOnClickListener = detailListener.bind(mainViewModel);
                    }
            }
            // 0xa00010 combines full refresh, new view model and a downloadLabel change on id 4.
            if ((dirtyFlags & 0xa00010L) != 0) {

                    if (mainViewModel != null) {
                        // read mainViewModel.downloadLabel
                        downloadLabel = mainViewModel.downloadLabel;
                    }
                    updateLiveDataRegistration(4, downloadLabel);


                    if (downloadLabel != null) {
                        // read mainViewModel.downloadLabel.getValue()
                        downloadLabelE = downloadLabel.getValue();
                    }


                    // When the GradedValue is null, grade, value and extra stay null. They are
                    // still passed to the formatters below, which decide how null is shown.
                    if (downloadLabelE != null) {
                        // read mainViewModel.downloadLabel.getValue().rating
                        downloadLabelERating = downloadLabelE.grade;
                        // read mainViewModel.downloadLabel.getValue().speed
                        downloadLabelCSpeed = downloadLabelE.value;
                        // read mainViewModel.downloadLabel.getValue().ping
                        downloadLabelDPing = downloadLabelE.extra;
                    }

                    // value feeds both the number and the unit, while extra is formatted
                    // separately. For example, downloadSpeed shows formatSpeed(extra) and lossText
                    // shows formatSpeedNumber(value).
                    if (mainViewModel != null) {
                        // read mainViewModel.speedUnit(mainViewModel.downloadLabel.getValue().speed)
                        downloadLabelCSpeedLabel = mainViewModel.speedUnit(downloadLabelCSpeed);
                        // read mainViewModel.formatSpeedNumber(mainViewModel.downloadLabel.getValue().speed)
                        downloadLabelDSpeedMbps = mainViewModel.formatSpeedNumber(downloadLabelCSpeed);

                        // read mainViewModel.formatSpeed(mainViewModel.downloadLabel.getValue().ping)
                        downloadLabelCPingLabel = mainViewModel.formatSpeed(downloadLabelDPing);
                    }
            }
            // 0xa00020 combines full refresh, new view model and a graphData change on id 5.
            if ((dirtyFlags & 0xa00020L) != 0) {

                    if (mainViewModel != null) {
                        // read mainViewModel.metrics
                        metrics = mainViewModel.metrics;
                    }


                    if (metrics != null) {
                        // read mainViewModel.metrics.graphData
                        graphData = metrics.graphData;
                    }
                    // Registered even when metrics is null, so a graph observer left from an
                    // earlier view model is dropped.
                    updateLiveDataRegistration(5, graphData);


                    if (graphData != null) {
                        // read mainViewModel.metrics.graphData.getValue()
                        graphDataE = graphData.getValue();
                    }
            }
            // 0xa8144e is the union of the seven score bits (0x2, 0x4, 0x8, 0x40, 0x400, 0x1000
            // and 0x80000) with the two view-model prefix bits. Scores are therefore fetched only
            // when at least one score can change.
            if ((dirtyFlags & 0xa8144eL) != 0) {

                    if (mainViewModel != null) {
                        // read mainViewModel.scores
                        scores = mainViewModel.scores;
                    }
                // Each score has its own mask, so a change in one score re-reads and redraws only
                // that score's progress bar.
                if ((dirtyFlags & 0xa00002L) != 0) {

                        if (scores != null) {
                            // read mainViewModel.scores.videoHdCall
                            videoHdCall = scores.videoHdCall;
                        }
                        updateLiveDataRegistration(1, videoHdCall);

                        // read mainViewModel.scores.videoHdCall.getValue()
                        videoHdCallE = ViewDataBinding.safeUnbox(videoHdCall != null ? videoHdCall.getValue() : null);
                }
                if ((dirtyFlags & 0xa00004L) != 0) {

                        if (scores != null) {
                            // read mainViewModel.scores.videoHd
                            videoHd = scores.videoHd;
                        }
                        updateLiveDataRegistration(2, videoHd);

                        // read mainViewModel.scores.videoHd.getValue()
                        videoHdE = ViewDataBinding.safeUnbox(videoHd != null ? videoHd.getValue() : null);
                }
                if ((dirtyFlags & 0xa00008L) != 0) {

                        if (scores != null) {
                            // read mainViewModel.scores.otherGame
                            otherGame = scores.otherGame;
                        }
                        updateLiveDataRegistration(3, otherGame);

                        // read mainViewModel.scores.otherGame.getValue()
                        otherGameE = ViewDataBinding.safeUnbox(otherGame != null ? otherGame.getValue() : null);
                }
                if ((dirtyFlags & 0xa00040L) != 0) {

                        if (scores != null) {
                            // read mainViewModel.scores.videoSd
                            videoSd = scores.videoSd;
                        }
                        updateLiveDataRegistration(6, videoSd);

                        // read mainViewModel.scores.videoSd.getValue()
                        videoSdE = ViewDataBinding.safeUnbox(videoSd != null ? videoSd.getValue() : null);
                }
                if ((dirtyFlags & 0xa00400L) != 0) {

                        if (scores != null) {
                            // read mainViewModel.scores.www
                            www = scores.www;
                        }
                        updateLiveDataRegistration(10, www);

                        // read mainViewModel.scores.www.getValue()
                        wwwE = ViewDataBinding.safeUnbox(www != null ? www.getValue() : null);
                }
                if ((dirtyFlags & 0xa01000L) != 0) {

                        if (scores != null) {
                            // read mainViewModel.scores.realtimeGame
                            realtimeGameLive = scores.realtimeGame;
                        }
                        updateLiveDataRegistration(12, realtimeGameLive);

                        // read mainViewModel.scores.realtimeGame.getValue()
                        realtimeGameLiveE = ViewDataBinding.safeUnbox(realtimeGameLive != null ? realtimeGameLive.getValue() : null);
                }
                if ((dirtyFlags & 0xa80000L) != 0) {

                        if (scores != null) {
                            // read mainViewModel.scores.voip
                            voipLive = scores.voip;
                        }
                        updateLiveDataRegistration(19, voipLive);

                        // read mainViewModel.scores.voip.getValue()
                        voipLiveE = ViewDataBinding.safeUnbox(voipLive != null ? voipLive.getValue() : null);
                }
            }
            // 0xa00100 covers isRunning, whose value becomes actionButton's enabled state.
            if ((dirtyFlags & 0xa00100L) != 0) {

                    if (mainViewModel != null) {
                        // read mainViewModel.isRunning
                        isRunning = mainViewModel.isRunning;
                    }
                    updateLiveDataRegistration(8, isRunning);

                    // read mainViewModel.isRunning.getValue()
                    isRunningE = ViewDataBinding.safeUnbox(isRunning != null ? isRunning.getValue() : null);
            }
            // 0xa00200 covers selectedMetricData.
            if ((dirtyFlags & 0xa00200L) != 0) {

                    if (mainViewModel != null) {
                        // read mainViewModel.selectedMetricData
                        selectedMetricData = mainViewModel.selectedMetricData;
                    }
                    updateLiveDataRegistration(9, selectedMetricData);


                    if (selectedMetricData != null) {
                        // read mainViewModel.selectedMetricData.getValue()
                        selectedMetricDataE = selectedMetricData.getValue();
                    }

                    // read mainViewModel.selectedMetricData.getValue() == TestKind.UPLOAD
                    selectedMetricDataeUploaded = selectedMetricDataE == NetworkTest.TestKind.UPLOAD;
                    // read mainViewModel.selectedMetricData.getValue() == TestKind.DOWNLOAD
                    selectedMetricDataeDownloaded = selectedMetricDataE == NetworkTest.TestKind.DOWNLOAD;
                    // read mainViewModel.selectedMetricData.getValue() == TestKind.LATENCY
                    selectedMetricDataeLatency = selectedMetricDataE == NetworkTest.TestKind.LATENCY;
            }
            if ((dirtyFlags & 0xa00800L) != 0) {

                    if (mainViewModel != null) {
                        // read mainViewModel.downloadRunning
                        downloadRunning = mainViewModel.downloadRunning;
                    }
                    updateLiveDataRegistration(11, downloadRunning);

                    // read mainViewModel.downloadRunning.getValue()
                    downloadRunningE = ViewDataBinding.safeUnbox(downloadRunning != null ? downloadRunning.getValue() : null);
            }
            // 0xa04000 covers latencyLabel.
            if ((dirtyFlags & 0xa04000L) != 0) {

                    if (mainViewModel != null) {
                        // read mainViewModel.latencyLabel
                        latencyLabel = mainViewModel.latencyLabel;
                    }
                    updateLiveDataRegistration(14, latencyLabel);


                    if (latencyLabel != null) {
                        // read mainViewModel.latencyLabel.getValue()
                        latencyLabelE = latencyLabel.getValue();
                    }


                    if (latencyLabelE != null) {
                        // read mainViewModel.latencyLabel.getValue().ping
                        latencyLabelDPing = latencyLabelE.extra;
                        // read mainViewModel.latencyLabel.getValue().speed
                        latencyLabelCSpeed = latencyLabelE.value;
                        // read mainViewModel.latencyLabel.getValue().rating
                        latencyLabelERating = latencyLabelE.grade;
                    }

                    // Unlike the speed labels, latency uses formatLatency on extra, and
                    // latencyUnit and formatMilliseconds on value.
                    if (mainViewModel != null) {
                        // read mainViewModel.formatLatency(mainViewModel.latencyLabel.getValue().ping)
                        latencyLabelCPingLabel = mainViewModel.formatLatency(latencyLabelDPing);
                        // read mainViewModel.latencyUnit(mainViewModel.latencyLabel.getValue().speed)
                        latencyLabelCSpeedLabel = mainViewModel.latencyUnit(latencyLabelCSpeed);
                        // read mainViewModel.formatMilliseconds(mainViewModel.latencyLabel.getValue().speed)
                        latencyLabelDSpeedMbps = mainViewModel.formatMilliseconds(latencyLabelCSpeed);
                    }
            }
            // 0xb000a0 covers everything latencyLayout visibility depends on: hasRunningTest
            // (0x80), graphData (0x20) and isBestTarget (0x100000), plus the full-refresh and
            // view-model bits.
            if ((dirtyFlags & 0xb000a0L) != 0) {

                    if (mainViewModel != null) {
                        // read mainViewModel.repository
                        repository1 = mainViewModel.repository;
                    }


                    if (repository1 != null) {
                        // read mainViewModel.repository.hasRunningTest
                        hasRunningTest = repository1.hasRunningTest;
                    }
                    updateLiveDataRegistration(7, hasRunningTest);

                    // read mainViewModel.repository.hasRunningTest.getValue()
                    hasRunningTestValue = ViewDataBinding.safeUnbox(hasRunningTest != null ? hasRunningTest.getValue() : null);
                if ((dirtyFlags & 0xb000a0L) != 0) {

                        // 0x8000000 and 0x4000000 lie above all source bits and exist only in this
                        // local copy. They record which branch the visibility logic takes later in
                        // this pass.
                        if (hasRunningTestValue) {
                                dirtyFlags |= 0x8000000L;
                        }
                        else {
                                dirtyFlags |= 0x4000000L;
                        }
                }
                // 0xb00000 is reached only on a full refresh, a new view model or an isBestTarget
                // change. A change on hasRunningTest alone skips this read.
                if ((dirtyFlags & 0xb00000L) != 0) {

                        if (repository1 != null) {
                            // read mainViewModel.repository.isBestTarget
                            repositoryIsBestTarget = repository1.isBestTarget;
                        }
                        updateLiveDataRegistration(20, repositoryIsBestTarget);


                        if (repositoryIsBestTarget != null) {
                            // read mainViewModel.repository.isBestTarget.getValue()
                            isBestTargetValue = repositoryIsBestTarget.getValue();
                        }
                        // A null isBestTarget unboxes to false, which shows graphContainer.
                        repositoryIsBestTargetE = ViewDataBinding.safeUnbox(isBestTargetValue);
                }
            }
            if ((dirtyFlags & 0xa08000L) != 0) {

                    if (mainViewModel != null) {
                        // read mainViewModel.uploadLabel
                        uploadLabel = mainViewModel.uploadLabel;
                    }
                    updateLiveDataRegistration(15, uploadLabel);


                    if (uploadLabel != null) {
                        // read mainViewModel.uploadLabel.getValue()
                        uploadLabelE = uploadLabel.getValue();
                    }


                    if (uploadLabelE != null) {
                        // read mainViewModel.uploadLabel.getValue().ping
                        uploadLabelDPing = uploadLabelE.extra;
                        // read mainViewModel.uploadLabel.getValue().speed
                        uploadLabelCSpeed = uploadLabelE.value;
                        // read mainViewModel.uploadLabel.getValue().rating
                        uploadLabelERating = uploadLabelE.grade;
                    }

                    if (mainViewModel != null) {
                        // read mainViewModel.formatSpeed(mainViewModel.uploadLabel.getValue().ping)
                        uploadLabelCPingLabel = mainViewModel.formatSpeed(uploadLabelDPing);
                        // read mainViewModel.speedUnit(mainViewModel.uploadLabel.getValue().speed)
                        uploadLabelCSpeedLabel = mainViewModel.speedUnit(uploadLabelCSpeed);
                        // read mainViewModel.formatSpeedNumber(mainViewModel.uploadLabel.getValue().speed)
                        uploadLabelDSpeedMbps = mainViewModel.formatSpeedNumber(uploadLabelCSpeed);
                    }
            }
            // 0xa40000 covers uploadRunning, which drives the rotation on secondIcon.
            if ((dirtyFlags & 0xa40000L) != 0) {

                    if (mainViewModel != null) {
                        // read mainViewModel.uploadRunning
                        uploadRunning = mainViewModel.uploadRunning;
                    }
                    updateLiveDataRegistration(18, uploadRunning);

                    // read mainViewModel.uploadRunning.getValue()
                    uploadRunningE = ViewDataBinding.safeUnbox(uploadRunning != null ? uploadRunning.getValue() : null);
            }
        }
        LiveData signalStoreIsConnected = null;
        // 0xc20000 combines full refresh, new signal store and an IS_CONNECTED change on id 17.
        if ((dirtyFlags & 0xc20000L) != 0) {
                SignalStore.Signal<Boolean> isConnectedSignal = null;
                if (signalStore != null) {
                    // read signalStore.IS_CONNECTED
                    isConnectedSignal = signalStore.IS_CONNECTED;
                }
                if (isConnectedSignal != null) {
                    // read signalStore.IS_CONNECTED.getValue()
                    signalStoreIsConnected = isConnectedSignal.getValue();
                }
                // Registering under id 17 makes later changes set 0x20000, which brings the pass
                // back into this block.
                updateLiveDataRegistration(17, signalStoreIsConnected);
                if (signalStoreIsConnected != null) {
                    Boolean isConnected = (Boolean) signalStoreIsConnected.getValue();
                }
        }
        boolean runningWithoutBestTarget = false;
        // The isBestTarget value is read again here because, when only hasRunningTest changed, the
        // block at 937 was skipped. If repository1 is null, it falls back to the value that
        // earlier block may have read.
        if ((dirtyFlags & 0x8000000L) != 0) {

                if (repository1 != null) {
                    // read mainViewModel.repository.isBestTarget
                    repositoryIsBestTarget = repository1.isBestTarget;
                }
                updateLiveDataRegistration(20, repositoryIsBestTarget);

                // read !mainViewModel.repository.isBestTarget.getValue()
                runningWithoutBestTarget = !ViewDataBinding.safeUnbox(repositoryIsBestTarget != null ? repositoryIsBestTarget.getValue() : isBestTargetValue);
        }
        // Works out hasRunningTest && !isBestTarget. For example, hasRunningTest true and
        // isBestTarget false gives true and marks 0x2000000. With hasRunningTest false, the result
        // is forced to false and 0x1000000 is marked.
        if ((dirtyFlags & 0xb000a0L) != 0) {

                // read mainViewModel.repository.hasRunningTest.getValue() && !mainViewModel.repository.isBestTarget.getValue()
                if (!hasRunningTestValue) {
                    runningWithoutBestTarget = false;
                }
                if ((dirtyFlags & 0xb000a0L) != 0) {
                    if (runningWithoutBestTarget) {
                            dirtyFlags |= 0x2000000L;
                    }
                    else {
                            dirtyFlags |= 0x1000000L;
                    }
                }
        } else {
                runningWithoutBestTarget = false;
        }
        boolean latencyLayoutVisible = false;
        // The graph is consulted only when the combined flag is false. It is re-read because the
        // block at 732 is skipped when only 0x80 or 0x100000 changed.
        if ((dirtyFlags & 0x1000000L) != 0) {

                if (mainViewModel != null) {
                    // read mainViewModel.metrics
                    metrics = mainViewModel.metrics;
                }


                if (metrics != null) {
                    // read mainViewModel.metrics.graphData
                    graphData = metrics.graphData;
                }
                updateLiveDataRegistration(5, graphData);

                // read mainViewModel.metrics.graphData.getValue()
                graphDataE = graphData != null ? graphData.getValue() : graphDataE;


                if (graphDataE != null) {
                    // read mainViewModel.metrics.graphData.getValue().hasData
                    latencyLayoutVisible = graphDataE.hasData;
                }
        }
        // Final rule: latencyLayout is shown while a test runs without the best target; otherwise
        // it follows graphData.hasData. For example, hasRunningTest false with hasData true gives
        // visible, and a null GraphData gives hidden.
        if ((dirtyFlags & 0xb000a0L) != 0) {
                if (runningWithoutBestTarget) {
                    latencyLayoutVisible = true;
                }
        } else {
                latencyLayoutVisible = false;
        }

        // Download label: grade sets the icon, formatSpeed(extra) goes to downloadSpeed, and the
        // number and unit of value go to lossText and rankText.
        if ((dirtyFlags & 0xa00010L) != 0) {

            ViewBindings.setMoodIcon(this.signalIcon, downloadLabelERating);
            TextViewBindingAdapter.setText(this.downloadSpeed, downloadLabelCPingLabel);
            TextViewBindingAdapter.setText(this.lossText, downloadLabelDSpeedMbps);
            TextViewBindingAdapter.setText(this.rankText, downloadLabelCSpeedLabel);
        }
        // Upload label: the number and unit of value go to titleText2 and subtitleText2, grade
        // sets statusIcon, and formatSpeed(extra) goes to uploadText.
        if ((dirtyFlags & 0xa08000L) != 0) {

            TextViewBindingAdapter.setText(this.titleText2, uploadLabelDSpeedMbps);
            TextViewBindingAdapter.setText(this.subtitleText2, uploadLabelCSpeedLabel);
            ViewBindings.setMoodIcon(this.statusIcon, uploadLabelERating);
            TextViewBindingAdapter.setText(this.uploadText, uploadLabelCPingLabel);
        }
        if ((dirtyFlags & 0xc20000L) != 0) {

            // Passes the LiveData itself, or null, so the included layout can observe connection
            // state on its own.
            this.noConnectionPart.setConnected(signalStoreIsConnected);
        }
        // Latency label: formatLatency(extra) goes to downloadText, formatMilliseconds(value) to
        // pingText and latencyUnit(value) to jitterText, and grade sets signalStrengthIcon.
        if ((dirtyFlags & 0xa04000L) != 0) {

            TextViewBindingAdapter.setText(this.downloadText, latencyLabelCPingLabel);
            TextViewBindingAdapter.setText(this.pingText, latencyLabelDSpeedMbps);
            TextViewBindingAdapter.setText(this.jitterText, latencyLabelCSpeedLabel);
            ViewBindings.setMoodIcon(this.signalStrengthIcon, latencyLabelERating);
        }
        if ((dirtyFlags & 0xb000a0L) != 0) {

            ViewBindings.setVisible(this.latencyLayout, latencyLayoutVisible);
        }
        if ((dirtyFlags & 0x802000L) != 0) {

            // Runs on a full refresh or any SignalItem change, including a null item.
            this.networkPart.setVideoInfo(item);
        }
        if ((dirtyFlags & 0xa00200L) != 0) {

            ViewBindings.setTypeIcon(this.graphIcon, selectedMetricDataE);
            ViewBindings.setTypeText(this.graphLabel, selectedMetricDataE);
            // At most one of the three flags is true, because the kind compared is a single value.
            ViewBindings.setImageSelected(this.logoImage, selectedMetricDataeDownloaded);
            ViewBindings.setImageSelected(this.firstIcon, selectedMetricDataeLatency);
            ViewBindings.setImageSelected(this.secondIcon, selectedMetricDataeUploaded);
        }
        if ((dirtyFlags & 0xa00020L) != 0) {

            ViewBindings.bindGraph(this.graphView, graphDataE);
        }
        if ((dirtyFlags & 0xb00000L) != 0) {

            // Hidden only when isBestTarget is true.
            ViewBindings.setVisible(this.graphContainer, !repositoryIsBestTargetE);
        }
        if ((dirtyFlags & 0xa00400L) != 0) {

            this.latencyProgress.setProgress(wwwE);
        }
        if ((dirtyFlags & 0xa00040L) != 0) {

            this.jitterProgress.setProgress(videoSdE);
        }
        if ((dirtyFlags & 0xa00004L) != 0) {

            this.downloadProgress.setProgress(videoHdE);
        }
        if ((dirtyFlags & 0xa00002L) != 0) {

            this.uploadSpeedProgress.setProgress(videoHdCallE);
        }
        if ((dirtyFlags & 0xa80000L) != 0) {

            this.rankProgress.setProgress(voipLiveE);
        }
        if ((dirtyFlags & 0xa01000L) != 0) {

            this.speedProgress.setProgress(realtimeGameLiveE);
        }
        if ((dirtyFlags & 0xa00008L) != 0) {

            this.lossProgress.setProgress(otherGameE);
        }
        if ((dirtyFlags & 0xa00000L) != 0) {

            // These values are null when the view model is null, which removes the click listeners
            // from the three icons.
            this.logoImage.setOnClickListener(mainViewModelOnDownloadClickedAndroidViewViewOnClickListener);
            this.firstIcon.setOnClickListener(mainViewModelOnLatencyClickedAndroidViewViewOnClickListener);
            this.secondIcon.setOnClickListener(mainViewModelOnUploadClickedAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0xa00800L) != 0) {

            // A fresh rotation animation is loaded on every refresh of this bit. The running flag
            // decides whether runAnimation starts or stops it.
            ViewBindings.runAnimation(this.logoImage, AnimationUtils.loadAnimation(getRoot().getContext(), R.anim.rotate_indefinitely), downloadRunningE);
        }
        if ((dirtyFlags & 0xa00001L) != 0) {

            ViewBindings.runAnimation(this.firstIcon, AnimationUtils.loadAnimation(getRoot().getContext(), R.anim.rotate_indefinitely), latencyIsRunning1);
        }
        if ((dirtyFlags & 0xa40000L) != 0) {

            ViewBindings.runAnimation(this.secondIcon, AnimationUtils.loadAnimation(getRoot().getContext(), R.anim.rotate_indefinitely), uploadRunningE);
        }
        if ((dirtyFlags & 0xa00100L) != 0) {

            this.actionButton.setEnabled(isRunningE);
        }
        // The children execute after this binding has pushed values into them (setConnected and
        // setVideoInfo), so those values show in the same pass.
        executeBindingsOn(networkPart);
        executeBindingsOn(noConnectionPart);
        executeBindingsOn(headerView);
    }

    // Listener Stub Implementations
    public static class RetryClickListener implements View.OnClickListener {
        private BenchmarkViewModel value;

        /**
         * Returns null for a null model, so the view gets no listener instead of one that would
         * forward to nothing.
         */
        public PerformanceBinding.RetryClickListener bind(BenchmarkViewModel value) {
            this.value = value;
            return this.value == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            // Relies on bind having returned this listener only for a non-null model.
            this.value.onLatencyClicked(arg0);
        }
    }
    /**
     * Forwards clicks to onUploadClicked on the last bound view model. It is attached to
     * secondIcon.
     */
    public static class ShareClickListener implements View.OnClickListener {
        private BenchmarkViewModel value;

        public PerformanceBinding.ShareClickListener bind(BenchmarkViewModel value) {
            this.value = value;
            return this.value == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            this.value.onUploadClicked(arg0);
        }
    }
    /**
     * Forwards clicks to onDownloadClicked on the last bound view model. It is attached to
     * logoImage.
     */
    public static class DetailClickListener implements View.OnClickListener {
        private BenchmarkViewModel value;

        public PerformanceBinding.DetailClickListener bind(BenchmarkViewModel value) {
            this.value = value;
            return this.value == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            this.value.onDownloadClicked(arg0);
        }
    }
}
