/*
 * Exposes a TestSchedule.Builder to data binding. Getters read straight from the builder, and each
 * setter writes into it and notifies the binding ids of the properties that change, returning
 * early when the value already matches. The interval is stored in milliseconds but shown in
 * seconds. setBuilder must run before any other getter or setter, because all of them dereference
 * the builder.
 */
package pl.rendator.rendator.viewmodel;

import androidx.databinding.BaseObservable;

import pl.rendator.rfcore.parse.check.template.creator.TestType;
import pl.rendator.rfcore.scheduler.TestSchedule;

public class ScheduleObservable extends BaseObservable {
    /**
     * Holds twelve test types in a fixed order.
     */
    public static final TestType[] TEST_TYPES = new TestType[]{
            TestType.PING,
            TestType.FULL,
            TestType.YOUTUBE,
            TestType.VKONTAKTE,
            TestType.FULL_AND_YOUTUBE,
            TestType.FULL_AND_VKONTAKTE,
            TestType.FULL_AND_VIDEO,
            TestType.YOUTUBE_PRO,
            TestType.VKONTAKTE_PRO,
            TestType.FULL_AND_YOUTUBE_PRO,
            TestType.FULL_AND_VKONTAKTE_PRO,
            TestType.FULL_AND_VIDEO_PRO
    };

    private TestSchedule.Builder scheduleBuilder;

    private long toMillis(long intervalSeconds) {
        return intervalSeconds * 1000;
    }

    /**
     * Integer division truncates, so 1500 ms reads back as 1 second.
     */
    private long toSeconds(long intervalMillis) {
        return intervalMillis / 1000;
    }

    public long getMaxCount() {
        return scheduleBuilder.getMaxCount();
    }

    public boolean isMaxCountEnabled() {
        return scheduleBuilder.isMaxCountEnabled();
    }

    public long getMinDistance() {
        return scheduleBuilder.getMinDistance();
    }

    public boolean isMinDistanceEnabled() {
        return scheduleBuilder.isMinDistanceEnabled();
    }

    public long getIntervalSeconds() {
        return toSeconds(scheduleBuilder.getInterval());
    }

    public TestSchedule.Builder getBuilder() {
        return scheduleBuilder;
    }

    public TestType getTestType() {
        return scheduleBuilder.getTestType();
    }

    /**
     * Notifies two ids; the second is also the one setMaxCountEnabled notifies.
     */
    public void setMaxCount(long value) {
        if (ViewBindings.sameLong(scheduleBuilder.getMaxCount(), value)) {
            return;
        }
        // The builder takes an int, so the value is narrowed by the cast and must fit in the int
        // range.
        scheduleBuilder.setMaxCount((int) value);
        notifyPropertyChanged(9);
        notifyPropertyChanged(10);
    }

    public void setMaxCountEnabled(boolean value) {
        if (ViewBindings.objectsEqual(scheduleBuilder.isMaxCountEnabled(), value)) {
            return;
        }
        scheduleBuilder.setMaxCountEnabled(value);
        notifyPropertyChanged(10);
    }

    /**
     * Works like setMaxCount: it notifies two ids, the second shared with setMinDistanceEnabled,
     * and narrows the value with the same int cast.
     */
    public void setMinDistance(long value) {
        if (ViewBindings.sameLong(scheduleBuilder.getMinDistance(), value)) {
            return;
        }
        scheduleBuilder.setMinDistance((int) value);
        notifyPropertyChanged(13);
        notifyPropertyChanged(14);
    }

    public void setMinDistanceEnabled(boolean value) {
        if (ViewBindings.objectsEqual(scheduleBuilder.isMinDistanceEnabled(), value)) {
            return;
        }
        scheduleBuilder.setMinDistanceEnabled(value);
        notifyPropertyChanged(14);
    }

    public void setIntervalSeconds(long value) {
        // The comparison happens in milliseconds, so 90 seconds matches a stored 90000.
        if (ViewBindings.sameLong(scheduleBuilder.getInterval(), toMillis(value))) {
            return;
        }
        scheduleBuilder.setInterval(toMillis(value));
        notifyPropertyChanged(24);
    }

    /**
     * Replacing the builder can change every property, so all six ids used by the setters are
     * notified, with no equality check first.
     */
    public void setBuilder(TestSchedule.Builder value) {
        this.scheduleBuilder = value;
        notifyPropertyChanged(24);
        notifyPropertyChanged(14);
        notifyPropertyChanged(13);
        notifyPropertyChanged(10);
        notifyPropertyChanged(9);
        notifyPropertyChanged(55);
    }

    public void setTestType(TestType testType) {
        if (ViewBindings.objectsEqual(getTestType(), testType)) {
            return;
        }
        scheduleBuilder.setTestType(testType);
        notifyPropertyChanged(55);
    }
}
