/*
 * Relays map view events to up to four optional listeners, null-checking each, and throttles
 * center-change reports. The shared state is the moving flag and two center copies. reportedCenter
 * is where onCenterChanged last fired, and lastCenter is the center any update last reported.
 * markMoving and clearMoving bracket a drag, and clearMoving ends it with one notifyDragIfMoved
 * call.
 */
package com.nhn.android.maps;

import android.view.MotionEvent;
import app.map.MapEngine;
import app.map.result.ErrorInfo;
import geo.GeoPoint;
import geo.GeoProjection;

final class TouchHandler {

   private MapView.MapClickListener clickListener;
   private final MapView mapView;
   private final MapEngine mapModel;
   private MapView.MapViewListener stateListener;
   private MapView.MapTouchListener touchListener;
   private final GeoPoint lastCenter;
   private final GeoPoint reportedCenter;
   private MapView.MapTouchInterceptor touchInterceptor;
   private boolean moving;

   /**
    * Compares E6-rounded coordinates, so points differing by less than a millionth of a degree
    * count as equal. A null on either side counts as different.
    */
   private boolean isSamePoint(GeoPoint a, GeoPoint b) {
      if(null != a && null != b && a.getLongitudeE6() == b.getLongitudeE6()) {
         return a.getLatitudeE6() != b.getLatitudeE6()?false:true;
      } else {
         return false;
      }
   }

   /**
    * The threshold halves per zoom level, from 102400 at level 1 to 50 at level 12, in the units
    * GeoProjection.distance returns. Any other level, including 0 and those above 12, gets 25.
    */
   private float zoomThreshold(int level) {
      switch(level) {
         case 1:
            return 102400.0F;
         case 2:
            return 51200.0F;
         case 3:
            return 25600.0F;
         case 4:
            return 12800.0F;
         case 5:
            return 6400.0F;
         case 6:
            return 3200.0F;
         case 7:
            return 1600.0F;
         case 8:
            return 800.0F;
         case 9:
            return 400.0F;
         case 10:
            return 200.0F;
         case 11:
            return 100.0F;
         case 12:
            return 50.0F;
         default:
            return 25.0F;
      }
   }

   protected TouchHandler(MapView view, MapEngine model) {
      this.lastCenter = new GeoPoint();
      this.reportedCenter = new GeoPoint();
      this.moving = false;
      this.mapView = view;
      this.mapModel = model;
      this.stateListener = null;
      this.touchListener = null;
      this.touchInterceptor = null;
   }

   protected void markMoving() {
      this.moving = true;
   }

   /**
    * Both listeners are told, but the click listener is not given the level.
    */
   protected void notifyZoomLevelChange(int zoomLevel) {
      if(this.stateListener != null) {
         this.stateListener.onZoomLevelChange(this.mapView, zoomLevel);
      }

      if(this.clickListener != null) {
         this.clickListener.onZoomLevelChange(this.mapView);
      }

   }

   /**
    * The state listener receives every kind and phase.
    */
   protected void notifyAnimationState(int kind, int phase) {
      if(null != this.stateListener) {
         this.stateListener.onAnimationStateChange(this.mapView, kind, phase);
      }

      // The change listener hears only the end of an animation (phase 2).
      if(this.clickListener != null && phase == 2) {
         this.clickListener.onAnimationEnd(this.mapView);
      }

   }

   protected void notifyClick(MotionEvent event) {
      if(null != this.touchListener) {
         this.touchListener.onClick(this.mapView, event);
      }

   }

   protected void dispatchScroll(MotionEvent start, MotionEvent end) {
      if(this.touchListener != null) {
         this.touchListener.onScroll(this.mapView, start, end);
      }

   }

   protected void setOnMapStateChangeListener(MapView.MapViewListener listener) {
      this.stateListener = listener;
   }

   protected void setOnMapClickListener(MapView.MapClickListener listener) {
      this.clickListener = listener;
   }

   protected void setOnMapClickInterceptor(MapView.MapTouchInterceptor interceptor) {
      this.touchInterceptor = interceptor;
   }

   protected void setTouchEventListener(MapView.MapTouchListener listener) {
      this.touchListener = listener;
   }

   protected void notifyInitResult(ErrorInfo error) {
      if(null != this.stateListener) {
         this.stateListener.onMapInit(this.mapView, error);
      }

   }

   /**
    * The flag is cleared before notifyDragIfMoved, so that call takes the distance branch instead
    * of the plain onMapUpdated branch.
    */
   protected void clearMoving() {
      // Only a drag started by markMoving ends in a notification; repeated calls do nothing.
      if(this.moving) {
         this.moving = false;
         this.notifyDragIfMoved();
      }

   }

   protected void notifyMapUp(MotionEvent event) {
      if(null != this.touchListener) {
         this.touchListener.onMapUp(this.mapView, event);
      }

   }

   protected void notifyPress(MotionEvent event) {
      if(null != this.touchListener) {
         this.touchListener.onPress(this.mapView, event);
      }

   }

   /**
    * While the flag is set, only onMapUpdated fires. Otherwise onCenterChanged fires once the
    * center is farther than the zoom threshold from reportedCenter, which is then moved to the new
    * center; smaller moves fire onMapUpdated only when the center changed since the last report.
    */
   protected void notifyDragIfMoved() {
      if(this.moving) {
         if(null != this.stateListener) {
            this.stateListener.onMapUpdated(this.mapView);
         }
      } else if(null != this.stateListener) {
         int level = this.mapModel.getZoom();
         GeoPoint geopoint = this.mapModel.getCenterGeo();
         // Small moves add up against the fixed reportedCenter. Example at level 11: three moves
         // of 40 in a line give 40, 80 and 120. The first two send onMapUpdated, and the third
         // exceeds 100, fires onCenterChanged and resets the base.
         float distance = (float) GeoProjection.distance(this.reportedCenter.longitude, this.reportedCenter.latitude, geopoint.longitude, geopoint.latitude);
         float maxDistance = this.zoomThreshold(level);
         if(distance > maxDistance) {
            this.reportedCenter.longitude = geopoint.longitude;
            this.reportedCenter.latitude = geopoint.latitude;
            // lastCenter follows too, so the same center does not also produce onMapUpdated on the
            // next call.
            this.lastCenter.copyFrom(geopoint);
            this.stateListener.onCenterChanged(this.mapView, geopoint);
            if(this.clickListener != null) {
               this.clickListener.onCenterChanged(this.mapView);
            }
         } else if(!this.isSamePoint(this.lastCenter, geopoint)) {
            this.lastCenter.copyFrom(geopoint);
            this.stateListener.onMapUpdated(this.mapView);
         }
      }

   }

   protected void notifyMove(MotionEvent event) {
      if(null != this.touchListener) {
         this.touchListener.onMove(this.mapView, event);
      }

   }

   protected void notifyCancel() {
      if(null != this.touchListener) {
         this.touchListener.onCancel(this.mapView);
      }

   }

   /**
    * Returns false when no interceptor is set.
    */
   protected boolean shouldIntercept() {
      return this.touchInterceptor != null?this.touchInterceptor.shouldIntercept():false;
   }
}
