/*
 * Builds network tests through a chain of creators and fills in their limits from session config
 * and current signal data. Creation wraps a shared TemplateCreator in a ParamsCreator per call,
 * optionally adds a ScriptCreator for JSON, and can nest the result inside a composite test. The
 * configure methods set byte, time, chunk and thread limits. Off Wi-Fi with a known network type,
 * byte limits are scaled from the reported speed; otherwise fixed defaults apply. The enabled flag
 * raises the default thread count from 1 to 4 and lets the speed-based thread choice go above 1.
 */
package app.benchmark.tests.config;

import app.ConfigManager;
import app.benchmark.tests.CompositeTest;
import app.benchmark.tests.DownloadTest;
import app.benchmark.tests.LatencyTest;
import app.benchmark.tests.NetworkTest;
import app.benchmark.tests.StreamingTest;
import app.benchmark.tests.UploadTest;
import app.benchmark.tests.VkontakteTest;
import app.benchmark.tests.YoutubeTest;
import app.latency.NamedTask;

import org.json.JSONObject;

import pl.rendator.rfcore.parse.check.template.creator.AbstractCreator;
import pl.rendator.rfcore.parse.check.template.creator.Creator;
import pl.rendator.rfcore.parse.check.template.creator.DefaultCreator;
import pl.rendator.rfcore.parse.check.template.creator.ParamsCreator;
import pl.rendator.rfcore.parse.check.template.creator.ScriptCreator;
import pl.rendator.rfcore.parse.check.template.creator.TemplateCreator;
import pl.rendator.rfcore.parse.check.template.creator.TestParams;
import pl.rendator.rfcore.parse.check.template.creator.TestType;
import pl.rendator.rfcore.signal.NetworkType;
import pl.rendator.rfcore.signal.SignalMonitor;
import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.rfcore.signal.connection.ConnectionType;

public class TestFactory {

    private final ConfigManager config;
    private final SignalMonitor signalSource;
    private final SignalStore signalStore;
    private final Creator<NetworkTest<? extends NamedTask>> testCreator;

    private boolean enabled = true;

    public TestFactory(ConfigManager config, SignalMonitor signalSource, SignalStore signalStore) {
        this.config = config;
        this.signalSource = signalSource;
        this.signalStore = signalStore;
        // The template creator is built once and shared by every ParamsCreator that creatorFor
        // returns.
        testCreator = new TemplateCreator(this, new DefaultCreator());
    }

    /**
     * Rounds a speed up to the next tier boundary: 300000 gives 1250000, and anything from
     * 12500000 up gives 125000000.
     */
    private int bandwidthTierFor(int bytesPerSecond) {
        int limit = 125000;

        if (bytesPerSecond < 125000) {
            limit = 125000;
        } else if (bytesPerSecond < 1250000) {
            limit = 1250000;
        } else if (bytesPerSecond < 12500000) {
            limit = 12500000;
        } else {
            limit = 125000000;
        }

        return limit;
    }

    private int bufferSizeFor(int bandwidth) {
        // same buffer size for every bandwidth
        return 1024;
    }

    /**
     * A zero or negative speed yields the fallback; otherwise the result is tier times seconds,
     * e.g. 300000 with 10 seconds gives 12500000. With 10 seconds the largest result, 1250000000,
     * still fits in an int.
     */
    private int scaledLimit(int networkBandwitdh, int fallbackLimit, int seconds) {
        return networkBandwitdh <= 0 ? fallbackLimit : bandwidthTierFor(networkBandwitdh) * seconds;
    }

    /**
     * The session state argument is not consulted. The value comes from the signal store and may
     * be null, which callers check.
     */
    private NetworkType networkInfo(final ConfigManager.SessionState state) {
        return signalStore.NETWORK_TYPE.getValue().getValue();
    }

    /**
     * With enabled false this always gives one connection. Otherwise speeds below 37500 get one
     * and all others get four.
     */
    private int connectionsFor(int avgNetworkBandwidth) {
        int threadCount = 1;

        if (!isEnabled()) {
            return 1;
        }

        if (avgNetworkBandwidth < 37500) {
            threadCount = 1;
        } else {
            threadCount = 4;
        }

        return threadCount;
    }

    private boolean isWifi(final ConfigManager.SessionState state) {
        // A null session state counts as not Wi-Fi. Otherwise the answer comes from the signal
        // monitor's current connection type.
        if (state == null) {
            return false;
        }

        return signalSource.getSignalData().getNetwork().getConnectionType().getValue() == ConnectionType.WIFI;
    }

    public NetworkTest<? extends NamedTask> create(JSONObject json, TestParams params, boolean shouldDelegate) {
        Creator<NetworkTest<? extends NamedTask>> paramsCreator = creatorFor(params);

        Creator<NetworkTest<? extends NamedTask>> creator = new ScriptCreator(json, paramsCreator);

        // JSON-created tests are requested with type UNKNOWN from the ScriptCreator, which wraps
        // the params creator.
        TestType type = TestType.UNKNOWN;
        // When delegating, the composite itself comes from the params creator while its runs come
        // from the script creator.
        return shouldDelegate ? composite(paramsCreator, type, creator) : creator.create(type);
    }

    public NetworkTest<? extends NamedTask> createOfType(TestType type, TestParams params,
                                                     boolean shouldDelegate) {
        Creator<NetworkTest<? extends NamedTask>> creator = creatorFor(params);

        return shouldDelegate ? composite(creator, type, creator) : creator.create(type);
    }

