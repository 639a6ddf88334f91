package pl.rendator.rendator.binding;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import pl.rendator.rendator.R;

/**
 * Each data-bound layout inflates through the data-binding runtime into the binding class the
 * app's mapper names for it, its tagged views and included layouts bound to the binding's slots.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BindingLayoutsTest {

    @Test
    public void everyBindingLayoutInflatesIntoItsBinding() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                androidx.appcompat.R.style.Theme_AppCompat_Light);
        Object[][] layouts = {
                {R.layout.cell_ranking, RankingCellBinding.class},
                {R.layout.cell_ranking_best, RankingCellImageBinding.class},
                {R.layout.cell_ranking_user, RankingCellContainerBinding.class},
                {R.layout.column, ResultItemBinding.class},
                {R.layout.fragment_about, FeedbackBinding.class},
                {R.layout.fragment_advanced, OptionsBindingImpl.class},
                {R.layout.fragment_performance, PerformanceBinding.class},
                {R.layout.fragment_signal, InputBindingImpl.class},
                {R.layout.fragment_test, AdvancedBinding.class},
                {R.layout.fragment_video_streaming, VideoStreamingBinding.class},
                {R.layout.part_network, PartNetworkBindingImpl.class},
                {R.layout.part_no_connection, PartNoConnectionBinding.class},
                {R.layout.popup_operator, PopupOperatorBinding.class},
                {R.layout.popup_operator_old, RankingListBindingImpl.class},
        };
        for (Object[] layout : layouts) {
            ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context),
                    (Integer) layout[0], null, false);
            assertEquals(layout[1], binding.getClass());
        }
    }
}
