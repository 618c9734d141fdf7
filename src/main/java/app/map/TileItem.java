package app.map;

import android.graphics.Bitmap;

import java.io.InputStream;

import app.net.Job;

/**
 * Tile 하나를 요청하는 Job.
 */
public class TileItem implements Job {

    /**
     * Tile item에 대한 listener
     */
    public static interface TileListener {
        public void onTileComplete(int index, boolean success);

        public void onTileLoaded(TileItem item);

        public void onTileUpdated(int from, int to, TileItem item);

        public void onTilesCleared();
    }

    public static interface TileStreamCallback {
        public void onStreamLoaded(InputStream is, int length, TileItem item, int status);
    }
    
    /**
     * The hash depends only on width and height. Every 256x256 tile gets the hash of "256:256",
     * whatever its URL.
     */
    private final int hash;
    private final String url;
    private final int width;
    private final int height;
    private final int zoomLevel;
    private final TileStreamCallback callback;
    private Bitmap bitmap;
    private int state;

    public static int hashOf(int width, int height) {
        String key = width + ":" + height;
        return key.hashCode();
    }

    public TileItem(String url, int width, int height, int zoomLevel, TileStreamCallback callback) {
        this.hash = hashOf(width, height);
        this.url = url;
        this.width = width;
        this.height = height;
        this.zoomLevel = zoomLevel;
        this.callback = callback;
        this.bitmap = null;
        this.state = 0;
    }

    @Override
    public int getPriority() {
        // The zoom level is used as the queue priority.
        return zoomLevel;
    }

    @Override
    public int getType() {
        // Reports the state last passed to setState. It is 0 until then.
        return state;
    }

    @Override
    public String getCookie() {
        return null;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public int getId() {
        return this.hash;
    }

    @Override
    public void writeTo(Object data, int length, int status) {
        // Data that is not an InputStream reaches the callback as a null stream. The callback
        // is still invoked.
        InputStream ins = null;
        if (data instanceof InputStream)
            ins = (InputStream) data;
        if (callback != null)
            callback.onStreamLoaded(ins, length, this, status);
    }

    @Override
    public void seek(long pos) {
    }

    public int getWidth() {
        return width;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getHeight() {
        return height;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * After recycle the pixels cannot be used, so the reference is cleared and repeat calls do
     * nothing.
     */
    public void recycleBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

}
