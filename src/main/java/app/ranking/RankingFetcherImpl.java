/*
 * Loads a ranking from a web service on a background AsyncTask. fetch builds a URL from the bounds
 * and filters. If a load for the same URL is still running, the call is skipped; otherwise the
 * running load is cancelled and a new task is started. The task downloads the response text off
 * the main thread. On the main thread it then parses the JSON "output" rows into entries and the
 * "summary" array into one entry, and passes both to the listener. The running flag is shared by
 * the outer class and its task: it is set in onPreExecute and cleared in onPostExecute.
 */
package app.ranking;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLngBounds;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.log.AppLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.rendator.rendator.R;

public class RankingFetcherImpl implements RankingFetcher {
    /**
     * Read by cancelIfDifferent and isRunning, and written by the task's main-thread callbacks.
     */
    private boolean running = false;

    public static final String LOG_TAG = "c";

    /**
     * The last task started, kept so a later fetch can compare its URL and cancel it.
     */
    private RankingLoadTask task;

    private class RankingLoadTask extends AsyncTask<String, String, String> {
        private final Activity activity;
        private final RankingListener listener;
        /**
         * Stays null when connecting fails, which doInBackground checks before reading.
         */
        private InputStream stream = null;
        /**
         * Null until doInBackground starts, so cancelIfDifferent treats a task that has not begun
         * yet as having a different URL.
         */
        private String url = null;

        RankingLoadTask(final Activity activity, final RankingListener rankingListener) {
            this.activity = activity;
            this.listener = rankingListener;
        }

        /**
         * Reads the "value" numbers from elements 1 to 3 of an array of objects; element 0 is not
         * read. For example, [{}, {"value":1.5}, {"value":2}, {"value":3}] adds an entry with 1.5,
         * 2.0 and 3.0. It returns false, adding nothing, when there are fewer than 4 elements or
         * any value is missing or not numeric.
         */
        private boolean parseArrayRow(final List<RankingEntry> rankingList, final RankingScope scope,
                final String code, final String name, final JSONArray data) {
            if (data == null || data.length() < 4) {
                return false;
            }

            try {
                final Double firstValue = data.getJSONObject(1).getDouble("value");
                final Double secondValue = data.getJSONObject(2).getDouble("value");
                final Double thirdValue = data.getJSONObject(3).getDouble("value");

                rankingList.add(new RankingEntry(scope, code, name, firstValue, secondValue, thirdValue));
                return true;
            } catch (final Exception e) {
                return false;
            }
        }

        /**
         * The object form of a row: the same three values under the keys "1", "2" and "3"; it
         * returns false and adds nothing on any failure.
         */
        private boolean parseObjectRow(final List<RankingEntry> rankingList, final RankingScope scope,
                final String code, final String name, final JSONObject data) {
            if (data == null) {
                return false;
            }

            try {
                final Double firstValue = data.getJSONObject("1").getDouble("value");
                final Double secondValue = data.getJSONObject("2").getDouble("value");
                final Double thirdValue = data.getJSONObject("3").getDouble("value");

                rankingList.add(new RankingEntry(scope, code, name, firstValue, secondValue, thirdValue));
                return true;
            } catch (final Exception e) {
                return false;
            }
        }

        /**
         * Builds one entry from the first three numbers of the "summary" array, labelled with the
         * localized all-operators string, with scope ALL and code "0". It returns null when the
         * array is missing, too short or not numeric.
         */
        private RankingEntry parseSummary(final JSONObject json) {
            try {
                final JSONArray summaryJson = json.getJSONArray("summary");
                final Double firstValue = summaryJson.getDouble(0);
                final Double secondValue = summaryJson.getDouble(1);
                final Double thirdValue = summaryJson.getDouble(2);
                return new RankingEntry(RankingScope.ALL, "0", activity.getString(R.string.ranking_all_operators),
                        firstValue, secondValue, thirdValue);
            } catch (final JSONException e) {
                AppLog.errorWithThrowable(LOG_TAG, "Error getting ranking", e);
                return null;
            }
        }

        /**
         * A null input from a failed download and invalid JSON both give null, which leads
         * onPostExecute to report nulls.
         */
        private JSONObject parseJson(final String resultString) {
            if (resultString == null) {
                return null;
            }
            try {
                return new JSONObject(resultString);
            } catch (final JSONException e) {
                AppLog.debugWithThrowable(LOG_TAG, "Error getting ranking", e);
                return null;
            }
        }

        /**
         * The first output row gets scope ALL and the rest get NORMAL. A row whose "data" fits
         * neither the array nor the object form is skipped silently. A missing "output", or a row
         * missing "name" or "code", makes the whole list null.
         */
        private List<RankingEntry> parseRankings(final JSONObject json) {
            try {
                final JSONArray resultsJson = json.getJSONArray("output");

                final List<RankingEntry> rankingList = new ArrayList<>();

                for (int i = 0; i < resultsJson.length(); i++) {
                    final RankingScope scope = i == 0 ? RankingScope.ALL : RankingScope.NORMAL;

                    final JSONObject resultObj = resultsJson.getJSONObject(i);
                    final String name = resultObj.getString("name");
                    final String code = resultObj.getString("code");

                    final JSONArray arrayData = resultObj.optJSONArray("data");
                    // optJSONArray gives null when "data" is an object, so parseArrayRow fails and
                    // the object form is tried next.
                    if (!parseArrayRow(rankingList, scope, code, name, arrayData)) {
                        final JSONObject objectData = resultObj.optJSONObject("data");
                        parseObjectRow(rankingList, scope, code, name, objectData);
                    }
                }
                return rankingList;
            } catch (final Exception e) {
                AppLog.errorWithThrowable(LOG_TAG, "Error getting ranking", e);
                return null;
            }
        }

