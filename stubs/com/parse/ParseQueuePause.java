/*
 * Stands in for Parse.pause(Context, boolean), which the Parse SDK the app was written against had
 * and Parse 1.17.3 has not. It reaches the SDK's own (package-private) eventually queue, so saves
 * queued with saveEventually wait while a test runs and go on when it is resumed.
 */
package com.parse;

public final class ParseQueuePause {

    private ParseQueuePause() {
    }

    public static void pause(boolean paused) {
        if (!Parse.isInitialized()) return;

        ParseEventuallyQueue queue = Parse.getEventuallyQueue();
        if (paused) {
            queue.pause();
        } else {
            queue.resume();
        }
    }
}
