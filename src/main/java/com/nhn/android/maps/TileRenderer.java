/*
 * Draws the visible tile grid onto a canvas, and keeps a copy of an earlier view to paint behind
 * tiles that still show the blank image. drawTiles walks every tile index from the model's visible
 * minimum to its maximum. For each tile, renderTile chooses the tile's bitmap or the blank image,
 * clips it to the view, draws it scaled or unscaled, and adds the area of real tiles to a pixel
 * count. The caching flag runs the same pass in a counting or off-screen mode for renderToCache,
 * and the pixelsDrawn value from the last normal pass decides whether a cache is taken. The blank
 * image, projection and model must be set before any rendering.
 */
package com.nhn.android.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import app.map.BaseRenderer;
import app.map.MapEngine;
import app.map.Tile;
import geo.Flags;
import geo.MathUtil;
import geo.PixelPoint;
import geo.PixelRect;
import geo.Size;

final class TileRenderer extends BaseRenderer
{
  /**
   * Reused scratch rectangles, so a PixelRect returned by renderTile is overwritten by the next
   * call.
   */
  private final PixelRect tileRect = new PixelRect();
  private final PixelRect viewRect = new PixelRect();
  private final RectF dstRect = new RectF();
  private final MapView mapView;
  private Paint filterPaint = null;
  /**
   * Bitmap drawn behind blank tiles; cachedRect holds the visible bounds it was taken from, and
   * both are set and cleared together.
   */
  private Bitmap cachedBitmap = null;
  private PixelRect cachedRect = null;
  private final Rect srcRect = new Rect();
  private final RectF dstRectF = new RectF();
  /**
   * True only during the passes inside renderToCache; it sends the pixel count to cachedPixels and
   * stops the cache from being drawn under tiles.
   */
  private boolean caching = false;
  /**
   * Set by the off-screen path of renderToCache; together with caching it leaves blank tiles
   * undrawn, so the transparent cache keeps holes where no real tile exists.
   */
  private boolean argb8888 = false;
  /**
   * When true, renderToCache adopts the zoom snapshot bitmap as the cache instead of drawing a new
   * bitmap.
   */
  private static boolean recycleOnClear = true;
  private Bitmap blankTile;
  /**
   * Visible area of non-blank tiles from the last normal pass (onTileReady also adds to it);
   * renderTiles compares it with the view area.
   */
  private int pixelsDrawn;
  private int cachedPixels;
  private Paint gridPaint;
  private MapProjection projection;
  private MapEngine model;

  protected TileRenderer(MapView mapView)
  {
    this.mapView = mapView;
    this.blankTile = null;
    this.gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  }

  /**
   * Fetches the tile at grid index x, y from the model and renders it; renderTiles ignores the
   * returned rectangle.
   */
  private PixelRect drawTileAt(int x, int y, Canvas canvas)
  {
    return renderTile(this.model.getOrCreateTile(x, y, true), canvas);
  }

  // Returns the visible part of the tile, or null when nothing of it was drawn.
  private PixelRect renderTile(Tile tile, Canvas canvas)
  {
    if (tile != null)
    {
      if (this.blankTile == null)
        throw new IllegalStateException("You should set blank tile image with size of 256x256 prior to rendering NMapView.");
      Bitmap bitmap;
      // A tile in any of these three states is drawn with the shared blank image instead of its
      // own bitmap.
      if ((!tile.isStateTwo()) && (!tile.isStateOne()) && (!tile.isStateEight()))
        bitmap = tile.getBitmap();
      else
        bitmap = this.blankTile;
      // While building an ARGB_8888 cache, blank tiles are skipped so that only real tiles land in
      // the cache.
      if ((this.caching) && (bitmap == this.blankTile) && (this.argb8888))
        bitmap = null;
      if ((bitmap != null) && (this.model.hasOverlap(tile)))
      {
        // Fills tileRect and also dstRect, the scaled destination that drawTileScaled reads, so
        // this call must run before any drawing.
        PixelRect tileBounds = this.projection.computeTileBounds(tile, this.tileRect, this.dstRect);
        Size viewSize = this.projection.getViewSize();
        this.viewRect.setOrigin(0, 0);
        this.viewRect.setSize(viewSize.width, viewSize.height);
        // visibleRect is the shared viewRect, so the caller gets a rectangle that the next call
        // changes.
        PixelRect visibleRect = this.viewRect;
        // Clips the view rectangle to the tile in place; for example, a 480x800 view and a
        // 256-pixel tile at (400,-100) leave 80x156 visible.
        if (visibleRect.intersect(tileBounds))
        {
          // With a null canvas (onTileReady, or the snapshot-adopting cache pass) the tile is only
          // measured and counted, not drawn.
          if (canvas != null)
          {
            if (this.projection.isScaled())
              drawTileScaled(canvas, tile, bitmap, tileBounds);
            else
              drawTileBitmap(canvas, tile, bitmap, tileBounds);
          }
          // Blank tiles are not counted, so the totals measure real coverage only; in the example
          // above 12480 pixels are added.
          if (bitmap != this.blankTile)
          {
            int area = visibleRect.getWidth() * visibleRect.getHeight();
            if (!this.caching)
              this.pixelsDrawn += area;
            else
              this.cachedPixels += area;
          }
          return visibleRect;
        }
      }
    }
    return null;
  }

