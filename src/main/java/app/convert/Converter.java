package app.convert;

/**
 * Converts an object of type F to an object of type T
 */
public interface Converter<F, T> {
    /**
     * Returns the converted value for the given source.
     */
    T convert(F from);
}
