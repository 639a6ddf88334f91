package app.rating;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScoreCalculatorTest {
    private final ScoreCalculator calculator = new ScoreCalculator();

    @Test
    public void lowestComponentSetsTheScore() {
        TestSummary summary = new TestSummary.Builder()
                .setDownloadSpeed(400_000_000.0).setLatency(250_000).setUploadSpeed(125_000).build();
        // download 200M*100/400M = 50, latency 100*250000/125000 = 200, upload 100
        assertEquals(50, calculator.scoreTierOne(summary));
    }

    @Test
    public void videoCallLeavesUploadOut() {
        TestSummary summary = new TestSummary.Builder()
                .setDownloadSpeed(100_000_000.0).setLatency(750_000).setUploadSpeed(0).build();
        assertEquals(100, calculator.scoreVideoCall(summary));
        assertEquals(0, calculator.scoreTierOne(summary));
    }

    @Test
    public void missingMeasurementsScoreZero() {
        assertEquals(0, calculator.scoreStreaming(TestSummary.EMPTY));
        assertEquals(0, calculator.scoreVoip(new TestSummary.Builder().setLatency(8000).build()));
    }
}
