/*
 * Defines the Vkontakte test. Its parameters are built from the URL through a RegexAdaptiveTest
 * subclass. attach wraps the creator so that every StreamingTest it builds is linked back to this
 * test through setVkontakte.
 */
package app.benchmark.tests;

import com.parse.ParseClassName;

import pl.rendator.rfcore.parse.check.template.creator.Creator;
import pl.rendator.rfcore.parse.check.template.creator.DelegatingCreator;
import pl.rendator.rfcore.parse.check.template.creator.TestType;
import app.query.History;

@ParseClassName("Vkontakte")
public class VkontakteTest extends RegexAdaptiveTest<VkontakteTest.VkontakteUrl> {

    public static History<VkontakteTest> vkontakteQuery() {
        return CheckTemplate.createBinding(VkontakteTest.class, "Vkontakte");
    }

    @Override
    public VkontakteUrl createTest() {
        return new VkontakteUrl(getUrl());
    }

    @Override
    public void attach(pl.rendator.rfcore.parse.check.template.creator.Creator<StreamingTest> delegate) {
        super.attach(new DelegatingCreator<StreamingTest>(delegate) {
            @Override
            public StreamingTest create(TestType type) {
                StreamingTest stream = super.create(type);
                stream.setVkontakte(VkontakteTest.this);
                return stream;
            }
        });
    }

    @Override
    public NetworkTest.TestKind getKind() {
        return NetworkTest.TestKind.VKONTAKTE;
    }

    public class VkontakteUrl extends RegexAdaptiveTest.RegexAdaptiveParams {
        protected VkontakteUrl(String url) {
            super(url);
        }

        @Override
        protected String normalizeEntry(String url) {
            // After the parent's normalization, every backslash is removed, so an escaped entry
            // such as a\/b becomes a/b.
            return super.normalizeEntry(url).replace("\\", "");
        }
    }
}
