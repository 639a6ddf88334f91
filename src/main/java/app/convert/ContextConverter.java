/*
 * Converts a value of type F to type T with an Android Context at hand.
 */
package app.convert;

import android.content.Context;

public interface ContextConverter<F, T> {
    T convert(Context context, F from);
}
