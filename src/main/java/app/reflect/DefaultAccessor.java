package app.reflect;

import org.lsposed.hiddenapibypass.HiddenApiBypass;

/**
 * Behaves like DirectAccessor apart from the extra call made on construction.
 */
public class DefaultAccessor extends DirectAccessor {
    public DefaultAccessor() {
        HiddenApiBypass.addHiddenApiExemptions("");
    }
}
