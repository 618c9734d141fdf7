/*
 * Moves the map center in two ways driven by the view's frame loop: a held D-pad key scrolls a
 * fixed pixel step per frame, and animateTo tweens the center in longitude and latitude over 250
 * ms. stepAnimation is the per-frame entry point, and key scrolling takes precedence. When the
 * tween ends, it snaps to the target, calls endMotion and delivers the caller's Message and
 * Runnable once. centerRectAt calls made before startPending are stored and replayed at start.
 */
package com.nhn.android.maps;

import android.graphics.Rect;
import android.os.Message;
import android.view.KeyEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import app.map.MapEngine;
import geo.GeoPoint;
import geo.GeoProjection;

public class PanAnimator {

   /**
    * Static and shared by all instances; it is cleared before each use.
    */
   private static final Transformation sharedTransformation = new Transformation();
   private final MapController mapController;
   private final MapView mapView;
   private final MapEngine mapModel;
   private int xDirection;
   private int yDirection;
   private float xOffset;
   private float yOffset;
   /**
    * Pixel step per key frame, 6 dp plus 0.5: density 2.0 gives 12.5, which computeOffset
    * truncates to 12.
    */
   private final float edgeSpeed;
   private Animation animation;
   private GeoPoint targetPoint;
   private final float[] offsetBuffer;
   private Message completionMessage;
   private Runnable completionRunnable;
   private boolean fireOnEnd;
   /**
    * computeOffset returns this same array each time, so callers read it before the next call.
    */
   private final int[] offsetResult;
   private boolean started;

   private int pendingHeight;
   private int pendingWidth;

   private void applyAnimatedPoint(GeoPoint geopoint) {
      this.mapModel.centerOn(geopoint.longitude, geopoint.latitude, this.mapModel.getZoom());
      this.mapController.syncProjectionOffset();
      this.invalidateView();
   }

   private boolean isWithinDistance(GeoPoint a, GeoPoint b) {
      double distance = GeoProjection.distanceBetween(a, b);
      MapProjection projection = this.mapView.getMapProjection();
      // Converts the ground distance to a screen radius at a, so nearness is judged in pixels at
      // the current zoom.
      float screenRadius = projection.getScreenRadius(a, (float)distance);
      return screenRadius <= 2.0F;
   }

   private void postPendingRunnable() {
      if (null != this.completionRunnable) {
         this.mapView.post(this.completionRunnable);
         this.completionRunnable = null;
      }
   }

   /**
    * Returns b, so the key offset is the fixed edgeSpeed step each frame and does not accumulate.
    */
   private float selectSecond(float a, float b) {
      return b;
   }

   private void sendPendingMessage() {
      if (null != this.completionMessage) {
         this.completionMessage.sendToTarget();
         this.completionMessage = null;
      }
   }

   /**
    * Direction 1 moves negative and 2 positive on each axis, and 0 zeroes it. Example with
    * edgeSpeed 12.5: LEFT and DOWN held give (-12, 12).
    */
   private int[] computeOffset() {
      switch(this.xDirection) {
         case 0:
            this.xOffset = 0.0F;
            break;
         case 1:
            this.xOffset = this.selectSecond(this.xOffset, -this.edgeSpeed);
            break;
         case 2:
            this.xOffset = this.selectSecond(this.xOffset, this.edgeSpeed);
      }

      switch(this.yDirection) {
         case 0:
            this.yOffset = 0.0F;
            break;
         case 1:
            this.yOffset = this.selectSecond(this.yOffset, -this.edgeSpeed);
            break;
         case 2:
            this.yOffset = this.selectSecond(this.yOffset, this.edgeSpeed);
      }

      this.offsetResult[0] = (int)this.xOffset;
      this.offsetResult[1] = (int)this.yOffset;
      return this.offsetResult;
   }

