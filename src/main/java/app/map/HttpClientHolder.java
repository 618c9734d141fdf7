/*
 * Gives the app one shared Apache HttpClient whose pooled connection manager can serve several
 * threads at once.
 */
package app.map;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/**
 * Holds the one HttpClient that ImageUtils downloads with; its pooled connection manager lets
 * several threads download at once.
 */
public class HttpClientHolder {
    /**
     * Created once when the class loads and never replaced, so every caller shares this client and
     * its connection pool.
     */
    private static final HttpClient client = new DefaultHttpClient(new PoolingClientConnectionManager());

    /**
     * The response comes back unread; the caller reads its entity, and with a pooled manager the
     * connection only returns to the pool once that entity is consumed.
     */
    public static HttpResponse execute(HttpUriRequest request) throws IOException {
        return client.execute(request);
    }
}
