/*
 * Stand-in for ParseFacebookUtils (Parse's Facebook sign-in module). The Facebook SDK it needs is
 * not served, so Facebook sign-in is not available and there is nothing to set up.
 */
package com.parse.facebook;

import android.content.Context;

public final class ParseFacebookUtils {

    private ParseFacebookUtils() {
    }

    public static void initialize(Context context) {
    }
}
