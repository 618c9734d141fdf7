/*
 * Mutable record of one tile position at a zoom, given either in map pixel units or as a tile plus
 * an offset, with an optional URL that GeoProjection.computeTileIndex can fill. Each setter zeroes
 * the fields of the other form and clears url.
 */
package geo;

public class TileIndex {
    public int pixelX;
    public int pixelY;
    public int zoom;
    public int offsetX;
    public int offsetY;
    public int tileX;
    public int tileY;
    /**
     * null unless computeTileIndex built a URL for a tile that flags reported missing.
     */
    public String url;

    public TileIndex() {
        url = null;
    }

    /**
     * pixelX and pixelY are map pixel units. The tile fields stay 0 until computeTileIndex fills them.
     */
    public TileIndex(int zoom, int pixelX, int pixelY) {
        setFromPixel(zoom, pixelX, pixelY);
    }

    public TileIndex(int zoom, int tileX, int tileY, int xOffset, int yOffset) {
        setFromTile(zoom, tileX, tileY, xOffset, yOffset);
    }

    public void setFromPixel (int zoom, int pixelX, int pixelY) {
        this.zoom = zoom;
        this.pixelX = pixelX;
        this.pixelY = pixelY;
        this.tileX = 0;
        this.tileY = 0;
        this.offsetX = 0;
        this.offsetY = 0;
        url = null;
    }

    public void setFromTile (int zoom, int tileX, int tileY, int xOffset, int yOffset) {
        this.zoom = zoom;
        this.tileX = tileX;
        this.tileY = tileY;
        this.offsetX = xOffset;
        this.offsetY = yOffset;
        this.pixelX = 0;
        this.pixelY = 0;
        url = null;
    }
}
