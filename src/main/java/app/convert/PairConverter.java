/*
 * Converter whose input is a Pair, plus an overload that takes the two parts separately.
 */
package app.convert;

import android.util.Pair;

public interface PairConverter<T, A, R> extends Converter<Pair<T, A>, R> {
    R convert(T arg1, A arg2);
}