  // Fills a blank tile with the matching part of the cached bitmap.
  private void drawCachedTile(Canvas canvas, Bitmap bitmap, PixelRect tileBounds, RectF drawRect)
  {
    // Only blank tiles get the underlay, and only when a cache exists.
    if ((bitmap == this.blankTile) && (this.cachedBitmap != null))
    {
      PixelRect screenBounds = this.projection.convertBoundsToScreen(tileBounds);
      PixelRect overlap = new PixelRect(this.cachedRect);
      if (overlap.intersect(screenBounds))
      {
        // Maps the overlap into cached bitmap pixels with the vertical axis flipped; for example,
        // cachedRect width 1000 and bitmap width 500 give scaleX 0.5, so overlap x 200..400
        // becomes source columns 100..200.
        float scaleX = this.cachedBitmap.getWidth() * 1.0F / this.cachedRect.getWidth();
        this.srcRect.left = ((int)((overlap.getX() - this.cachedRect.getX()) * scaleX));
        this.srcRect.right = ((int)(scaleX * (overlap.getRight() - this.cachedRect.getX())));
        float scaleY = this.cachedBitmap.getHeight() * 1.0F / this.cachedRect.getHeight();
        // With height 800, scale 1 and origin 0, overlap y 100..300 becomes source rows 500..700,
        // because the top edge comes from the overlap's bottom.
        this.srcRect.top = (this.cachedBitmap.getHeight() - (int)((overlap.getBottom() - this.cachedRect.getY()) * scaleY));
        this.srcRect.bottom = (this.cachedBitmap.getHeight() - (int)(scaleY * (overlap.getY() - this.cachedRect.getY())));
        float left = tileBounds.origin.pixelX;
        float top = tileBounds.origin.pixelY;
        float width = tileBounds.getWidth();
        float height = tileBounds.getHeight();
        // In the scaled path the destination is the float dstRect instead of the tile's integer
        // bounds, so the underlay lines up with the stretched tile.
        if (drawRect != null)
        {
          left = drawRect.left;
          top = drawRect.top;
          width = drawRect.right - left;
          height = drawRect.bottom - top;
        }
        // Places the same overlap in proportion inside the destination, flipped vertically in the
        // same way as the source.
        float dstScaleX = width * 1.0F / screenBounds.getWidth();
        this.dstRectF.left = ((overlap.getX() - screenBounds.getX()) * dstScaleX + left);
        this.dstRectF.right = (left + dstScaleX * (overlap.getRight() - screenBounds.getX()));
        float dstScaleY = 1.0F * height / screenBounds.getHeight();
        float bottom = top + height;
        this.dstRectF.top = (bottom - (overlap.getBottom() - screenBounds.getY()) * dstScaleY);
        this.dstRectF.bottom = (bottom - dstScaleY * (overlap.getY() - screenBounds.getY()));
        Paint paint = getFilterPaint();
        canvas.drawBitmap(this.cachedBitmap, this.srcRect, this.dstRectF, paint);
      }
    }
  }

  private void drawTileBitmap(Canvas canvas, Tile tile, Bitmap bitmap, PixelRect tileBounds)
  {
    Paint paint = null;
    // Bitmap filtering is used only in RGB_565 mode.
    if (this.mapView.isRgb565Mode())
      paint = getFilterPaint();
    canvas.drawBitmap(bitmap, tileBounds.origin.pixelX, tileBounds.origin.pixelY, paint);
    // The tile's spare bitmap is drawn over the tile only outside the default config and while
    // labels are shown.
    if ((!Tile.isDefaultConfig()) && (this.model.isShowLabel()))
    {
      Bitmap spareBitmap = tile.getSpareBitmap();
      if (spareBitmap != null)
        canvas.drawBitmap(spareBitmap, tileBounds.origin.pixelX, tileBounds.origin.pixelY, paint);
    }
    // drawCachedTile draws nothing for non-blank tiles, so only blank tiles show the cached image.
    if (!this.caching)
      drawCachedTile(canvas, bitmap, tileBounds, null);
    // Highlight mode draws a rectangle over the tile bounds, using the model's getLastZoom value
    // as the colour.
    if (this.model.isHighlighted())
    {
      this.gridPaint.setColor(this.model.getLastZoom());
      int x = tileBounds.origin.pixelX;
      int y = tileBounds.origin.pixelY;
      canvas.drawRect(x, y, x + tileBounds.size.width, y + tileBounds.size.height, this.gridPaint);
    }
  }

