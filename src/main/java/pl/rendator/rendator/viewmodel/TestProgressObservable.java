/*
 * Holds the live state of one streaming test for data binding. updateFrom is the entry point: it
 * records the test state, then copies the final figures once the state is FINISHED, or the running
 * figures while it is STARTED. Each setter stores a value only when it differs and then notifies a
 * binding id, so repeated updates with equal values cause no refresh. The progress getter clamps
 * the percent to 1–100, and qualityOf turns the interruption count into a Rating.
 */
package pl.rendator.rendator.viewmodel;

import android.widget.TextView;

import androidx.databinding.BaseObservable;

import app.model.Rating;
import app.benchmark.tests.StreamingTest;
import app.benchmark.tests.TestState;
import app.benchmark.tests.VideoQuality;
import app.latency.VideoStreamTest;

public class TestProgressObservable extends BaseObservable {
    private VideoQuality rating;
    private long ping;
    private int packetLoss;
    private long upload;
    private long download;
    private Rating quality;
    private int grade;
    private long jitter;
    private boolean connected;
    private int progressPercent;
    private boolean valid;
    private long elapsedTime;
    private TestState state;

    public TestProgressObservable() {
        // Starting from UNKNOWN makes both isStarted and isFinished false until the first update.
        state = TestState.UNKNOWN;
    }

    /**
     * isStarted and isFinished both read state, and a change notifies two ids.
     */
    private void updateState(TestState value) {
        if (state == value)
            return;
        state = value;
        notifyPropertyChanged(17);
        notifyPropertyChanged(39);
    }

    /**
     * A failed test is VERY_BAD whatever its count. Otherwise 0 interruptions give VERY_GOOD, 1
     * gives GOOD, 2 AVERAGE and 3 BAD, while 4 or more, or a negative count, give VERY_BAD.
     */
    private Rating qualityOf(StreamingTest test) {
        if (!test.isSuccess()) {
            return Rating.VERY_BAD;
        }
        switch (test.getInterruptions()) {
            case 0:
                return Rating.VERY_GOOD;
            case 1:
                return Rating.GOOD;
            case 2:
                return Rating.AVERAGE;
            case 3:
                return Rating.BAD;
            default:
                return Rating.VERY_BAD;
        }
    }

    /**
     * A null view is ignored, and a null rating shows the UNKNOWN label.
     */
    public static void bindRating(TextView view, VideoQuality rating) {
        if (view == null)
            return;
        if (rating == null) {
            rating = VideoQuality.UNKNOWN;
        }
        view.setText(rating.getLabel());
    }

    public void setGrade(int grade) {
        if (this.grade == grade)
            return;
        this.grade = grade;
        notifyPropertyChanged(23);
    }

    public void setJitter(long jitter) {
        if (this.jitter == jitter)
            return;
        this.jitter = jitter;
        notifyPropertyChanged(32);
    }

    public void setConnected(boolean connected) {
        if (this.connected == connected)
            return;
        this.connected = connected;
        notifyPropertyChanged(33);
    }

    public void setProgressPercent(int progressPercent) {
        if (this.progressPercent == progressPercent)
            return;
        this.progressPercent = progressPercent;
        notifyPropertyChanged(35);
    }

    public void setRating(VideoQuality rating) {
        if (this.rating == rating)
            return;
        this.rating = rating;
        notifyPropertyChanged(37);
        notifyPropertyChanged(57);
    }

    public void setValid(boolean valid) {
        if (this.valid == valid)
            return;
        this.valid = valid;
        notifyPropertyChanged(52);
    }

    public void setElapsedTime(long elapsedTime) {
        if (this.elapsedTime == elapsedTime)
            return;
        this.elapsedTime = elapsedTime;
        notifyPropertyChanged(54);
    }

    public long getPing() {
        return ping;
    }

    public int getPacketLoss() {
        return packetLoss;
    }

    public long getUpload() {
        return upload;
    }

    public long getDownload() {
        return download;
    }

    public Rating getQuality() {
        return quality;
    }

    public int getGrade() {
        return grade;
    }

    public long getJitter() {
        return jitter;
    }

    /**
     * A zero or negative percent reads as 1 and anything above 100 as 100, so -5 gives 1, 0 gives
     * 1, 42 stays 42 and 130 gives 100.
     */
    public int getProgressPercentClamped() {
        if (progressPercent <= 0)
            return 1;
        if (progressPercent > 100)
            return 100;
        return progressPercent;
    }

    public VideoQuality getRating() {
        return rating;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public boolean isFinished() {
        return state == TestState.FINISHED;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isStarted() {
        return state == TestState.STARTED;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * UNKNOWN counts as no rating, the same as null.
     */
    public boolean hasRating() {
        return rating != null && rating != VideoQuality.UNKNOWN;
    }

    public void setPing(long ping) {
        if (this.ping == ping)
            return;
        this.ping = ping;
        notifyPropertyChanged(1);
    }

    public void setPacketLoss(int packetLoss) {
        if (this.packetLoss == packetLoss)
            return;
        this.packetLoss = packetLoss;
        notifyPropertyChanged(3);
    }

    public void setUpload(long upload) {
        if (this.upload == upload)
            return;
        this.upload = upload;
        notifyPropertyChanged(4);
    }

    public void setDownload(long download) {
        if (this.download == download)
            return;
        this.download = download;
        notifyPropertyChanged(5);
    }

    public void updateFrom(StreamingTest value) {
        // The local state shadows the field. It is applied first through updateState, so the state
        // and its notifications change before the figures do.
        TestState state = value.getState();
        updateState(state);
        // The final figures are copied only in FINISHED. Each setter skips unchanged values, so
        // calling updateFrom again with the same finished test notifies nothing further.
        if (state == TestState.FINISHED) {
            setDownload(value.getPlayBytes());
            setUpload(value.getBufferingBytes());
            setGrade(value.getInterruptions());
            setPing(value.getBufferingTime());
            setJitter(value.getPlayTime());
            setPacketLoss(value.getSpeed());
            // Quality is derived from success and the interruption count through qualityOf rather
            // than read from the test.
            setQuality(qualityOf(value));
            setValid(value.isSuccess());
        }
        if (state == TestState.STARTED) {
            // The inner VideoStreamTest is read only while STARTED, for its duration, progress and
            // playing state.
            VideoStreamTest test = value.getTest();
            setElapsedTime(test.getEffectiveDuration());
            setProgressPercent(test.getProgress());
            setConnected(test.isPlaying());
        }
    }

    public void setQuality(Rating quality) {
        if (this.quality == quality)
            return;
        this.quality = quality;
        notifyPropertyChanged(21);
    }
}
