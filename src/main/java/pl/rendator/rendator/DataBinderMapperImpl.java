/*
 * Resolves data-binding classes for this module's layouts. A layout resource id is first mapped to
 * a local index from 1 to 14. The view's tag, which must read layout/<name>_0, then confirms the
 * layout before the matching binding class is constructed. getLayoutId does the reverse lookup
 * from tag to layout id, and convertBrIdToString maps binding variable ids to their names. Layouts
 * not listed here return null, leaving them to other mappers such as the one returned by
 * collectDependencies.
 */
package pl.rendator.rendator;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.rendator.rendator.binding.AdvancedBinding;
import pl.rendator.rendator.binding.FeedbackBinding;
import pl.rendator.rendator.binding.InputBindingImpl;
import pl.rendator.rendator.binding.OptionsBindingImpl;
import pl.rendator.rendator.binding.PartNetworkBindingImpl;
import pl.rendator.rendator.binding.PartNoConnectionBinding;
import pl.rendator.rendator.binding.PerformanceBinding;
import pl.rendator.rendator.binding.PopupOperatorBinding;
import pl.rendator.rendator.binding.RankingCellBinding;
import pl.rendator.rendator.binding.RankingCellContainerBinding;
import pl.rendator.rendator.binding.RankingCellImageBinding;
import pl.rendator.rendator.binding.RankingListBindingImpl;
import pl.rendator.rendator.binding.ResultItemBinding;
import pl.rendator.rendator.binding.VideoStreamingBinding;

