package app.reflect;

/**
 * Behaves like DirectAccessor apart from the extra call made on construction.
 */
public class DefaultAccessor extends DirectAccessor {
    public DefaultAccessor() {
        n.b.a.i_2.b("");
    }
}
