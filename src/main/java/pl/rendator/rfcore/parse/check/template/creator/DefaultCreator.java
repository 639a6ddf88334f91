/*
 * Base of the creator chain. It maps each TestType to a fresh, unconfigured test from ParseHelper.
 * All full and composite variants give the same composite test, and each pro variant gives the
 * same test as its plain type. Any difference comes from later configuration, such as
 * TemplateCreator's.
 */
package pl.rendator.rfcore.parse.check.template.creator;

import app.benchmark.tests.NetworkTest;
import app.latency.NamedTask;
import app.parse.ParseHelper;

public class DefaultCreator implements Creator<NetworkTest<? extends NamedTask>> {

    @Override
    public NetworkTest<? extends NamedTask> create(TestType type) {
        switch (type) {
            case FULL:
            case COMPOSITE:
            case FULL_AND_YOUTUBE:
            case FULL_AND_YOUTUBE_PRO:
            case FULL_AND_VKONTAKTE:
            case FULL_AND_VKONTAKTE_PRO:
            case FULL_AND_VIDEO:
            case FULL_AND_VIDEO_PRO:
                return ParseHelper.newCompositeTest();

            case PING:
                return ParseHelper.newLatencyTest();

            case YOUTUBE:
            case YOUTUBE_PRO:
                return ParseHelper.newYoutubeTest();

            case VKONTAKTE:
            case VKONTAKTE_PRO:
                return ParseHelper.newVkontakteTest();

            case DOWNLOAD:
                return ParseHelper.newDownloadTest();

            case UPLOAD:
                return ParseHelper.newUploadTest();

            case STREAMING:
            case STREAMING_PRO:
                return ParseHelper.newStreamingTest();

            // UNKNOWN and FEEDBACK have no test and return null. A null type throws
            // NullPointerException at the switch.
            default:
                return null;
        }
    }
}
