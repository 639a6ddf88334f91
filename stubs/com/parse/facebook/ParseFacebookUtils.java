/*
 * Stand-in for ParseFacebookUtils (Parse's Facebook sign-in module). The Facebook SDK it needs is
 * not served, so Facebook sign-in is not available: initialize only records the context.
 */
package com.parse.facebook;

import android.content.Context;

public final class ParseFacebookUtils {

    private static Context context;

    private ParseFacebookUtils() {
    }

    public static void initialize(Context context) {
        ParseFacebookUtils.context = context.getApplicationContext();
    }
}