   protected PanAnimator(MapView view, MapEngine model, MapController controller, MapProjection projection) {
      this.offsetBuffer = new float[]{0.0F, 0.0F};
      this.offsetResult = new int[]{0, 0};
      this.mapView = view;
      this.mapController = controller;
      this.mapModel = model;
      this.xDirection = 0;
      this.yDirection = 0;
      this.xOffset = 0.0F;
      this.yOffset = 0.0F;
      this.edgeSpeed = view.getContext().getResources().getDisplayMetrics().density * 6.0F + 0.5F;
      this.animation = null;
      this.targetPoint = null;
      this.completionMessage = null;
      this.completionRunnable = null;
      this.fireOnEnd = false;
      this.started = false;
      this.pendingHeight = -1;
      this.pendingWidth = -1;
   }

   protected void startPending() {
      if(!this.started) {
         this.started = true;
         // Both stored dimensions must be positive, so the -1 defaults skip the replay. started is
         // set first so that centerRectAt applies the rect instead of storing it again.
         if(this.pendingWidth > 0 && this.pendingHeight > 0) {
            this.centerRectAt(this.pendingWidth, this.pendingHeight);
         }

      }
   }

   protected void scrollMapBy(int dx, int dy) {
      // Manual scrolls are dropped during the first 250 ms of a tween, the same span as its
      // duration.
      if(this.animation == null || AnimationUtils.currentAnimationTimeMillis() - this.animation.getStartTime() >= 250L) {
         this.mapController.smoothScrollBy(dx, dy);
      }

   }

   protected void animateTo(GeoPoint point, Runnable runnable, Message message, boolean fireOnEnd) {
      // Dropping an earlier tween without jumping also discards its Message and Runnable unfired.
      this.cancelAnimation(false);
      this.mapView.getMapStateReporter().reportState(2, 1);
      this.completionRunnable = runnable;
      this.completionMessage = message;
      this.fireOnEnd = fireOnEnd;
      GeoPoint origin = this.mapController.getCenterGeoPoint();
      // Targets within 2 screen pixels complete at once without a tween, using the same completion
      // sequence as stepAnimation.
      if(this.isWithinDistance(origin, point)) {
         // fireOnEnd chooses whether endMotion(true) runs before or after the Message and Runnable
         // are delivered.
         if(this.fireOnEnd) {
            this.mapController.endMotion(true);
         }

         this.sendPendingMessage();
         this.postPendingRunnable();
         if(!this.fireOnEnd) {
            this.mapController.endMotion(true);
         }

         this.mapView.getMapStateReporter().reportState(2, 2);
      } else {
         this.targetPoint = point;
         // The tween's x runs over longitude and y over latitude, so its translation encodes the
         // current center directly. Zero sizes in initialize suffice because the values are
         // absolute.
         this.animation = new TranslateAnimation((float)origin.longitude, (float)point.longitude, (float)origin.latitude, (float)point.latitude);
         this.animation.setDuration(250L);
         this.animation.startNow();
         this.animation.setInterpolator(new AccelerateDecelerateInterpolator());
         this.animation.initialize(0, 0, 0, 0);
         this.mapController.stopMotion();
         this.invalidateView();
      }
   }

   protected void cancelAnimation(boolean jump) {
      if(null != this.animation) {
         if(jump) {
            // Jumps straight to the target while holding the model's monitor, keeping the current
            // zoom.
            synchronized(this.mapModel) {
               this.mapController.setCenterKeepZoom(this.targetPoint);
            }
         }

         this.animation = null;
         this.targetPoint = null;
         // The pending Message and Runnable are dropped in both modes; only a jump calls endMotion
         // and reports the end state.
         this.completionMessage = null;
         this.completionRunnable = null;
         if(jump) {
            this.mapController.endMotion(true);
            this.mapView.getMapStateReporter().reportState(2, 2);
         }
      }

   }