        @Override
        protected String doInBackground(final String... params) {
            // Stored before it is checked, so getUrl reports the requested URL even when it turns
            // out null or malformed.
            url = params[0];

            // buildUrl gives null for unusable bounds or the OFF test type; nothing is fetched,
            // and the listener later receives nulls.
            if (url == null) {
                return null;
            }

            URL url;
            try {
                url = new URL(params[0]);
            } catch (final MalformedURLException e1) {
                AppLog.errorWithThrowable(LOG_TAG, "Wrong url ", e1);
                return null;
            }

            try {
                final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // Both limits are 10 seconds, one for connecting and one for each read.
                connection.setConnectTimeout(10000); // in milliseconds
                connection.setReadTimeout(10000); // in milliseconds
                // An HTTP error status makes getInputStream throw; that is logged and leaves
                // stream null.
                stream = connection.getInputStream();
            } catch (final Exception ex) {
                AppLog.error(LOG_TAG, ex.toString());
            }

            if (stream == null) {
                return null;
            }

            try {
                final BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"), 8);
                final StringBuilder sb = new StringBuilder();

                String line = null;
                // readLine drops line endings, so each line is rejoined with "\n".
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }

                stream.close();
                return sb.toString();
            } catch (final Exception e) {
                AppLog.errorWithThrowable(LOG_TAG, "Error converting result", e);
                return null;
            }
        }

        public String getUrl() {
            return url;
        }

        @Override
        protected void onPostExecute(final String result) {
            List<RankingEntry> rankingList = null;
            RankingEntry summary = null;

            final JSONObject json = parseJson(result);
            if (json != null) {
                rankingList = parseRankings(json);
                // Parsed independently of the list, so one of them can be null while the other is
                // present.
                summary = parseSummary(json);
            }

            // Cleared before the callback, so a listener that calls fetch again is not treated as
            // a duplicate of this finished load.
            running = false;

            if (listener != null) {
                listener.onRankingLoaded(rankingList, summary);
            }
        }

        @Override
        protected void onPreExecute() {
            // Set on the main thread before the background work begins.
            running = true;
        }
    }

    /**
     * Cancel current task if it is running and different or this is called
     * without previous request
     *
     * @return true if current task was null, cancelled or this is called
     *         without previous request. false if request is the same as last
     *         one (this means there is already task with same params running)
     */
    private boolean cancelIfDifferent(final String url, final RankingLoadTask taskToCancel) {
        // Only a task still marked running is compared. For example, while a load for URL X runs,
        // fetching X returns false and fetching Y cancels it and returns true. Once running is
        // false, every fetch starts a new task.
        if (running && taskToCancel != null) {
            final String currentUrl = taskToCancel.getUrl();
            if (currentUrl == null || !currentUrl.equals(url)) {
                taskToCancel.cancel(true);
            } else {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean fetch(final Activity activity, final LatLngBounds bounds, final int dateTypeId,
            final RankingTestType testType, final boolean withGsm, final boolean with3g, final boolean withLte,
            final RankingListener rankingListener) {
        // The URL can be null; cancelIfDifferent then sees it as different, and the new task
        // reports nulls.
        final String url = buildUrl(bounds, dateTypeId, testType, withGsm, with3g, withLte);

        if (!cancelIfDifferent(url, task)) {
            return false;
        }

        // A fresh task each time, because an AsyncTask instance can be executed only once.
        task = new RankingLoadTask(activity, rankingListener);
        task.execute(url);
        return true;
    }

    /**
     * The path carries, in order: the north-east latitude and longitude, the south-west latitude
     * and longitude, the 2G, 3G and 4G flags as 1 or 0, the test-type command, two fixed zeros and
     * the date id. For example, withGsm true, with3g false and withLte true give ".../1/0/1/...".
     */
    private String buildUrl(final LatLngBounds bounds, final int dateTypeId, final RankingTestType selectedTestType,
            final boolean withGsm, final boolean with3g, final boolean withLte) {
        // OFF has no command, so returning null here keeps a URL from being built with a null
        // segment.
        if (bounds == null || selectedTestType == null || selectedTestType == RankingTestType.OFF
                || bounds.northeast == null || bounds.southwest == null) {
            return null;
        }

        // Locale.US forces '.' as the decimal separator in %f, which uses six decimal places. For
        // example, latitude 52.2297 becomes 52.229700.
        // Setting "rendator.rankingService": the ranking server's address.
        return String.format(Locale.US,
                "%s/app/pl/getrankings/ranking/%f/%f/%f/%f/%d/%d/%d/%s/0/0/%d",
                System.getProperty("rendator.rankingService", "https://www.ranking-service.example"),
                bounds.northeast.latitude, bounds.northeast.longitude, bounds.southwest.latitude,
                bounds.southwest.longitude, withGsm ? 1 : 0, with3g ? 1 : 0, withLte ? 1 : 0,
                RankingTestType.commandOf(selectedTestType), dateTypeId);
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
