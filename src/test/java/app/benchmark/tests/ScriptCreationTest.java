package app.benchmark.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.latency.NamedTask;
import app.parse.Bootstrap;
import app.benchmark.tests.config.TestFactory;
import pl.rendator.rfcore.parse.check.template.creator.TestOriginator;
import pl.rendator.rfcore.parse.check.template.creator.TestParams;
import template.iterator.ProgressIterator;

@RunWith(RobolectricTestRunner.class)
public class ScriptCreationTest {

    @Test
    public void scriptStagesBecomeConfiguredTests() throws Exception {
        TestParams params = new TestParams.Builder().setTestOriginator(TestOriginator.LIVE).build();
        TestFactory factory = Bootstrap.instance.getTestFactory();
        JSONObject script = new JSONObject("{\"stages\":["
                + "{\"test\":{\"testType\":\"PING\",\"count\":5},\"repeat\":2},"
                + "{\"test\":{\"testType\":\"PING\",\"stepTime\":50,\"postWait\":3}},"
                + "{\"test\":{\"testType\":\"NOPE\"}}]}");

        CompositeTest composite = (CompositeTest) factory.create(script, params, false);
        composite.prepare();
        ProgressIterator<NetworkTest<? extends NamedTask>> stages = composite.getTest().getSourceFactory(null);

        for (int i = 0; i < 2; i++) {
            LatencyTest repeated = (LatencyTest) stages.next(factory.creatorFor(params));
            assertEquals(5, repeated.getCount());
            assertEquals(100, repeated.getStepTime());
        }
        LatencyTest last = (LatencyTest) stages.next(factory.creatorFor(params));
        assertEquals(20, last.getCount());
        assertEquals(50, last.getStepTime());
        assertEquals(3000, last.getStepTimeout());
        assertEquals(3000, last.getResultIndex());
        assertEquals(TestOriginator.LIVE, last.getTestOriginator());
        // A stage of a type the app does not know makes no test.
        assertNull(stages.next(factory.creatorFor(params)));
        assertFalse(stages.hasNext());
    }
}
