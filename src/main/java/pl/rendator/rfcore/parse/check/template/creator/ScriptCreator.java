/*
 * Builds tests from a JSON script. The caller supplies the type, or passes UNKNOWN so the type is
 * read from the script; the delegate then makes the test. Script keys adjust the result: postWait
 * applies to any type, stages to composite tests, count and stepTime to ping, and quality to
 * YouTube and VKontakte tests. ScriptTestType translates the script's testType names into TestType
 * values.
 */
package pl.rendator.rfcore.parse.check.template.creator;

import java.util.ArrayList;
import java.util.List;

import app.benchmark.tests.AdaptiveStreamTest;
import app.benchmark.tests.CompositeTest;
import app.benchmark.tests.LatencyTest;
import app.benchmark.tests.NetworkTest;
import app.benchmark.tests.VideoQuality;
import template.iterator.JsonTestIterator;
import app.latency.NamedTask;
import app.log.AppLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScriptCreator extends DelegatingCreator<NetworkTest<? extends NamedTask>> {

    private static final String TAG = "f";

    /**
     * The script for this creator. It is held by reference and only read, on every create call.
     */
    private final JSONObject config;

    public ScriptCreator(final JSONObject config, final Creator<NetworkTest<? extends NamedTask>> delegate) {
        super(delegate);
        this.config = config;
    }

    /**
     * Check type name and return apropriate TestType.
     */
    private TestType parseTestType(final JSONObject config) {
        if (config == null) {
            return null;
        }

        // The loop runs at most once and acts as a block that break can leave. A missing or
        // unrecognized testType falls through to the stages check.
        while (true) {
            final String typeName = config.optString("testType", null);
            if (typeName == null) {
                break;
            }

            // Names must match a constant exactly, so "PING" works but "ping" falls through.
            // "COMPOSITE" maps to FULL, not to COMPOSITE.
            final ScriptTestType type = ScriptTestType.fromScriptName(typeName);
            if (type == null) {
                break;
            }

            return type.testType;
        }

        final JSONArray stages = config.optJSONArray("stages");
        // A script with stages but no usable testType is treated as a composite built from those
        // stages.
        if (stages != null) {
            return TestType.COMPOSITE;
        }
        // No usable type; create makes no test for UNKNOWN.
        return TestType.UNKNOWN;
    }

    private void applyQualities(final AdaptiveStreamTest<?> test, final JSONObject config) {
        final JSONArray qualities = config.optJSONArray("quality");
        // Without a quality array, the test keeps its current segments.
        if (qualities == null) {
            return;
        }

        final List<VideoQuality> videoQualities = new ArrayList<>();
        for (int i = 0; i < qualities.length(); ++i) {
            final String quality = qualities.optString(i);
            final VideoQuality q = VideoQuality.parse(quality);
            // Unrecognized names are skipped, so the list may be shorter than the array, or even
            // empty, and it is still applied.
            if (q == VideoQuality.UNKNOWN) {
                continue;
            }
            videoQualities.add(q);
        }
        test.setSegments(videoQualities);
    }

    @Override
    public NetworkTest<? extends NamedTask> create(TestType type) {
        // An explicit type from the caller takes priority over the script's testType.
        if (type == TestType.UNKNOWN) {
            type = parseTestType(config);
        }
        if (type == TestType.UNKNOWN) {
            // No usable type in the script: no test, which the callers skip.
            return null;
        }
        final NetworkTest<? extends NamedTask> test = super.create(type);

        // postWait is in seconds in the config; convert to milliseconds
        final int postWait = config.optInt("postWait", -1);
        // A missing key (default -1), zero or a negative value leaves the test unchanged. A value
        // of 3 becomes 3000.
        if (postWait > 0) {
            test.setResultIndex(postWait * 1000);
        }

        // Only these four types read extra keys. All others, including FULL and the pro variants,
        // get only postWait.
        switch (type) {
            case COMPOSITE:
                final CompositeTest ct = (CompositeTest) test;
                // The stages come from the script itself. A script whose testType is COMPOSITE
                // gets FULL instead, so it does not take this branch.
                final JSONArray stages = config.optJSONArray("stages");
                ct.setRunner(new JsonTestIterator(stages));
                break;

            case PING:
                final LatencyTest lt = (LatencyTest) test;
                int count = config.optInt("count", -1);
                // -1 marks an absent key, so the test keeps its own count; an explicit -1 is
                // treated the same. stepTime below follows the same rule.
                if (count != -1) {
                    lt.setCount(count);
                }

                int stepTime = config.optInt("stepTime", -1);
                if (stepTime != -1) {
                    lt.setStepTime(stepTime);
                }
                break;

            case YOUTUBE:
            case VKONTAKTE:
                applyQualities((AdaptiveStreamTest<?>) test, config);
                break;
        }

        return (NetworkTest<? extends NamedTask>) test;
    }

    /**
     * Each constant's name is the name used in scripts, and testType is the TestType it creates.
     */
    public enum ScriptTestType {
        PING(TestType.PING),
        DOWNLOAD(TestType.DOWNLOAD),
        UPLOAD(TestType.UPLOAD),
        YOUTUBE(TestType.YOUTUBE),
        COMPOSITE(TestType.FULL),
        VKONTAKTE(TestType.VKONTAKTE);

        public final TestType testType;

        private ScriptTestType(final TestType type) {
            testType = type;
        }

        /**
         * valueOf is case-sensitive and throws for unknown names. That case is logged at verbose
         * level and reported as null.
         */
        public static ScriptTestType fromScriptName(final String name) {
            try {
                return ScriptTestType.valueOf(name);
            } catch (final IllegalArgumentException e) {
                AppLog.verbose(TAG, "Unknown script test type " + name);
                return null;
            }
        }
    }
}
