package pl.rendator.rendator.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ranking.RankingFetcher.RankingEntry;
import app.ranking.RankingFetcher.RankingScope;
import pl.rendator.rendator.R;

@RunWith(RobolectricTestRunner.class)
public class RankingAdapterTest {

    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    public void rowsShowRankNameAndValuesInTheLayoutOfTheirScope() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RankingAdapter adapter = new RankingAdapter(Arrays.asList(
                new RankingEntry(RankingScope.BEST, "1", "Alpha", 12.5, 3.14159, 7.0),
                new RankingEntry(RankingScope.NORMAL, "2", "Beta", -1.0, null, 0.5),
                new RankingEntry(RankingScope.USER, "", "You", 1.0, 2.0, 3.0)));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);

        assertEquals(3, list.getChildCount());
        assertEquals(R.layout.cell_ranking_best, adapter.getItemViewType(0));
        assertEquals(R.layout.cell_ranking, adapter.getItemViewType(1));
        assertEquals(R.layout.cell_ranking_user, adapter.getItemViewType(2));
        String unknown = activity.getString(R.string.converter_test_unknown);
        List<String> second = texts(list.getChildAt(1), new ArrayList<>());
        assertEquals(Arrays.asList("2.", "Beta", unknown, unknown, "0.5"), second);
        List<String> first = texts(list.getChildAt(0), new ArrayList<>());
        assertEquals(true, first.containsAll(Arrays.asList("1.", "Alpha", "12.5", "3.14", "7")));
    }
}
