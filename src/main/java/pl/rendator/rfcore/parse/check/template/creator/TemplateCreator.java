/*
 * Decorates another Creator: the delegate makes the bare test, and this class configures it for
 * the requested type. Composite types get an iterator over a fixed list of stage types, with this
 * creator attached, so each stage is built and configured by the same chain. Single types are set
 * up through the TestFactory, and VKONTAKTE tests also get a StreamingCreator that wraps this one.
 * Tests that implement Attachable receive this creator after configuration.
 */
package pl.rendator.rfcore.parse.check.template.creator;

import app.benchmark.tests.CompositeTest;
import app.benchmark.tests.DownloadTest;
import app.benchmark.tests.LatencyTest;
import app.benchmark.tests.NetworkTest;
import app.benchmark.tests.StreamingTest;
import app.benchmark.tests.UploadTest;
import app.benchmark.tests.VkontakteTest;
import app.benchmark.tests.YoutubeTest;
import app.benchmark.tests.config.TestFactory;
import template.iterator.TestTypeArrayIterator;
import app.latency.NamedTask;

public class TemplateCreator extends DelegatingCreator<NetworkTest<? extends NamedTask>> {

    /**
     * Stage lists for the composite types. Each begins with PING, DOWNLOAD and UPLOAD, and every
     * test of that kind shares the same array, so the arrays must not be changed.
     */
    private static final TestType[] basicTypes = new TestType[] {
        TestType.PING, TestType.DOWNLOAD, TestType.UPLOAD
    };

    private static final TestType[] videoTypes = {
        TestType.PING, TestType.DOWNLOAD, TestType.UPLOAD,
        TestType.YOUTUBE, TestType.VKONTAKTE
    };

    private static final TestType[] videoProTypes = {
        TestType.PING, TestType.DOWNLOAD, TestType.UPLOAD,
        TestType.YOUTUBE_PRO, TestType.VKONTAKTE_PRO
    };

    private static final TestType[] vkontakteFullTypes = {
        TestType.PING, TestType.DOWNLOAD, TestType.UPLOAD, TestType.VKONTAKTE
    };

    private static final TestType[] vkontakteFullProTypes = {
        TestType.PING, TestType.DOWNLOAD, TestType.UPLOAD, TestType.VKONTAKTE_PRO
    };

    private static final TestType[] youtubeFullTypes = {
        TestType.PING, TestType.DOWNLOAD, TestType.UPLOAD, TestType.YOUTUBE
    };

    private static final TestType[] youtubeFullProTypes = {
        TestType.PING, TestType.DOWNLOAD, TestType.UPLOAD, TestType.YOUTUBE_PRO
    };

    private final TestFactory factory;

    public TemplateCreator(final TestFactory factory, final Creator<NetworkTest<? extends NamedTask>> delegate) {
        super(delegate);
        this.factory = factory;
    }

    @Override
    public NetworkTest<? extends NamedTask> create(final TestType type) {
        final NetworkTest<? extends NamedTask> test = super.create(type);
        // Types the delegate cannot build, such as UNKNOWN with DefaultCreator, pass through as
        // null without configuration.
        if (test == null) {
            return null;
        }

        // The return value is not used. Configuration happens on this same object, which create
        // returns.
        createForType(type, test);
        if (test instanceof Attachable) {
            @SuppressWarnings("unchecked")
            final Attachable<NetworkTest<? extends NamedTask>> chainable =
                (Attachable<NetworkTest<? extends NamedTask>>) test;
            chainable.attach(this);
        }
        return test;
    }

    private NetworkTest<? extends NamedTask> createForType(final TestType type, final NetworkTest<? extends NamedTask> test) {
        // Each cast requires the delegate to have returned the matching test class, or a
        // ClassCastException is thrown; composite types need a CompositeTest.
        switch (type) {
            case FULL:
                return applyTypes((CompositeTest) test, basicTypes);

            case FULL_AND_VIDEO:
                return applyTypes((CompositeTest) test, videoTypes);

            case FULL_AND_VIDEO_PRO:
                return applyTypes((CompositeTest) test, videoProTypes);

            case FULL_AND_VKONTAKTE:
                return applyTypes((CompositeTest) test, vkontakteFullTypes);

            case FULL_AND_VKONTAKTE_PRO:
                return applyTypes((CompositeTest) test, vkontakteFullProTypes);

            case FULL_AND_YOUTUBE:
                return applyTypes((CompositeTest) test, youtubeFullTypes);

            case FULL_AND_YOUTUBE_PRO:
                return applyTypes((CompositeTest) test, youtubeFullProTypes);

            case PING:
                return factory.configureUpload((LatencyTest) test);

            case DOWNLOAD:
                return factory.configureDownload((DownloadTest) test);

            case UPLOAD:
                return factory.configureStream((UploadTest) test);

            case VKONTAKTE:
                return configureVkontakte((VkontakteTest) test, false);

            case VKONTAKTE_PRO:
                return configureVkontakte((VkontakteTest) test, true);

            case YOUTUBE:
                return factory.configureYoutube((YoutubeTest) test, false);

            case YOUTUBE_PRO:
                return factory.configureYoutube((YoutubeTest) test, true);

            case STREAMING:
                return factory.configureLatency((StreamingTest) test, false);

            case STREAMING_PRO:
                return factory.configureLatency((StreamingTest) test, true);

        }
        // UNKNOWN, FEEDBACK and COMPOSITE have no case here and come back unconfigured, so
        // COMPOSITE gets no runner from this class.
        return test;
    }

    /**
     * The pro flag selects the pro variant of the HTTP configuration.
     */
    private VkontakteTest configureVkontakte(final VkontakteTest test, final boolean pro) {

        factory.configureHttp(test, pro);

        // The vkontakte test can request further tests only through this wrapper. The wrapper
        // yields only STREAMING tests, each built and configured by this template creator.
        test.attach(new StreamingCreator(this));
        return test;
    }

    /**
     * A new iterator is made on each call over the given stage list; for example, FULL builds it
     * over PING, DOWNLOAD and UPLOAD. Attaching this creator lets the composite build each stage
     * under the same configuration rules.
     */
    private CompositeTest applyTypes(final CompositeTest test, final TestType[] types) {
        final TestTypeArrayIterator<NetworkTest<? extends NamedTask>> runner =
            new TestTypeArrayIterator<NetworkTest<? extends NamedTask>>(types);
        test.setRunner(runner);
        test.attach(this);

        return test;
    }
}
