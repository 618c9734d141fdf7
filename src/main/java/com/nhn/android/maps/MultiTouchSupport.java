/*
 * Lazily creates one shared implementation that routes pointer counts, scale-helper creation and
 * canvas acceleration checks through abstract methods. Callers such as the rotation code reach the
 * platform through getInstance.
 */
package com.nhn.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

public abstract class MultiTouchSupport {

   private static MultiTouchSupport instance = null;

   public static MultiTouchSupport getInstance() {
      // The check is unsynchronized; DefaultMultiTouchSupport has no fields, and it is the only
      // implementation created here.
      if(instance == null) {
         instance = new MultiTouchSupport.DefaultMultiTouchSupport();
      }
      return instance;
   }
   public abstract int getPointerCount(MotionEvent event);

   public abstract ScaleGestureHelper createScaleHelper(Context context, Rect bounds);

   public abstract boolean isHardwareAccelerated(Canvas canvas);

   public abstract boolean canRenderHardware(Canvas canvas);

   private static class DefaultMultiTouchSupport extends MultiTouchSupport {

      public int getPointerCount(MotionEvent event) {
         return event.getPointerCount();
      }

      public ScaleGestureHelper createScaleHelper(Context context, Rect bounds) {
         return new ScaleGestureHelper(context, bounds);
      }

      public boolean isHardwareAccelerated(Canvas canvas) {
         return canvas.isHardwareAccelerated();
      }

      /**
       * Hardware rendering is judged only by whether the canvas itself is accelerated.
       */
      public boolean canRenderHardware(Canvas canvas) {
         return this.isHardwareAccelerated(canvas);
      }
   }
}
