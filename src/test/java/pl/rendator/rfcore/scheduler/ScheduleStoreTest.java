package pl.rendator.rfcore.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.rendator.rfcore.parse.check.template.creator.TestType;

@RunWith(RobolectricTestRunner.class)
public class ScheduleStoreTest {

    @Test
    public void startedScheduleComesBackWithItsLimitsAndStoppedOneDoesNot() {
        SharedPreferences preferences = RuntimeEnvironment.getApplication()
                .getSharedPreferences("ServicePreferences", Context.MODE_PRIVATE);
        // Too short an interval and a zero distance are raised to 15 s and 1 m.
        TestSchedule schedule = new TestSchedule.Builder()
                .setInterval(5_000).setMinDistance(0).setMaxCount(3).setTestType(TestType.PING).build();

        ScheduleStoreFactory.newInstance(preferences).save(true, schedule);
        TestSchedule restored = ScheduleStoreFactory.newInstance(preferences).load();

        assertEquals(15_000, restored.interval);
        assertEquals(1, restored.minDistance);
        assertTrue(restored.minDistanceEnabled);
        assertEquals(3, restored.maxCount);
        assertTrue(restored.maxCountEnabled);
        assertEquals(TestType.PING, restored.testType);

        ScheduleStoreFactory.newInstance(preferences).save(false, null);
        assertNull(ScheduleStoreFactory.newInstance(preferences).load());
    }
}