  private void renderTiles(Canvas canvas)
  {
    // Only the counter for the current mode is reset, so a cache pass leaves the last on-screen
    // count intact for later checks.
    if (!this.caching)
      this.pixelsDrawn = 0;
    else
      this.cachedPixels = 0;
    PixelPoint visibleMin = this.model.getVisibleMin();
    PixelPoint visibleMax = this.model.getVisibleMax();
    // Both bounds are inclusive.
    for (int x = visibleMin.pixelX; x <= visibleMax.pixelX; x++)
    {
      for (int y = visibleMin.pixelY; y <= visibleMax.pixelY; y++)
      {
        drawTileAt(x, y, canvas);
      }
    }
    if ((!this.caching) && (this.cachedBitmap != null))
    {
      Size viewSize = this.projection.getViewSize();
      // Once real tiles cover most of the view the cache is no longer needed.
      if ((float) this.pixelsDrawn / (viewSize.width * viewSize.height) > 0.8F)
        recycleCache();
    }
  }

  private void drawTileScaled(Canvas canvas, Tile tile, Bitmap bitmap, PixelRect tileBounds)
  {
    Paint paint = null;
    if (this.mapView.isRgb565Mode())
      paint = getFilterPaint();
    // An unscaled blit is used when the bitmap already matches the destination size within float
    // tolerance; otherwise the whole bitmap is stretched into dstRect.
    if ((MathUtil.floatsEqual(bitmap.getWidth(), this.dstRect.width())) && (MathUtil.floatsEqual(bitmap.getHeight(), this.dstRect.height())))
    {
      canvas.drawBitmap(bitmap, this.dstRect.left, this.dstRect.top, paint);
      if ((!Tile.isDefaultConfig()) && (this.model.isShowLabel()))
      {
        Bitmap spareBitmap = tile.getSpareBitmap();
        if (spareBitmap != null)
          canvas.drawBitmap(spareBitmap, this.dstRect.left, this.dstRect.top, paint);
      }
    }
    else
    {
      canvas.drawBitmap(bitmap, null, this.dstRect, paint);
      if ((!Tile.isDefaultConfig()) && (this.model.isShowLabel()))
      {
        Bitmap spareBitmap = tile.getSpareBitmap();
        if (spareBitmap != null)
          canvas.drawBitmap(spareBitmap, null, this.dstRect, paint);
      }
      Log.w("NMapTileRenderer", "scaled drawing: " + (bitmap == this.blankTile ? "blankTileImage" : "tileImage"));
      Log.w("NMapTileRenderer", "scaled drawing: " + bitmap.getWidth() + ", " + bitmap.getHeight() + " = > " + this.dstRect.width() + ", " + this.dstRect.height());
    }
    if (!this.caching)
    {
      // Passes dstRect so the underlay follows the scaled destination.
      drawCachedTile(canvas, bitmap, tileBounds, this.dstRect);
    }
    if (this.model.isHighlighted())
    {
      this.gridPaint.setColor(this.model.getLastZoom());
      int x = tileBounds.origin.pixelX;
      int y = tileBounds.origin.pixelY;
      canvas.drawRect(x, y, x + tileBounds.size.width, y + tileBounds.size.height, this.gridPaint);
    }
  }

  private void recycleCache()
  {
    if (this.cachedBitmap != null)
    {
      // When recycleOnClear is true the cache may still be the live zoom snapshot bitmap;
      // onBitmapReleased then returns false and gives recycling back to the snapshot, so only the
      // reference is dropped here.
      if ((!recycleOnClear) || (this.mapView.getMapController().getZoomAnimation().onBitmapReleased(this.cachedBitmap)))
        this.cachedBitmap.recycle();
      this.cachedBitmap = null;
      this.cachedRect.clear();
    }
  }

