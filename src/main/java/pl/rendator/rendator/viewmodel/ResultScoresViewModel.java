/*
 * Derives seven use-case scores from a stream of TestSummary values. A null summary is first
 * replaced by TestSummary.EMPTY, so the calculator always receives an object. Each score is then
 * its own map over that stream, passing one calculator result through clampScore.
 */
package pl.rendator.rendator.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.Transformations;

import app.rating.ScoreCalculator;
import app.rating.TestSummary;

// Maps test results to the per-use-case scores shown in the performance report
public class ResultScoresViewModel extends ViewModel {

    public final LiveData<Integer> www;
    public final LiveData<Integer> videoHd;
    public final LiveData<Integer> videoSd;
    public final LiveData<Integer> videoHdCall;
    public final LiveData<Integer> voip;
    public final LiveData<Integer> realtimeGame;
    public final LiveData<Integer> otherGame;

    public ResultScoresViewModel(
        final ScoreCalculator calculator,
        LiveData<TestSummary> results
    ) {
        // All seven maps share this stream, so the null substitution happens in one place.
        final LiveData<TestSummary> any = Transformations.map(results, (current) -> {
            return current == null ? TestSummary.EMPTY : current;
        });

        // Each field is mapped on its own, so each one makes its own calculator call when its
        // value is computed.
        www = Transformations.map(any, (current) -> {
            return computeWww(calculator, current);
        });

        videoHd = Transformations.map(any, (current) -> {
            return computeVideoHd(calculator, current);
        });

        videoSd = Transformations.map(any, (current) -> {
            return computeVideoSd(calculator, current);
        });

        videoHdCall = Transformations.map(any, (current) -> {
            return computeVideoHdCall(calculator, current);
        });

        voip = Transformations.map(any, (current) -> {
            return computeVoip(calculator, current);
        });

        realtimeGame = Transformations.map(any, (current) -> {
            return computeRealtimeGame(calculator, current);
        });

        otherGame = Transformations.map(any, (current) -> {
            return computeOtherGame(calculator, current);
        });
    }

    /**
     * Raw results below 51 become 1; from 51 up the score is the raw value minus 51, so 80 gives
     * 29 and 51 gives 0. In the performance report, 29 becomes five filled squares.
     */
    private int clampScore(int result) {
        if (result < 51) {
            return 1;
        }

        return result - 51;
    }

    /**
     * Each compute method pairs one field with one ScoreCalculator method, so changing a pairing
     * changes which report line shows which score.
     */
    private Integer computeWww(ScoreCalculator calculator, TestSummary result) {
        return clampScore(calculator.scoreStreaming(result));
    }

    private Integer computeVideoHd(ScoreCalculator calculator, TestSummary result) {
        return clampScore(calculator.scoreVideoCall(result));
    }

    private Integer computeVideoSd(ScoreCalculator calculator, TestSummary result) {
        return clampScore(calculator.scoreGaming(result));
    }

    private Integer computeVideoHdCall(ScoreCalculator calculator, TestSummary result) {
        return clampScore(calculator.scoreTierTwo(result));
    }

    private Integer computeVoip(ScoreCalculator calculator, TestSummary result) {
        return clampScore(calculator.scoreVoip(result));
    }

    private Integer computeRealtimeGame(ScoreCalculator calculator, TestSummary result) {
        return clampScore(calculator.scoreTierThree(result));
    }

    private Integer computeOtherGame(ScoreCalculator calculator, TestSummary result) {
        return clampScore(calculator.scoreTierOne(result));
    }
}
