/*
 * Yields one StreamingTest per entry of streams, in list order. Each test gets the shared maximum
 * play time and the quality and source list of its entry.
 */
package template.iterator;

import android.util.Pair;

import java.util.List;

import app.benchmark.tests.StreamingTest;
import app.benchmark.tests.VideoQuality;

import pl.rendator.rfcore.parse.check.template.creator.Creator;
import pl.rendator.rfcore.parse.check.template.creator.DelegatingCreator;
import pl.rendator.rfcore.parse.check.template.creator.TestType;

public class StreamingIterator extends IndexedIterator<StreamingTest> {

    private final List<Pair<VideoQuality, List<String>>> streams;
    private final long duration;

    public StreamingIterator(List<Pair<VideoQuality, List<String>>> streams, long duration) {
        this.streams = streams;
        this.duration = duration;
    }

    @Override
    protected int count() {
        return streams.size();
    }

    @Override
    protected TestType testTypeAt(int index) {
        return TestType.STREAMING;
    }

    @Override
    public StreamingTest next(Creator<StreamingTest> creator) {
        // super.next increments the index before calling create, so currentIndex inside create is
        // the new position: the first call moves from -1 to 0 and uses stream 0.
        return super.next(new DelegatingCreator<StreamingTest>(creator) {
            @Override
            public StreamingTest create(TestType type) {
                StreamingTest test = super.create(type);
                // A null from the wrapped creator is passed on without configuring anything.
                if (test == null)
                    return null;

                test.setPlayMaxTime(duration);
                Pair<VideoQuality, List<String>> stream = streams.get(currentIndex());
                test.setQuality(stream.first);
                test.setSources(stream.second);
                return test;
            }
        });
    }

}
