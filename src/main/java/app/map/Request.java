/*
 * Closes any Closeable and skips a null one.
 */
package app.map;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helper: closes what was opened, and skips what never was (null).
 */
public class Request {

    /**
     * Exceptions thrown by close reach the caller unchanged.
     */
    public static void close(Closeable closeable) throws IOException {
        if (closeable != null) {
            closeable.close();
        }
    }
}
