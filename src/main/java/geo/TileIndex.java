package geo;

public class TileIndex {
    public int pixelX;
    public int pixelY;
    public int zoom;
    public int offsetX;
    public int offsetY;
    public int tileX;
    public int tileY;
    public String url;

    public TileIndex() {
        url = null;
    }

    /**
     * x1 and y1 are map pixel units. The tile fields stay 0 until computeTileIndex fills them.
     */
    public TileIndex(int z1, int x1, int y1) {
        setFromPixel(z1, x1, y1);
    }

    public TileIndex(int z1, int x1, int y1, int xOffset, int yOffset) {
        // Tile position plus offset; the pixel fields stay 0 until tileIndexToGlobalPixel fills
        // them.
        setFromTile(z1, x1, y1, xOffset, yOffset);
    }

    public void setFromPixel (int z1, int x1, int y1) {
        this.zoom = z1;
        this.pixelX = x1;
        this.pixelY = y1;
        this.tileX = 0;
        this.tileY = 0;
        this.offsetX = 0;
        this.offsetY = 0;
        // Clearing url keeps a URL from a previous use from surviving reuse of the object.
        url = null;
    }

    public void setFromTile (int z1, int x1, int y1, int xOffset, int yOffset) {
        this.zoom = z1;
        this.tileX = x1;
        this.tileY = y1;
        this.offsetX = xOffset;
        this.offsetY = yOffset;
        this.pixelX = 0;
        this.pixelY = 0;
        url = null;
    }
}
