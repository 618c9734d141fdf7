/*
 * Animates zoom changes by capturing the current map (tiles plus overlays that are shown and have
 * labels) into a snapshot bitmap, then drawing it through a scale transformation and a fade.
 * startZoom and startZoomLevel capture a snapshot when none exists, fix a pivot and geo center,
 * and queue a 250 ms linear ScaleAnimation. drawFrame applies the animation on each frame and
 * passes the matrix to the projection; when the scale ends it starts a 100 ms fade, and when the
 * fade ends it tears everything down, which cancel does at once. The snapshot bitmap may also
 * become TileRenderer's cache, and Snapshot.recyclable with onBitmapReleased decides which side
 * recycles it.
 */
package com.nhn.android.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import app.map.MapEngine;
import app.map.Tile;
import geo.GeoPoint;

public class ZoomAnimation
{
  private static final Bitmap.Config bitmapConfig = Tile.DEFAULT_CONFIG;

  private final Transformation transformation = new Transformation();
  private final AnimationSet animationSet = new AnimationSet(false);
  private final MapView mapView;
  private final MapController mapMover;
  private final TileRenderer tileRenderer;
  private final Paint paint = new Paint();
  private Snapshot snapshot;
  private final MapProjection projection;
  private final MapEngine model;
  /**
   * True while the closing fade runs; the next end of the animation set then triggers teardown.
   */
  private boolean finishing;
  /**
   * Long.MAX_VALUE means no hold; startZoomLevel sets it and drawFrame resets it once the time has
   * passed.
   */
  private long holdUntil;
  private int backgroundColor;

  protected ZoomAnimation(MapView mapView, MapEngine model, MapController mapController, MapProjection projection)
  {
    this.mapView = mapView;
    tileRenderer = mapView.getMapTileRenderer();
    mapMover = mapController;
    this.model = model;
    this.projection = projection;
    snapshot = null;
    finishing = false;
    holdUntil = Long.MAX_VALUE;
    paint.setFilterBitmap(true);
    backgroundColor = -987672;
  }

  /**
   * The same level returns the pinch ratio; for example, going from level 10 to 11 gives 2.0, and
   * from 11 to 10 gives 0.5.
   */
  private float getZoomScale(int fromZoom, int toZoom)
  {
    if (fromZoom == toZoom)
      return snapshot.scale;
    if (fromZoom > toZoom)
      return 0.5F;
    return 2.0F;
  }

  private void startScaleAnimation(float fromScale, float toScale)
  {
    ScaleAnimation scaleAnimation = new ScaleAnimation(fromScale, toScale, fromScale, toScale, snapshot.pivot[0], snapshot.pivot[1]);
    scaleAnimation.setFillAfter(true);
    scaleAnimation.setDuration(250L);
    // Zero sizes are enough because the pivot is given in absolute pixels; startNow ties the start
    // to the current animation time.
    scaleAnimation.initialize(0, 0, 0, 0);
    scaleAnimation.startNow();
    scaleAnimation.setInterpolator(new LinearInterpolator());
    finishing = false;
    // Earlier animations are removed so that only this scale runs.
    animationSet.getAnimations().clear();
    animationSet.addAnimation(scaleAnimation);
  }

  private void applyAnimation(long t)
  {
    this.animationSet.getTransformation(t, this.transformation);
    Matrix matrix = this.transformation.getMatrix();
    // Scale from the current model level to the snapshot level; after a zoom from 10 to 11 this is
    // getZoomScale(11,10) = 0.5.
    float scale = getZoomScale(this.model.getZoom(), this.snapshot.zoomLevel);
    GeoPoint center = this.snapshot.center;
    float[] pivot = this.snapshot.pivot;
    this.projection.updateMatrix(matrix, scale, center, pivot[0], pivot[1]);
  }

  private void startRadiusAnimation()
  {
    // Reads the current scale from the matrix, so a running pinch continues smoothly into the
    // level change instead of jumping.
    float fromScale = this.transformation.getMatrix().mapRadius(1.0F);
    float toScale = getZoomScale(this.snapshot.zoomLevel, this.model.getZoom());
    ScaleAnimation scaleAnimation = new ScaleAnimation(fromScale, toScale, fromScale, toScale, this.snapshot.pivot[0], this.snapshot.pivot[1]);
    scaleAnimation.setFillAfter(true);
    scaleAnimation.setDuration(250L);
    scaleAnimation.initialize(0, 0, 0, 0);
    scaleAnimation.startNow();
    scaleAnimation.setInterpolator(new LinearInterpolator());
    this.finishing = false;
    this.animationSet.getAnimations().clear();
    this.animationSet.addAnimation(scaleAnimation);
  }

