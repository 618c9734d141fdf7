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
        public void onTileCancelled(int jobId, boolean abortInFlight);

        public void onTileLoaded(TileItem item);

        public void onTileUpdated(int from, int to, TileItem item);

        public void onTilesCleared();
    }

    public static interface TileStreamCallback {
        public void onStreamLoaded(InputStream is, int length, TileItem item, int status);
    }
    
    /**
     * The hash depends only on mode and tile key. Every request for one tile in one mode gets the
     * same hash, whatever its URL.
     */
    private final int hash;
    private final String url;
    private final int mode;
    private final int tileKey;
    private final int priority;
    private final TileStreamCallback callback;
    private Bitmap bitmap;
    private int type;

    public static int hashOf(int mode, int tileKey) {
        String key = mode + ":" + tileKey;
        return key.hashCode();
    }

    public TileItem(String url, int mode, int tileKey, int priority, TileStreamCallback callback) {
        this.hash = hashOf(mode, tileKey);
        this.url = url;
        this.mode = mode;
        this.tileKey = tileKey;
        this.priority = priority;
        this.callback = callback;
        this.bitmap = null;
        this.type = 0;
    }

    @Override
    public int getPriority() {
        // MapEngine passes the tile's overlap with the viewport as the queue priority.
        return priority;
    }

    @Override
    public int getType() {
        // Reports the type last passed to setType. It is 0 until then.
        return type;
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

    public int getMode() {
        return mode;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getTileKey() {
        return tileKey;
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
