/*
 * Holds one delayed-task entry: a time value, the Runnable to run and a creation timestamp.
 * Equality, hashing and toString cover all three fields, so two entries with the same time and
 * Runnable still differ when they were created at different moments.
 */
package pl.rendator.rfcore.scheduler;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * A "schedule entry" for delayed task
 */
public final class CoroutineScheduledTask {
    private final long time;
    private final Runnable task;
    private final long createdAt;

    public CoroutineScheduledTask(long time, Runnable task, long clockNanos) {
        this.time = time;
        this.task = task;
        this.createdAt = clockNanos;
    }

    public CoroutineScheduledTask(long time, Runnable task, long createdAt, int defMask, DefaultConstructorMarker defaultConstructorMarker) {
        // Bit 4 of defMask picks the default. With defMask 4 the passed createdAt is ignored and
        // System.nanoTime() is used; with 0 the passed value is kept.
        this(time, task, (defMask & 4) != 0 ? System.nanoTime() : createdAt);
    }

    public final Runnable getTask() {
        return task;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof CoroutineScheduledTask)) return false;
        if (time != ((CoroutineScheduledTask) other).time) return false;
        if (!Intrinsics.areEqual(task, ((CoroutineScheduledTask) other).task)) return false;
        return createdAt == ((CoroutineScheduledTask) other).createdAt;
    }

    @Override
    public int hashCode() {
        return (Long.hashCode(time) * 31 + task.hashCode()) * 31 + Long.hashCode(createdAt);
    }

    @Override
    public String toString() {
        return "CoroutineScheduledTask(time=" + time + ", task=" + task + ", createdAt=" + createdAt + ")";
    }
}
