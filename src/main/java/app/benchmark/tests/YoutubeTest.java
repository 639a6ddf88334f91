/*
 * Specialises the regex-based adaptive test for this kind. Entries are normalised with a literal
 * six-character escape turned into an ampersand, and every StreamingTest produced through attach
 * is linked back to this test.
 */
package app.benchmark.tests;

import app.query.History;

import com.parse.ParseClassName;

import pl.rendator.rfcore.parse.check.template.creator.Creator;
import pl.rendator.rfcore.parse.check.template.creator.DelegatingCreator;
import pl.rendator.rfcore.parse.check.template.creator.TestType;

@ParseClassName("Youtube")
public class YoutubeTest extends RegexAdaptiveTest<YoutubeTest.YoutubeParams> {

    public class YoutubeParams extends RegexAdaptiveTest.RegexAdaptiveParams {
        protected YoutubeParams(String url) {
            super(url);
        }

        @Override
        protected String normalizeEntry(String entry) {
            // turn escaped ampersands back into plain ones
            return super.normalizeEntry(entry).replace("\\u0026", "&");
        }
    }

    public static History<YoutubeTest> factory() {
        return CheckTemplate.createBinding(YoutubeTest.class, "Youtube");
    }

    @Override
    public YoutubeParams createTest() {
        // YoutubeParams is an inner class, so each instance keeps a reference to the test that
        // created it, and it starts from that test's current URL.
        return new YoutubeParams(getUrl());
    }

    // hand this test to every created streaming test
    @Override
    public void attach(pl.rendator.rfcore.parse.check.template.creator.Creator<StreamingTest> creator) {
        super.attach(new DelegatingCreator<StreamingTest>(creator) {
            @Override
            public StreamingTest create(TestType type) {
                final StreamingTest test = super.create(type);
                test.setYoutube(YoutubeTest.this);
                return test;
            }
        });
    }

    @Override
    public TestKind getKind() {
        return TestKind.YOUTUBE;
    }
}
