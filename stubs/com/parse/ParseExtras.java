/*
 * Stands in for two members the Parse SDK the app was written against had and Parse 1.17.3 has
 * not: Parse.pause(Context, boolean) and the ParseFile(url, name) constructor. Both reach the
 * SDK's own package-private parts: pause holds or resumes the SDK's eventually queue, so saves
 * queued with saveEventually wait while a test runs; uploadedFile builds a ParseFile for a file
 * already on the server the way the SDK decodes one from JSON.
 */
package com.parse;

import org.json.JSONException;
import org.json.JSONObject;

public final class ParseExtras {

    private ParseExtras() {
    }

    public static void pause(boolean paused) {
        if (!Parse.isInitialized()) return;

        ParseEventuallyQueue queue = Parse.getEventuallyQueue();
        if (paused) {
            // The SDK's pause fails pending saves while it walks them, and a failed save may leave
            // that list at once: the walk is taken again until it completes.
            while (true) {
                try {
                    queue.pause();
                    break;
                } catch (java.util.ConcurrentModificationException e) {
                    // walk again
                }
            }
        } else {
            queue.resume();
        }
    }

    public static ParseFile uploadedFile(String url, String name) {
        try {
            JSONObject json = new JSONObject().put("__type", "File").put("name", name).put("url", url);
            return (ParseFile) ParseDecoder.get().decode(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
