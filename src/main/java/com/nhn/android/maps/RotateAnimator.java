/*
 * Keeps the map's rotation angle as two matrix pairs, one rotating about the origin and one about
 * the view center, each with its inverse. setAngle rebuilds all four and requests a redraw. The
 * point, offset and event helpers map between screen and unrotated map coordinates with them.
 * drawFrame advances a 250 ms linear Tween only while running is set.
 */
package com.nhn.android.maps;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import geo.PixelPoint;
import geo.Tween;

public class RotateAnimator {

   private final MapController mapController;
   private final MapView mapView;
   private final Matrix pivotMatrix;
   private final Matrix inversePivotMatrix;
   private final float[] pointBuffer;
   private final Matrix rotationMatrix;
   private final Matrix inverseRotationMatrix;
   private final Point pointScratch;
   private float angle;
   private final Tween timer;
   private boolean running;
   private boolean started;


   /**
    * During an active gesture, it restarts the timer if started, leaves the angle unchanged and
    * returns false.
    */
   private boolean advance(long now) {
      if(this.mapController.isGestureActive()) {
         if(this.started) {
            this.timer.start(true);
         }

         return false;
      } else {
         float rotation;
         // The final frame applies the exact end value and clears running, so later calls return
         // false; onRotateAnimationEnd fires at most once per start.
         if(this.timer.hasElapsed(now)) {
            if(!this.running) {
               return false;
            }

            this.running = false;
            if(this.started) {
               this.started = false;
               this.mapView.onRotateAnimationEnd();
            }

            rotation = this.timer.getEndValue();
         } else {
            rotation = this.timer.getValueAt(now);
         }

         this.setAngle(rotation);
         return true;
      }
   }

   protected RotateAnimator(MapView mapView, MapController mapController) {
      this.pivotMatrix = new Matrix();
      this.inversePivotMatrix = new Matrix();
      this.pointBuffer = new float[]{0.0F, 0.0F};
      this.rotationMatrix = new Matrix();
      this.inverseRotationMatrix = new Matrix();
      this.pointScratch = new Point();
      this.mapView = mapView;
      this.mapController = mapController;
      this.running = false;
      this.started = false;
      this.timer = new Tween(new LinearInterpolator(), 250L);
   }

   protected void setAngle(float angle) {
      this.angle = angle;
      this.rotationMatrix.setRotate(angle);
      if(!this.rotationMatrix.invert(this.inverseRotationMatrix)) {
         Log.e("NMapRotateAnimation", "Singular matrix " + this.rotationMatrix);
      }

      // The pivot uses integer halves of the current view size, so reapplyAngle has to run after a
      // size change to move the pivot.
      this.pivotMatrix.setRotate(this.angle, this.mapView.getWidth() / 2, this.mapView.getHeight() / 2);
      if(!this.pivotMatrix.invert(this.inversePivotMatrix)) {
         Log.e("NMapRotateAnimation", "Singular matrix " + this.pivotMatrix);
      }

      this.mapView.postInvalidate();
   }

   protected void applyToCanvas(Canvas canvas) {
      canvas.concat(this.pivotMatrix);
   }

   /**
    * Rotates about the origin with no pivot, unlike rotatePoint; the int cast truncates toward
    * zero.
    */
   protected void rotatePointForward(Point point) {
      this.pointBuffer[0] = point.x;
      this.pointBuffer[1] = point.y;
      this.rotationMatrix.mapPoints(this.pointBuffer);
      point.x = (int)this.pointBuffer[0];
      point.y = (int)this.pointBuffer[1];
   }

   /**
    * Multi-pointer events keep their raw coordinates. A single touch is mapped back through the
    * inverse pivot so it lands on the unrotated map.
    */
   protected void transformEvent(MotionEvent event) {
      if(MultiTouchSupport.getInstance().getPointerCount(event) == 1) {
         this.pointBuffer[0] = event.getX();
         this.pointBuffer[1] = event.getY();
         this.inversePivotMatrix.mapPoints(this.pointBuffer);
         event.setLocation(this.pointBuffer[0], this.pointBuffer[1]);
      }

   }

   /**
    * Unrotating both the offset and the origin and subtracting the results cancels the pivot
    * translation, leaving only the inverse rotation. flip negates y before and after, for offsets
    * whose y axis points up. Example: at 90 degrees without flip, (10, 0) becomes roughly (0,
    * -10).
    */
   protected void transformOffset(PixelPoint offset, boolean flip) {
      if(flip) {
         offset.pixelY = -offset.pixelY;
      }

      this.pointScratch.x = offset.pixelX;
      this.pointScratch.y = offset.pixelY;
      this.unrotatePoint(this.pointScratch);
      int x = this.pointScratch.x;
      int y = this.pointScratch.y;
      this.pointScratch.x = 0;
      this.pointScratch.y = 0;
      this.unrotatePoint(this.pointScratch);
      offset.pixelX = x - this.pointScratch.x;
      offset.pixelY = y - this.pointScratch.y;
      if(flip) {
         offset.pixelY = -offset.pixelY;
      }
   }

   /**
    * Same steps as transformOffset, applied to an int pair in place.
    */
   protected void transformOffsetArray(int[] offset, boolean flip) {
      if(flip) {
         offset[1] = -offset[1];
      }

      this.pointScratch.x = offset[0];
      this.pointScratch.y = offset[1];
      this.unrotatePoint(this.pointScratch);
      int x = this.pointScratch.x;
      int y = this.pointScratch.y;
      this.pointScratch.x = 0;
      this.pointScratch.y = 0;
      this.unrotatePoint(this.pointScratch);
      offset[0] = x - this.pointScratch.x;
      offset[1] = y - this.pointScratch.y;
      if(flip) {
         offset[1] = -offset[1];
      }

   }

   protected boolean drawFrame(Canvas canvas, MapView mapView, long now) {
      // Returns false without touching the timer unless running is set; true means the angle
      // changed this frame.
      return !this.running?false:this.advance(now);
   }

   protected float getAngle() {
      return this.angle;
   }

   protected void unrotatePoint(Point point) {
      this.pointBuffer[0] = point.x;
      this.pointBuffer[1] = point.y;
      this.inversePivotMatrix.mapPoints(this.pointBuffer);
      point.x = (int)this.pointBuffer[0];
      point.y = (int)this.pointBuffer[1];
   }

   protected void reapplyAngle() {
      this.setAngle(this.angle);
   }

   protected void rotatePoint(Point point) {
      this.pointBuffer[0] = point.x;
      this.pointBuffer[1] = point.y;
      this.pivotMatrix.mapPoints(this.pointBuffer);
      point.x = (int)this.pointBuffer[0];
      point.y = (int)this.pointBuffer[1];
   }

}