public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Keys are layout resource ids and values are the case labels used in getDataBinder. Zero is
     * never used as a value, because SparseIntArray.get returns 0 for a missing key and
     * getDataBinder treats that as "not ours".
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(14);
    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cell_ranking, 1);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cell_ranking_best, 2);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cell_ranking_user, 3);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.column, 4);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_about, 5);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_advanced, 6);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_performance, 7);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_signal, 8);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_test, 9);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_video_streaming, 10);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.part_network, 11);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.part_no_connection, 12);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.popup_operator, 13);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.popup_operator_old, 14);
    }
    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        // Adds the library's base-adapters mapper as the single dependency, so binders registered
        // there can be found as well.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // Example: R.layout.column gives 4, while any id not in the table gives 0 and falls
        // through to the null return.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            // The tag records which layout the view was inflated from. A null tag on a known
            // layout is treated as an error rather than a miss.
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Each case accepts only the _0 tag of its own layout. For example, a
            // fragment_advanced view tagged layout/fragment_advanced_0 yields OptionsBindingImpl,
            // and any other tag throws IllegalArgumentException naming the layout and the tag
            // received.
            switch(localizedLayoutId) {
                case  1: {
                    if("layout/cell_ranking_0".equals(tag)) {
                        return new RankingCellBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for cell_ranking is invalid. Received: " + tag);
                }
                case  2: {
                    if("layout/cell_ranking_best_0".equals(tag)) {
                        return new RankingCellImageBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for cell_ranking_best is invalid. Received: " + tag);
                }
                case  3: {
                    if("layout/cell_ranking_user_0".equals(tag)) {
                        return new RankingCellContainerBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for cell_ranking_user is invalid. Received: " + tag);
                }
                case  4: {
                    if("layout/column_0".equals(tag)) {
                        return new ResultItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for column is invalid. Received: " + tag);
                }
                case  5: {
                    // fragment_about is bound by FeedbackBinding; binding class names here do not
                    // follow layout names, so this switch is where a layout is traced to its
                    // class.
                    if("layout/fragment_about_0".equals(tag)) {
                        return new FeedbackBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_about is invalid. Received: " + tag);
                }
                case  6: {
                    if("layout/fragment_advanced_0".equals(tag)) {
                        return new OptionsBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_advanced is invalid. Received: " + tag);
                }
                case  7: {
                    if("layout/fragment_performance_0".equals(tag)) {
                        return new PerformanceBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_performance is invalid. Received: " + tag);
                }
                case  8: {
                    // fragment_signal maps to InputBindingImpl.
                    if("layout/fragment_signal_0".equals(tag)) {
                        return new InputBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_signal is invalid. Received: " + tag);
                }
                case  9: {
                    // fragment_test maps to AdvancedBinding, while fragment_advanced (case 6) maps
                    // to OptionsBindingImpl.
                    if("layout/fragment_test_0".equals(tag)) {
                        return new AdvancedBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_test is invalid. Received: " + tag);
                }
                case  10: {
                    if("layout/fragment_video_streaming_0".equals(tag)) {
                        return new VideoStreamingBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_video_streaming is invalid. Received: " + tag);
                }
                case  11: {
                    if("layout/part_network_0".equals(tag)) {
                        return new PartNetworkBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for part_network is invalid. Received: " + tag);
                }
                case  12: {
                    if("layout/part_no_connection_0".equals(tag)) {
                        return new PartNoConnectionBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for part_no_connection is invalid. Received: " + tag);
                }
                case  13: {
                    if("layout/popup_operator_0".equals(tag)) {
                        return new PopupOperatorBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for popup_operator is invalid. Received: " + tag);
                }
                case  14: {
                    // popup_operator_old is bound by RankingListBindingImpl, not by
                    // PopupOperatorBinding, which serves popup_operator in case 13.
                    if("layout/popup_operator_old_0".equals(tag)) {
                        return new RankingListBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for popup_operator_old is invalid. Received: " + tag);
                }
            }
        }
        // Reached for layouts not in the table.
        return null;
    }
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // Multi-root path: a null or empty array returns null at once.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // No case is listed, so for a known layout this returns null once the first view's tag
            // is non-null; none of these layouts are bound through the view array.
            switch(localizedLayoutId) {
            }
        }
        return null;
    }
    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        // Reverse of the tag check: layout/column_0 gives R.layout.column, and an unknown or null
        // tag gives 0.
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }
    @Override
    public String convertBrIdToString(int localId) {
        // Returns null for an id that is not in InnerBrLookup.
        return InnerBrLookup.sKeys.get(localId);
    }

    /**
     * The lookup tables sit in nested holder classes, so each one is filled only when its own
     * method first touches it. This one names the binding variable ids used in the layouts,
     * including BR._all.
     */
    private static class InnerBrLookup {
        static final SparseArray<String> sKeys = new SparseArray<String>(11);
        static {
            sKeys.put(BR._all, "_all");
            sKeys.put(BR.recordModel, "recordModel");
            sKeys.put(BR.appInfo, "appInfo");
            sKeys.put(BR.viewModel, "viewModel");
            sKeys.put(BR.itemModel, "itemModel");
            sKeys.put(BR.videoInfo, "videoInfo");
            sKeys.put(BR.signalSource, "signalSource");
            sKeys.put(BR.appViewModel, "appViewModel");
            sKeys.put(BR.signalStore, "signalStore");
            sKeys.put(BR.mainViewModel, "mainViewModel");
            sKeys.put(BR.statusModel, "statusModel");
        }
    }

    private static class InnerLayoutIdLookup {
        /**
         * Holds the same fourteen tags that getDataBinder checks. When a layout is added, this
         * map, INTERNAL_LAYOUT_ID_LOOKUP and the switch must all change together.
         */
        static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(14);
        static {
            sKeys.put("layout/cell_ranking_0", R.layout.cell_ranking);
            sKeys.put("layout/cell_ranking_best_0", R.layout.cell_ranking_best);
            sKeys.put("layout/cell_ranking_user_0", R.layout.cell_ranking_user);
            sKeys.put("layout/column_0", R.layout.column);
            sKeys.put("layout/fragment_about_0", R.layout.fragment_about);
            sKeys.put("layout/fragment_advanced_0", R.layout.fragment_advanced);
            sKeys.put("layout/fragment_performance_0", R.layout.fragment_performance);
            sKeys.put("layout/fragment_signal_0", R.layout.fragment_signal);
            sKeys.put("layout/fragment_test_0", R.layout.fragment_test);
            sKeys.put("layout/fragment_video_streaming_0", R.layout.fragment_video_streaming);
            sKeys.put("layout/part_network_0", R.layout.part_network);
            sKeys.put("layout/part_no_connection_0", R.layout.part_no_connection);
            sKeys.put("layout/popup_operator_0", R.layout.popup_operator);
            sKeys.put("layout/popup_operator_old_0", R.layout.popup_operator_old);
        }
    }
}
