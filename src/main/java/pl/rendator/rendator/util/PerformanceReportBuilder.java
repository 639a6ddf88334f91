/*
 * Builds a plain-text report from a BenchmarkViewModel, with one line per entry formatted through
 * the performance_pattern_test string from a test name and a value. The three measured values come
 * first. After a blank line come seven use-case scores, each drawn as a rating bar. A section is
 * left out when its source is null.
 */
package pl.rendator.rendator.util;

import android.content.Context;

import app.rating.TestSummary;

import pl.rendator.rendator.R;
import pl.rendator.rendator.viewmodel.BenchmarkViewModel;
import pl.rendator.rendator.viewmodel.ResultScoresViewModel;

public class PerformanceReportBuilder {

  public static String buildReport(
      Context context,
      BenchmarkViewModel viewModel
  ) {
    final StringBuilder sb = new StringBuilder();

    final TestSummary results = viewModel.results.getValue();
    // Without a summary value the measured lines are skipped, but the score section below is still
    // written.
    if (results != null) {
      appendResult(context, sb, R.string.performance_latency_test, viewModel
          .formatLatency(results.downloadSpeed));
      appendResult(context, sb, R.string.performance_download_test, viewModel
          .formatSpeedValue(results.latency));
      appendResult(context, sb, R.string.performance_upload_test,    viewModel
          .formatSpeedValue(results.uploadSpeed));
    }

    final ResultScoresViewModel scores = viewModel.scores;
    if (scores != null) {
      // The empty line separates the score block from the measured values.
      appendLine(sb, "");
      appendResult(context, sb, R.string.performance_result_www, toRatingBar(scores.www.getValue()));
      appendResult(context, sb, R.string.performance_result_video_sd, toRatingBar(scores.videoSd.getValue
          ()));
      appendResult(context, sb, R.string.performance_result_video_hd, toRatingBar(scores.videoHd
          .getValue()));
      appendResult(context, sb, R.string.performance_result_video_hd_call, toRatingBar(scores
          .videoHdCall.getValue()));
      appendResult(context, sb, R.string.performance_result_voip, toRatingBar(scores.voip.getValue()));
      appendResult(context, sb, R.string.performance_result_realtime_game, toRatingBar(scores
          .realtimeGame.getValue()));
      appendResult(context, sb, R.string.performance_result_other_game, toRatingBar(scores
          .otherGame.getValue()));
    }

    final String result = sb.toString();

    return result;
  }

  private static void appendLine(StringBuilder dest, String line) {
    dest.append(line);
    dest.append(System.lineSeparator());
  }

  private static void appendResult(Context context, StringBuilder dest, int testName, Object
      testResult) {
    // testResult is passed to the pattern as a format argument, so it can be a formatted string or
    // the multi-line bar from toRatingBar.
    appendLine(dest, context.getString(R.string.performance_pattern_test,
        context
            .getString(testName), testResult));
  }

  /**
   * A null value gives an empty bar. Each filled square stands for 5 points, so 10
   * squares cover 50. For example, 37 gives 7 filled squares and 3 empty ones. Values of 50 or
   * more fill all 10, and negative values fill none.
   */
  private static String toRatingBar(Integer value) {
    final StringBuilder sb = new StringBuilder();
    final int diff = value == null ? 0 : value / 5;
    // The bar begins with a line separator, so in the report it sits on its own line under the
    // test name; a score of 29 from ResultScoresViewModel gives 5 filled squares.
    appendLine(sb, "");

    for (int i = 0; i < 10; i++) {
      if (i < diff) sb.append('■');
      else sb.append('□');
    }

    return sb.toString();
  }
}