   protected boolean onKeyDownMove(int keyCode) {
      switch(keyCode) {
         case KeyEvent.KEYCODE_DPAD_UP:
            this.yDirection = 1;
            return true;
         case KeyEvent.KEYCODE_DPAD_DOWN:
            this.yDirection = 2;
            return true;
         case KeyEvent.KEYCODE_DPAD_LEFT:
            this.xDirection = 1;
            return true;
         case KeyEvent.KEYCODE_DPAD_RIGHT:
            this.xDirection = 2;
            return true;
         default:
            return false;
      }
   }

   protected boolean stepAnimation(long now) {
      int[] delta = this.computeOffset();
      // While a direction is held, the tween is not stepped, but its clock keeps running from its
      // start time.
      if(delta[0] != 0 || delta[1] != 0) {
         this.mapController.smoothScrollBy(delta[0], delta[1]);
         return true;
      } else {
         if(null != this.animation) {
            Transformation transformation = sharedTransformation;
            transformation.clear();
            if(this.animation.getTransformation(now, transformation)) {
               this.offsetBuffer[0] = 0.0F;
               this.offsetBuffer[1] = 0.0F;
               // Mapping (0, 0) through the translation matrix yields the interpolated (longitude,
               // latitude).
               transformation.getMatrix().mapPoints(this.offsetBuffer);
               this.applyAnimatedPoint(new GeoPoint(this.offsetBuffer[0], this.offsetBuffer[1]));
               return true;
            }

            // getTransformation returned false, so the tween is past its end; the exact target is
            // applied so that float rounding in the tween leaves no offset.
            this.applyAnimatedPoint(this.targetPoint);
            if(this.fireOnEnd) {
               this.mapController.endMotion(true);
            }

            this.targetPoint = null;
            this.animation = null;
            this.sendPendingMessage();
            this.postPendingRunnable();
            if(!this.fireOnEnd) {
               this.mapController.endMotion(true);
            }

            this.mapView.getMapStateReporter().reportState(2, 2);
         }

         return false;
      }
   }

   protected void invalidateView() {
      this.mapView.postInvalidate();
   }

   protected void centerRectAt(int width, int height) {
      if(this.started) {
         GeoPoint geoPoint = this.mapController.getCenterGeoPoint();
         Rect rect = new Rect();
         // Width and height are spans in E6 degrees. Latitude grows upward, so top lies above the
         // center. Example: center latitude 37000000 and height 1000000 give top 37500000 and
         // bottom 36500000.
         rect.left = geoPoint.getLongitudeE6() - width / 2;
         rect.right = rect.left + width;
         rect.top = geoPoint.getLatitudeE6() + height / 2;
         rect.bottom = rect.top - height;
         this.mapController.zoomToGeoRect(rect);
      } else {
         this.pendingHeight = height;
         this.pendingWidth = width;
      }

   }

   /**
    * A release clears an axis only when it matches the held direction; releasing UP while DOWN is
    * held returns false and scrolling continues.
    */
   protected boolean onKeyUpMove(int keyCode) {
      switch(keyCode) {
         case KeyEvent.KEYCODE_DPAD_UP:
            if(this.yDirection == 1) {
               this.yDirection = 0;
               return true;
            }

            return false;
         case KeyEvent.KEYCODE_DPAD_DOWN:
            if(this.yDirection == 2) {
               this.yDirection = 0;
               return true;
            }

            return false;
         case KeyEvent.KEYCODE_DPAD_LEFT:
            if(this.xDirection == 1) {
               this.xDirection = 0;
               return true;
            }

            return false;
         case KeyEvent.KEYCODE_DPAD_RIGHT:
            if(this.xDirection == 2) {
               this.xDirection = 0;
               return true;
            }
         default:
            return false;
      }
   }

   protected boolean isAnimating() {
      // True while a tween exists or any key direction is held.
      return null != this.animation || !(this.xDirection == 0 && this.yDirection == 0);
   }

   protected void resetKeyState() {
      this.xDirection = 0;
      this.yDirection = 0;
   }
}
