/*
 * Immutable set of test metadata that can only be made through its Builder, since the constructor
 * is private. The Builder starts empty or from an existing instance, and its setters chain. build
 * copies whatever has been set and leaves unset fields null, with no validation.
 */
package pl.rendator.rfcore.parse.check.template.creator;

public class TestParams {

    public final TestOriginator testOriginator;
    public final String project;
    public final String location;
    public final String tags;

    private TestParams(final TestOriginator testOriginator, final String project, final String location,
                       final String tags) {
        this.testOriginator = testOriginator;
        this.project = project;
        this.location = location;
        this.tags = tags;
    }

    public static class Builder {

        private TestOriginator testOriginator;
        private String project;
        private String location;
        private String tags;

        public Builder() {
        }

        /**
         * A null source leaves every field null, the same as the empty builder.
         */
        public Builder(final TestParams params) {
            if (params == null) {
                return;
            }

            testOriginator = params.testOriginator;
            project = params.project;
            location = params.location;
            tags = params.tags;
        }

        /**
         * Each build makes a new instance, so the builder can be changed and built again without
         * affecting earlier results.
         */
        public TestParams build() {
            return new TestParams(testOriginator, project, location, tags);
        }

        public Builder setLocation(final String location) {
            this.location = location;
            return this;
        }

        public Builder setProject(final String project) {
            this.project = project;
            return this;
        }

        public Builder setTags(final String tags) {
            this.tags = tags;
            return this;
        }

        public Builder setTestOriginator(final TestOriginator testOriginator) {
            this.testOriginator = testOriginator;
            return this;
        }
    }
}
