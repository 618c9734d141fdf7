/*
 * Tests ImageUtils.downloadBitmap against the stub server started before each test. A served image
 * must decode to 24×24 with the expected pixel colour. A missing image or an unlisted host must
 * return null without blocking the downloads that follow.
 */
package app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import testing.AppRunner;

@RunWith(AppRunner.class)
public class ImageUtilsTest {

    @Before
    public void startServer() throws Exception {
        stub.StubServer.start();
    }

    @Test
    public void downloadsAndDecodesTheServersImage() {
        Bitmap bitmap = ImageUtils.downloadBitmap("http://www.service.example/images/marker.png");

        assertNotNull(bitmap);
        assertEquals(24, bitmap.getWidth());
        assertEquals(24, bitmap.getHeight());
        assertEquals(0xFF3366CC, bitmap.getPixel(5, 5));
    }

    /**
     * The timeout turns a download stuck waiting for a free pooled connection into a failure
     * instead of a hang.
     */
    @Test(timeout = 20000)
    public void missingImageOrFailedRequestGivesNullAndLaterDownloadsStillWork() {
        // More 404s than the pool's two connections per host: an unread 404 body would hold one each.
        for (int i = 0; i < 3; i++) {
            assertNull(ImageUtils.downloadBitmap("http://www.service.example/images/nothing.png"));
        }
        // Covers a request that fails outright; a successful download must still follow it.
        assertNull(ImageUtils.downloadBitmap("http://unlisted.example/images/marker.png"));
        assertNotNull(ImageUtils.downloadBitmap("http://www.service.example/images/marker.png"));
    }
}
