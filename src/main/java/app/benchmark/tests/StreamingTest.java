/*
 * Runs a video streaming test through the VideoStreamTest supplied by Bootstrap. Limits and
 * quality are stored in cached fields, while the source URLs and traffic counter are plain fields.
 * onPrepare passes the URLs, the counter and the three maximum times to the player. processResult
 * writes the byte counts, times, speed and buffering count back into fields. A Vkontakte or
 * YouTube test that created this test can be linked through the vkontakte and youtube fields.
 */
package app.benchmark.tests;

import com.parse.ParseClassName;

import java.util.List;

import app.latency.VideoStreamTest;
import app.model.CachedField;
import app.parse.Bootstrap;
import app.query.History;
import app.traffic.TrafficCounter;

@ParseClassName("Streaming")
public class StreamingTest extends NetworkTest<VideoStreamTest> {
    /**
     * The three *MaxTime fields are limits passed to the player in onPrepare; the buffering, play,
     * speed and interruptions fields hold results.
     */
    CachedField.LongField playMaxTime = new CachedField.LongField(this, "playMaxTime");
    CachedField.LongField preparingMaxTime = new CachedField.LongField(this, "preparingMaxTime");
    CachedField.IntegerField quality = new CachedField.IntegerField(this, "quality");
    CachedField.LongField bufferingMaxTime = new CachedField.LongField(this, "bufferingMaxTime");
    CachedField.LongField bufferingTime = new CachedField.LongField(this, "bufferingTime");
    CachedField.LongField playTime = new CachedField.LongField(this, "playTime");
    CachedField.LongField bufferingBytes = new CachedField.LongField(this, "bufferingBytes");
    CachedField.LongField playBytes = new CachedField.LongField(this, "playBytes");
    CachedField.IntegerField speed = new CachedField.IntegerField(this, "speed");
    CachedField.IntegerField interruptions = new CachedField.IntegerField(this, "interruptions");
    CachedField.ModelListField youtube = new CachedField.ModelListField(this, "youtube");
    CachedField.ModelPointerField vkontakte = new CachedField.ModelPointerField(this, "vkontakte");
    /**
     * sources and sourceListener are not cached fields, so they are only in memory. They must be
     * set before onPrepare, or null is passed to the player.
     */
    private List<String> sources;
    private TrafficCounter sourceListener;

    public static History<StreamingTest> streamingQuery() {
        return NetworkTest.createField(StreamingTest.class, "Streaming");
    }

    @Override
    public TestKind getKind() {
        return TestKind.STREAMING;
    }

    @Override
    public VideoStreamTest createTest() {
        return Bootstrap.instance.getVideoStreamTest();
    }

    @Override
    public void processResult(VideoStreamTest result) {
        super.processResult(result);
        // The player's values are renamed here: initial bytes become bufferingBytes, stall time
        // becomes bufferingTime, total bytes become playBytes, elapsed time becomes playTime, and
        // the buffering count becomes interruptions.
        bufferingBytes.setValue(result.getInitialBytes());
        bufferingTime.setValue(result.getStallMillis());
        playBytes.setValue(result.getTotalBytes());
        playTime.setValue(result.getElapsedMillis());
        speed.setValue(result.getBytesPerSecond());
        interruptions.setValue(result.getBufferingCount());
    }

    public long getBufferingBytes() {
        return bufferingBytes.getValue();
    }

    public long getBufferingTime() {
        return bufferingTime.getValue();
    }

    public int getInterruptions() {
        return interruptions.getValue();
    }

    public long getPlayBytes() {
        return playBytes.getValue();
    }

    public long getPlayTime() {
        return playTime.getValue();
    }

    public VideoQuality getQuality() {
        // Codes that match no VideoQuality come back as UNKNOWN.
        return VideoQuality.fromHeight(quality.getValue());
    }

    public void setBufferingMaxTime(long value) {
        bufferingMaxTime.setValue(value);
    }

    public int getSpeed() {
        return speed.getValue();
    }

    public void setListener(TrafficCounter rxFilter) {
        sourceListener = rxFilter;
    }

    public void setPlayMaxTime(long playMaxTime) {
        this.playMaxTime.setValue(playMaxTime);
    }

    public void setPreparingMaxTime(long value) {
        preparingMaxTime.setValue(value);
    }

    public void setQuality(VideoQuality type) {
        // A null quality is stored as UNKNOWN's code.
        if (type == null) {
            type = VideoQuality.UNKNOWN;
        }
        // The enum's numeric code is stored, not the label: P720 is stored as 5.
        quality.setValue(type.getHeight());
    }

    public void setSources(List<String> li) {
        sources = li;
    }

    public void setVkontakte(VkontakteTest test) {
        vkontakte.setValue(test);
    }

    public void setYoutube(YoutubeTest test) {
        youtube.setValue(test);
    }

    @Override
    public void onPrepare(VideoStreamTest result) {
        super.onPrepare(result);
        result.setUrls(sources);
        result.setTrafficCounter(sourceListener);
        // Each player limit comes from its own field: playMaxTime sets the maximum duration,
        // bufferingMaxTime the buffer timeout and preparingMaxTime the prepare timeout.
        result.setMaxDuration(playMaxTime.getValue());
        result.setBufferTimeout(bufferingMaxTime.getValue());
        result.setPrepareTimeout(preparingMaxTime.getValue());
    }
}
