/*
 * Immutable snapshot of up to three measurements, each a nullable number paired with a flag,
 * assembled by the mutable Builder and read by ScoreCalculator. EMPTY has every number null and
 * every flag false. A Builder left untouched produces an instance with the same values, but a
 * separate object.
 */
package app.rating;

public class TestSummary {
    public static final TestSummary EMPTY = new TestSummary(null, false, null, false, null, false);
    /**
     * downloadSpeed is a Double while latency and uploadSpeed are Integer, so the builder setters
     * take exactly these boxed types.
     */
    public final Double downloadSpeed;
    public final Integer latency;
    public final Integer uploadSpeed;
    /**
     * toSummary sets these to the negation of the test's success, so true means a finished test
     * did not succeed.
     */
    public final boolean downloadValid;
    public final boolean latencyValid;
    public final boolean uploadValid;

    private TestSummary(Double downloadSpeed, boolean downloadValid, Integer latency, boolean latencyValid, Integer uploadSpeed, boolean uploadValid) {
        this.downloadSpeed = downloadSpeed;
        this.downloadValid = downloadValid;
        this.latency = latency;
        this.latencyValid = latencyValid;
        this.uploadSpeed = uploadSpeed;
        this.uploadValid = uploadValid;
    }

    /**
     * Setters return this for chaining, and the three flags are also public fields that can be
     * assigned directly. Numbers that are never set stay null.
     */
    public static class Builder {
        public boolean downloadValid = false;
        public boolean latencyValid = false;
        public boolean uploadValid = false;
        private Double downloadSpeed;
        private Integer latency;
        private Integer uploadSpeed;

        /**
         * Each call creates a new TestSummary from the current fields, so the Builder can keep
         * being changed and built again.
         */
        public TestSummary build() {
            return new TestSummary(downloadSpeed, downloadValid, latency, latencyValid, uploadSpeed, uploadValid);
        }

        public Builder setLatency(Integer latency) {
            this.latency = latency;
            return this;
        }

        public Builder setLatencyValid(boolean latencyValid) {
            this.latencyValid = latencyValid;
            return this;
        }

        public Builder setDownloadSpeed(Double downloadSpeed) {
            this.downloadSpeed = downloadSpeed;
            return this;
        }

        public Builder setDownloadValid(boolean downloadValid) {
            this.downloadValid = downloadValid;
            return this;
        }

        public Builder setUploadSpeed(Integer uploadSpeed) {
            this.uploadSpeed = uploadSpeed;
            return this;
        }

        public Builder setUploadValid(boolean uploadValid) {
            this.uploadValid = uploadValid;
            return this;
        }
    }
}
