/*
 * Feeds a list of RankingEntry records to a binding adapter. Each position becomes a RankingItem
 * with a one-based rank label and formatted values, and the entry's scope picks one of three cell
 * layouts. The whole list is replaced by setItems or clear, and each of these signals a full data
 * change.
 */
package pl.rendator.rendator.adapter;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.List;

import app.ranking.RankingFetcher.RankingEntry;
import app.ranking.RankingFetcher.RankingScope;
import pl.rendator.rendator.R;
import pl.rendator.rendator.viewmodel.RankingItem;

public class RankingAdapter extends BindingAdapter<RankingItem> {

    /**
     * Prints at most two fractional digits and drops trailing zeros, so 3.14159 gives "3.14" and
     * 2.0 gives "2". The separators follow the default locale.
     */
    public static final NumberFormat NUMBER_FORMAT = new DecimalFormat("#0.##");

    private List<RankingEntry> items;

    /**
     * Null and negative inputs both give null, and zero gives "0".
     */
    public static String formatValue(Double rawValue) {
        if (rawValue == null) {
            return null;
        }
        if (rawValue < 0) {
            return null;
        }
        return NUMBER_FORMAT.format((double) rawValue);
    }

    public RankingAdapter() {
        this(null);
    }

    public RankingAdapter(List<RankingEntry> rankingEntries) {
        if (rankingEntries == null) {
            // A null list is replaced by an immutable empty list, so getItemCount can call size
            // without a check.
            items = Collections.emptyList();
        } else {
            items = rankingEntries;
        }
    }

    public void clear() {
        // Swaps in an immutable empty list instead of clearing, so a list the caller handed in is
        // left untouched.
        items = Collections.emptyList();
        notifyDataSetChanged();
    }

    @Override
    protected RankingItem getItem(int position) {
        RankingEntry entry = items.get(position);
        // Position 0 is labelled "1." and position 4 is labelled "5."; the flag argument is always
        // false here.
        return new RankingItem(Integer.toString(position + 1) + ".", false,
            entry.name, formatValue(entry.firstValue), formatValue(entry.secondValue),
            formatValue(entry.thirdValue));
    }

    /**
     * Stores the list as given, so it must not be null, because getItemCount calls size on it.
     */
    public void setItems(List<RankingEntry> rankingEntries) {
        items = rankingEntries;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getLayoutId(int position) {
        RankingEntry entry = items.get(position);
        // A null entry falls back to the plain cell layout.
        RankingScope scope = (entry == null ? RankingScope.NORMAL : entry.scope);
        switch (scope) {
            case BEST:
                return R.layout.cell_ranking_best;
            case USER:
                return R.layout.cell_ranking_user;
            case NORMAL:
            default:
                return R.layout.cell_ranking;
        }
    }
}
