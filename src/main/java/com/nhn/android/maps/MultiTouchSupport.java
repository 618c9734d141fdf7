package com.nhn.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

public abstract class MultiTouchSupport {

   /**
    * Created on the first getInstance call and reused afterwards.
    */
   private static MultiTouchSupport instance = null;

   public static MultiTouchSupport getInstance() {
      if(instance == null) {
         instance = new MultiTouchSupport.DefaultMultiTouchSupport();
      }
      return instance;
   }
   public abstract int getPointerCount(MotionEvent var1);

   public abstract ScaleGestureHelper createOverlay(Context var1, Rect var2);

   public abstract boolean isHardwareAccelerated(Canvas var1);

   public abstract boolean canRenderHardware(Canvas var1);

   private static class DefaultMultiTouchSupport extends MultiTouchSupport {

      public int getPointerCount(MotionEvent event) {
         return event.getPointerCount();
      }

      public ScaleGestureHelper createOverlay(Context context, Rect bounds) {
         return new ScaleGestureHelper(context, bounds);
      }

      public boolean isHardwareAccelerated(Canvas canvas) {
         return canvas.isHardwareAccelerated();
      }

      /**
       * Reports exactly what isHardwareAccelerated reports.
       */
      public boolean canRenderHardware(Canvas canvas) {
         return this.isHardwareAccelerated(canvas);
      }
   }
}
