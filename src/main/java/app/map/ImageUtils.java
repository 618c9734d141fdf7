/*
 * Downloads an image with an HTTP GET and decodes the body into a Bitmap. It returns null when the
 * status is not 200 or an I/O error occurs, and always releases the response entity before
 * returning.
 */
package app.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;

public class ImageUtils {

    /**
     * The inner finally closes the content stream. The outer finally then consumes the entity, so
     * both run on success, on a non-200 return and on errors.
     */
    public static Bitmap downloadBitmap(String url) {
        final HttpGet getRequest = new HttpGet(url);
        HttpEntity entity = null;

        try {
            HttpResponse response = HttpClientHolder.execute(getRequest);
            final StatusLine statusLine = response.getStatusLine();
            final int statusCode = statusLine.getStatusCode();
            entity = response.getEntity();
            // This return still passes through the outer finally, so the body of an error response
            // is consumed too.
            if (statusCode != HttpStatus.SC_OK) {
                return null;
            }

            InputStream inputStream = null;
            try {
                inputStream = entity.getContent();
                // BitmapFactory.decodeStream returns null for data it cannot decode, so a 200
                // response can still yield null.
                final Bitmap bitmap = BitmapFactory
                        .decodeStream(inputStream);
                return bitmap;
            } catch (IOException e) {
                Log.e("ImageUtilities", "Could not load image from " + url,
                        e);
                return null;
            } finally {
                try {
                    Request.close(inputStream);
                    Request.close(null);
                } catch (IOException e) {
                    Log.e("ImageUtilities",
                            "Could not load image from " + url, e);
                }
            }
        } catch (IOException e) {
            Log.e("ImageUtilities", "Could not load image from " + url, e);
        } finally {
            // The entity is null when execute throws before a response is received.
            if (entity != null) {
                try {
                    entity.consumeContent();
                } catch (IOException e) {
                    Log.e("ImageUtilities", "Could not load image from " + url, e);
                }
            }
        }

        return null;
    }

}