    public NetworkTest<? extends NamedTask> composite(Creator<NetworkTest<? extends NamedTask>> paramCreator,
                                                      final TestType type,
                                                      Creator<NetworkTest<? extends NamedTask>> runCreator) {
        // The cast assumes the creator returns a CompositeTest for COMPOSITE; anything else throws
        // ClassCastException.
        CompositeTest compositeTest = (CompositeTest) paramCreator.create(TestType.COMPOSITE);
        // The runner answers the same type for every serial, so each run inside the composite is
        // of the requested type.
        compositeTest.setRunner(new AbstractCreator<NetworkTest<? extends NamedTask>>() {
            @Override
            protected TestType testTypeAt(int serial) {
                return type;
            }
        });
        compositeTest.attach(runCreator);
        return compositeTest;
    }

    public Creator<NetworkTest<? extends NamedTask>> creatorFor(TestParams params) {
        return new ParamsCreator<>(params, testCreator);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public DownloadTest configureDownload(DownloadTest downloadTest) {
        // mb holds the default thread count: 4 when enabled, 1 otherwise.
        final int mb = enabled ? 4 : 1;

        int downloadLimit = 512000000;
        int threadCount = mb;
        int bufferSize = 1024;

        final ConfigManager.SessionState state = config.getState();

        // On Wi-Fi, or when no network type is known, the 512000000-byte limit, 1024-byte chunks
        // and default threads stay in place.
        if (!isWifi(state)) {
            final NetworkType info = networkInfo(state);
            if (info != null) {
                // seconds to bytes
                downloadLimit = scaledLimit(info.downloadSpeed, 10240000, 10);
                bufferSize = bufferSizeFor(info.downloadSpeed);
                threadCount = connectionsFor(info.downloadSpeed);
            }
        }

        downloadTest.setTestMaxBytes(downloadLimit);
        // The prepare phase gets a tenth of the byte budget; with a 12500000 limit that is
        // 1250000.
        downloadTest.setPrepareMaxBytes(downloadLimit / 10);
        downloadTest.setPrepareMaxTime(1000000);
        downloadTest.setTestMaxTime(10000000);
        downloadTest.setChunk(bufferSize);
        downloadTest.setFile("/tests/download/100M");
        downloadTest.setThreadCount(threadCount);

        return downloadTest;
    }

    public LatencyTest configureUpload(LatencyTest uploadTest) {
        // Sets fixed probe values: count 20, step time 100, step timeout 3000 and overall timeout
        // 60000. None of them depends on network state.
        uploadTest.setCount(20);
        uploadTest.setStepTime(100);
        uploadTest.setStepTimeout(3000);
        uploadTest.setTimeout(60000);
        return uploadTest;
    }

    public StreamingTest configureLatency(StreamingTest latencyTest, boolean structured) {
        latencyTest.setPlayMaxTime(20000);
        // Structured runs allow 300000 for preparing and buffering instead of 20000. The play
        // limit is 20000 either way.
        latencyTest.setPreparingMaxTime(structured ? 300000 : 20000);
        latencyTest.setBufferingMaxTime(structured ? 300000 : 20000);
        return latencyTest;
    }

    public UploadTest configureStream(UploadTest uploadTest) {
        final int mb = enabled ? 4 : 1;
        // This early thread count is overwritten below by threadCount, which holds the same value
        // unless the speed-based branch ran.
        uploadTest.setThreadCount(mb);

        int uploadLimit = 512000000;
        int threadCount = mb;
        int bufferSize = 1024;

        final ConfigManager.SessionState state = config.getState();

        if (!isWifi(state)) {
            final NetworkType info = networkInfo(state);
            if (info != null) {
                // seconds to bytes
                uploadLimit = scaledLimit(info.uploadSpeed, 5120000, 10);
                bufferSize = bufferSizeFor(info.uploadSpeed);
                threadCount = connectionsFor(info.uploadSpeed);
            }
        }

        uploadTest.setTestMaxBytes(uploadLimit);
        uploadTest.setPrepareMaxBytes(uploadLimit / 10);
        uploadTest.setPrepareMaxTime(1000000);
        uploadTest.setTestMaxTime(10000000);
        uploadTest.setChunk(bufferSize);
        // The post length is set to the same value as the byte limit.
        uploadTest.setPostLength(uploadLimit);
        uploadTest.setThreadCount(threadCount);

        return uploadTest;
    }

    public VkontakteTest configureHttp(VkontakteTest vkontakteTest, boolean web) {
        final ConfigManager.SessionState state = config.getState();

        // Values are read from the session state at call time, and the web flag alone decides
        // whether the test is enabled.
        vkontakteTest.setUrl(state.getVkontakteUrl());
        vkontakteTest.applyHeaders(state.getVkontakteHeaders());
        vkontakteTest.setEntryPattern(state.getVkontakteStreamPattern());
        vkontakteTest.setQualityPattern(state.getVkontakteFormatPattern());
        vkontakteTest.setUrlPattern(state.getVkontakteUrlPattern());
        vkontakteTest.setSegments(state.getVkontakteQualities());
        vkontakteTest.setPlayMaxTime(20000);
        vkontakteTest.setEnabled(web);
        return vkontakteTest;
    }

    public YoutubeTest configureYoutube(YoutubeTest youtubeTest, boolean web) {
        final ConfigManager.SessionState state = config.getState();

        // Mirrors configureHttp with the Youtube values from the session state and the same 20000
        // play limit.
        youtubeTest.setUrl(state.getYoutubeUrl());
        youtubeTest.applyHeaders(state.getYoutubeHeaders());
        youtubeTest.setEntryPattern(state.getYoutubeStreamPattern());
        youtubeTest.setQualityPattern(state.getYoutubeFormatPattern());
        youtubeTest.setUrlPattern(state.getYoutubeUrlPattern());
        youtubeTest.setSegments(state.getYoutubeQualities());
        youtubeTest.setPlayMaxTime(20000);
        youtubeTest.setEnabled(web);
        return youtubeTest;
    }
}
