/*
 * Contract for loading a ranking for a map area. fetch takes the visible bounds, a date id, a test
 * type and three network-generation flags. It reports, through a listener, a list of entries plus
 * one summary entry, and returns whether a load was started. isRunning tells whether a load is in
 * progress.
 */
package app.ranking;

import android.app.Activity;

import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

public interface RankingFetcher {

    public static interface RankingListener {

        /**
         * In RankingFetcherImpl, either argument is null when downloading or parsing fails, and
         * the list can be empty.
         */
        public void onRankingLoaded(final List<RankingEntry> list, final RankingEntry summary);

    }

    /**
     * One ranking row: a scope, a code, a display name and three values; RankingFetcherImpl fills
     * the values from positions 1 to 3 of each row's data.
     */
    public static class RankingEntry {
        public RankingScope scope;
        public String code;
        public String name;
        public Double firstValue;
        public Double secondValue;
        public Double thirdValue;

        public RankingEntry(final RankingScope scope, final String code, final String name,
                final Double firstValue, final Double secondValue, final Double thirdValue) {
            this.scope = scope;
            this.code = code;
            this.name = name;
            this.firstValue = firstValue;
            this.secondValue = secondValue;
            this.thirdValue = thirdValue;
        }
    }

    public static enum RankingScope {
        /**
         * RankingFetcherImpl marks the first output row and the summary as ALL and every other row
         * as NORMAL.
         */
        BEST, NORMAL, ALL, USER
    }

    public boolean fetch(final Activity activity, final LatLngBounds bounds, final int dateId, final RankingTestType testType,
            final boolean who2g, final boolean who3g, final boolean who4g, final RankingListener rankingListener);

    public boolean isRunning();
}
