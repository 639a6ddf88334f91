/*
 * Logger backed by android.util.Log that writes only error-level messages; verbose and debug calls
 * are accepted and discarded. The stored tag is only read and set; the Log.e calls use the tag
 * argument they are given.
 */
package app.logging.android;

import android.util.Log;

import app.log.Logger;

public class AndroidLogger implements Logger {

    @Override
    public void verbose(String tag, String message) {

    }

    @Override
    public void verboseWithThrowable(String tag, String message, Throwable t) {

    }

    @Override
    public void error(String tag, String message) {
        Log.e(tag, message);
    }

    @Override
    public void errorWithThrowable(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }

    @Override
    public void debug(String tag, String message) {

    }

    @Override
    public void debugWithThrowable(String tag, String message, Throwable t) {

    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Starts empty, so getTag returns "" until setTag is called.
     */
    private String tag = "";
}
