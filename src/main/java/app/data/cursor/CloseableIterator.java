/*
 * Iterator whose caller must call close to release the underlying resource.
 */
package app.data.cursor;

import java.util.Iterator;

public interface CloseableIterator<T> extends Iterator<T> {
    void close();
}