  private void startFadeOut()
  {
    // Added next to the ended scale animation, whose fill-after keeps the final scale while the
    // alpha drops to zero.
    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
    alphaAnimation.setFillAfter(true);
    alphaAnimation.setDuration(100L);
    alphaAnimation.initialize(0, 0, 0, 0);
    alphaAnimation.startNow();
    this.animationSet.addAnimation(alphaAnimation);
  }

  private void captureSnapshot()
  {
    Snapshot newSnapshot = new Snapshot();
    int width = this.mapView.getWidth();
    int height = this.mapView.getHeight();
    Bitmap.Config config = bitmapConfig;
    if (this.mapView.isRgb565Mode())
      config = Bitmap.Config.RGB_565;
    newSnapshot.bitmap = Bitmap.createBitmap(width, height, config);
    Canvas canvas = new Canvas(newSnapshot.bitmap);
    // Tiles are drawn first, then each overlay that is shown and has labels is drawn with tap
    // enabled for the call.
    this.tileRenderer.drawTiles(canvas);
    long drawingTime = this.mapView.getDrawingTime();
    for (Overlay overlay : this.mapView.getOverlays())
    {
      if ((!overlay.isHidden()) && (overlay.isShowLabel()))
      {
        overlay.setTapEnabled(true);
        overlay.drawFrame(canvas, this.mapView, false, drawingTime);
        overlay.setTapEnabled(false);
      }
    }
    newSnapshot.zoomLevel = this.model.getZoom();
    // Clearing gives an identity matrix, so a new snapshot's pivot is not remapped by an old
    // transform.
    this.transformation.clear();
    this.snapshot = newSnapshot;
    // If the renderer adopts this bitmap as its cache, recyclable becomes true and
    // Snapshot.recycle leaves the bitmap alone.
    newSnapshot.recyclable = this.tileRenderer.renderToCache(this.mapView.getWidth(), this.mapView.getHeight(), newSnapshot.bitmap);
  }

  protected void setBackgroundColor(int color)
  {
    this.backgroundColor = color;
  }

  protected boolean hasSnapshot()
  {
    return this.snapshot != null;
  }

  protected boolean startZoom(float fromScale, float toScale, int px, int py)
  {
    if (this.snapshot == null)
    {
      captureSnapshot();
      this.mapView.getMapStateReporter().reportState(1, 1);
      this.mapMover.stopMotion();
      // The geo center is taken before any pan, so it refers to the point under the fingers.
      this.snapshot.center = this.projection.getGeoPoint(px, py);
      this.snapshot.screenPoint = new Point(px, py);
      this.snapshot.pivot[0] = px;
      this.snapshot.pivot[1] = py;
      Matrix inverse = new Matrix();
      if (!this.transformation.getMatrix().invert(inverse))
        Log.e("NMapZoomAnimation", "Singular matrix " + this.transformation.getMatrix());
      // Moves the pivot from screen space into snapshot space through the current transform, which
      // matters when a zoom is already running.
      inverse.mapPoints(this.snapshot.pivot);
      // Without rotation, an off-center pivot pans the map by the offset between the center
      // point's projected position and the touch point.
      if ((!this.mapMover.isRotateEnabled()) && (!this.mapView.isCenterPoint(px, py)))
      {
        Point screenPoint = this.projection.toScreenPointFromGeo(this.snapshot.center, null, false);
        this.mapMover.moveBy(screenPoint.x - px, screenPoint.y - py, false);
      }
    }
    // Example: a pinch from scale 1 to scale 2 gives 0.5.
    this.snapshot.scale = (fromScale / toScale);
    this.transformation.clear();
    startScaleAnimation(fromScale, toScale);
    applyAnimation(AnimationUtils.currentAnimationTimeMillis());
    this.mapView.invalidate();
    return true;
  }

  protected boolean isFinished(long t)
  {
    return (this.snapshot == null) || (this.finishing) || (this.animationSet.hasEnded());
  }

  protected boolean onBitmapReleased(Bitmap bitmap)
  {
    // The live snapshot bitmap is kept: recycling passes back to Snapshot.recycle and the caller
    // is told not to recycle it; any other bitmap may be recycled.
    if ((this.snapshot != null) && (bitmap == this.snapshot.bitmap))
    {
      this.snapshot.recyclable = false;
      return false;
    }
    return true;
  }