  /**
   * A single filtering Paint, created on first use and shared by every draw that needs it.
   */
  private Paint getFilterPaint()
  {
    if (this.filterPaint == null)
    {
      this.filterPaint = new Paint();
      this.filterPaint.setFilterBitmap(true);
    }
    return this.filterPaint;
  }

  @Override
  public void onTileReady(Tile tile)
  {
    // Renders with a null canvas only to test whether the tile is visible, which also adds its
    // area to the pixel count; the view is invalidated only for visible tiles.
    if (renderTile(tile, null) == null)
      return;
    this.mapView.invalidate();
  }

  @Override
  public boolean isLoading()
  {
    if (Flags.animationLoading)
      return this.projection.isAnimating();
    return false;
  }

  protected void onSizeChanged(int width, int height)
  {
    this.mapView.postInvalidate();
  }

  protected void setBlankTileImage(Bitmap blankTile)
  {
    // A wrong size only logs a warning; the image is still accepted.
    if ((blankTile.getWidth() != 256) || (blankTile.getHeight() != 256))
      Log.w("NMapTileRenderer", "NMapView should have a blank tile image with size of 256x256, not of " + blankTile.getWidth() + "x" + blankTile.getHeight());
    this.blankTile = blankTile;
  }

  protected void drawTiles(Canvas canvas)
  {
    // Save and restore keep any changes made to the canvas during the pass from leaking to the
    // caller.
    canvas.save();
    renderTiles(canvas);
    canvas.restore();
  }

  protected void setProjection(MapProjection projection)
  {
    this.projection = projection;
  }

  protected void setModel(MapEngine model)
  {
    this.model = model;
  }

  protected void onTilesChanged(boolean prune)
  {
    // Pruning happens before the redraw is posted.
    if (prune)
      this.model.pruneAtCenter();
    requestRedraw();
  }

  // Keeps the tiles now on screen as a cache drawn behind blank tiles; returns true when the given bitmap itself is kept.
  protected boolean renderToCache(int width, int height, Bitmap snapshotBitmap)
  {
    // No cache is taken while the model is targeting, or when the last normal pass drew no real
    // tile.
    if (this.model.isTargeting())
    {
      return false;
    }
    if (this.pixelsDrawn == 0)
    {
      return false;
    }
    // Any earlier cache is released first, so at most one exists.
    recycleCache();
    // Adopting path: a counting-only pass checks that real tiles are visible, then the snapshot
    // bitmap becomes the cache, and returning true tells the snapshot not to recycle it.
    if (recycleOnClear)
    {
      this.caching = true;
      renderTiles(null);
      this.caching = false;
      if (this.cachedPixels > 0)
      {
        this.cachedBitmap = snapshotBitmap;
        this.cachedRect = this.projection.getVisibleBounds();
        return true;
      }
      return false;
    }
    // Otherwise the tiles are drawn into a new bitmap of view size that this renderer owns, so the
    // method returns false.
    Bitmap.Config config = Tile.DEFAULT_CONFIG;
    if (this.mapView.isRgb565Mode())
      config = Bitmap.Config.RGB_565;
    Bitmap bitmap = Bitmap.createBitmap(width, height, config);
    if (bitmap != null)
    {
      Canvas cacheCanvas = new Canvas(bitmap);
      if (config == Bitmap.Config.ARGB_8888)
      {
        // An ARGB_8888 cache starts transparent, and blank tiles are later skipped, so uncovered
        // areas stay see-through.
        cacheCanvas.drawColor(Color.TRANSPARENT);
        this.argb8888 = true;
      }
      else
        this.argb8888 = false;
      this.caching = true;
      renderTiles(cacheCanvas);
      this.caching = false;
      // A bitmap with no real tile pixels is recycled instead of being kept.
      if (this.cachedPixels > 0)
      {
        this.cachedBitmap = bitmap;
        this.cachedRect = this.projection.getVisibleBounds();
      }
      else
        bitmap.recycle();
    }
    return false;
  }

  protected void requestRedraw()
  {
    this.mapView.postInvalidate();
  }

  protected boolean hasLoadingTile()
  {
    // Checks the same inclusive grid as renderTiles without the creation flag, and returns true at
    // the first tile in state eight.
    PixelPoint visibleMin = this.model.getVisibleMin();
    PixelPoint visibleMax = this.model.getVisibleMax();
    for (int x = visibleMin.pixelX; x <= visibleMax.pixelX; x++)
      for (int y = visibleMin.pixelY; y <= visibleMax.pixelY; y++)
      {
        Tile tile = this.model.getOrCreateTile(x, y, false);
        if ((tile != null) && (tile.isStateEight()))
          return true;
      }
    return false;
  }
}
