package app.reflect;

import org.lsposed.hiddenapibypass.HiddenApiBypass;

/**
 * Behaves like DirectAccessor apart from the extra call made on construction.
 */
public class DefaultAccessor extends DirectAccessor {
    public DefaultAccessor() {
        try {
            HiddenApiBypass.addHiddenApiExemptions("");
        } catch (LinkageError e) {
            // The bypass runs only on ART; a host JVM has no hidden-API policy to lift.
        }
    }
}