  protected boolean drawFrame(Canvas canvas, MapView mapView, long t)
  {
    if (this.snapshot == null)
      return false;
    // The background is painted only while an animation is active.
    if (!isFinished(t))
      canvas.drawColor(this.backgroundColor);
    if (t > this.holdUntil)
      this.holdUntil = Long.MAX_VALUE;
    applyAnimation(t);
    // Alpha comes from the fade, or stays at 1 before the fade starts.
    this.paint.setAlpha((int)(255.0F * this.transformation.getAlpha()));
    canvas.save();
    canvas.concat(this.transformation.getMatrix());
    canvas.drawBitmap(this.snapshot.bitmap, 0.0F, 0.0F, this.paint);
    canvas.restore();

    if (this.animationSet.hasEnded())
    {
      // The first end of the animation set starts the fade, and the second end, after the fade,
      // tears down.
      if (this.finishing)
      {
        // onZoomEnd runs only when the model level still equals the snapshot level, as after a
        // pinch with no level change.
        if (this.model.getZoom() == this.snapshot.zoomLevel)
        {
          MapZoomController mapZoomController = this.mapView.getMapZoomController();
          mapZoomController.onZoomEnd(this.snapshot.center, this.snapshot.screenPoint);
        }

        this.animationSet.getAnimations().clear();
        this.snapshot.recycle();
        this.snapshot = null;
        this.finishing = false;
        this.projection.resetMatrices();
        this.mapView.getMapStateReporter().reportState(1, 2);
        // Pruning and a redraw bring back normal tile drawing after the projection matrices are
        // reset.
        this.tileRenderer.onTilesChanged(true);
        return false;
      }
      this.mapMover.endMotion(true);
      this.finishing = true;
      startFadeOut();
    }

    return true;
  }

  protected boolean startZoomLevel(boolean zoomIn, boolean hold, int px, int py)
  {
    int currentZoom = this.model.getZoom();
    int targetZoom;
    if (zoomIn)
      targetZoom = this.model.zoomInLevel();
    else
      targetZoom = this.model.zoomOutLevel();
    // Returns false when the level cannot change or is not valid; nothing is captured in that
    // case.
    if ((currentZoom == targetZoom) || (!this.model.isZoomValid(targetZoom)))
      return false;
    // An existing snapshot is reused, so zooms in quick succession animate the same image.
    if (this.snapshot == null)
      captureSnapshot();
    this.mapView.getMapStateReporter().reportState(1, 1);
    this.mapMover.stopMotion();
    this.snapshot.center = this.projection.getGeoPoint(px, py);
    this.snapshot.screenPoint = new Point(px, py);
    this.snapshot.pivot[0] = px;
    this.snapshot.pivot[1] = py;
    Matrix inverse = new Matrix();
    if (!this.transformation.getMatrix().invert(inverse))
      Log.e("NMapZoomAnimation", "Singular matrix " + this.transformation.getMatrix());
    inverse.mapPoints(this.snapshot.pivot);
    // With rotation enabled, changeZoomLevel receives the center and point; otherwise the level is
    // applied and the map is panned below.
    if (this.mapMover.isRotateEnabled())
      this.mapMover.changeZoomLevel(targetZoom, this.snapshot.center, this.snapshot.screenPoint);
    else
      this.mapMover.applyZoomLevel(targetZoom);
    if ((!this.mapMover.isRotateEnabled()) && (!this.mapView.isCenterPoint(px, py)))
    {
      Point screenPoint = this.projection.toScreenPointFromGeo(this.snapshot.center, null, false);
      this.mapMover.moveBy(screenPoint.x - px, screenPoint.y - py, false);
    }
    startRadiusAnimation();
    applyAnimation(AnimationUtils.currentAnimationTimeMillis());
    // Holds for 300 ms after the start.
    if (hold)
      this.holdUntil = (300L + AnimationUtils.currentAnimationTimeMillis());
    return true;
  }

  protected GeoPoint getSnapshotCenter()
  {
    if (this.snapshot != null)
      return this.snapshot.center;
    return null;
  }

  protected Point getSnapshotPoint()
  {
    if (this.snapshot != null)
      return this.snapshot.screenPoint;
    return null;
  }

  protected void cancel()
  {
    if (this.snapshot != null)
    {
      // When finishing is true, drawFrame has already called endMotion.
      if (!this.finishing)
        this.mapMover.endMotion(true);
      this.animationSet.getAnimations().clear();
      this.snapshot.recycle();
      this.snapshot = null;
      this.finishing = false;
      this.projection.resetMatrices();
      this.mapView.getMapStateReporter().reportState(1, 2);
      this.tileRenderer.onTilesChanged(true);
    }
  }

  private static class Snapshot
  {
    public final float[] pivot;
    public Bitmap bitmap;
    public GeoPoint center;
    public Point screenPoint;
    public boolean recyclable;
    public int zoomLevel;
    public float scale;

    public Snapshot()
    {
      this.scale = 1.0F;
      this.recyclable = false;
      this.pivot = new float[2];
    }

    /**
     * A recyclable bitmap is owned by TileRenderer, so here only the reference is dropped;
     * otherwise the bitmap is recycled.
     */
    public void recycle()
    {
      if (this.bitmap == null)
        return;
      if (!this.recyclable)
        this.bitmap.recycle();
      this.bitmap = null;
    }
  }
}
