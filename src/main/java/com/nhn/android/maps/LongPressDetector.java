/*
 * Classifies a touch stream into drag, quick tap and double tap, and on each press arms a handler
 * timeout that marks the press as timed out after 1500 ms. onTouchEvent must see events in order.
 * Each call clears the three result flags first, so the query methods describe only the event just
 * handled.
 */
package com.nhn.android.maps;

import android.os.Handler;
import android.view.MotionEvent;

public class LongPressDetector {

   private final Handler handler;
   private float lastX;
   private float lastY;
   private float deltaX;
   private float deltaY;
   private float downX;
   private float downY;
   private float previousDownX;
   private float previousDownY;

   private long downTime;
   private long previousDownTime;
   private boolean armed;
   private boolean moved;
   private boolean quickTap;
   private boolean doubleTapped;
   private final Runnable timeoutRunnable;
   private boolean timedOut;
   private Runnable pendingCallback;


    private void onTimeout() {
        this.timedOut = true;
        if(null != this.pendingCallback) {
            this.pendingCallback.run();
        }
    }

    protected LongPressDetector(Handler handler) {
        this.handler = handler;
        this.timeoutRunnable = new Runnable() {
           public void run() {
              LongPressDetector.this.onTimeout();
           }
        };
    }

    public void onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float eventY = event.getY();
        float eventX = event.getX();
        this.moved = false;
        this.quickTap = false;
        this.doubleTapped = false;
        float distance;
        switch(action) {
            case MotionEvent.ACTION_DOWN:
                this.lastX = eventX;
                this.lastY = eventY;
                this.previousDownX = this.downX;
                this.previousDownY = this.downY;
                this.downX = eventX;
                this.downY = eventY;
                // Kept so a release can be measured from the earlier press: an up 550 ms after the
                // previous down counts as a double tap even if this press itself was slow.
                this.previousDownTime = this.downTime;
                this.downTime = event.getDownTime();
                this.armed = true;
                this.timedOut = false;
                this.handler.removeCallbacks(this.timeoutRunnable);
                // Event down times use the uptime clock that postAtTime expects, so the timeout
                // falls 1500 ms after the finger landed. The removeCallbacks above leaves only one
                // timeout pending.
                this.handler.postAtTime(this.timeoutRunnable, this.downTime + 1500L);
                return;
            case MotionEvent.ACTION_UP:
                if(this.timedOut) {
                    this.timedOut = false;
                    return;
                }

                if(this.armed) {
                    long eventTime = event.getEventTime();
                    // Double tap is tested first. Example: previous down at 1000, this down at
                    // 1300, up at 1400 gives 400 < 600, so doubleTapped is set and quickTap stays
                    // false.
                    if(eventTime - this.previousDownTime < 600L) {
                        this.doubleTapped = true;
                    } else if(eventTime - this.downTime < 300L) {
                        this.quickTap = true;
                    }
                }

                this.handler.removeCallbacks(this.timeoutRunnable);
                return;
            case MotionEvent.ACTION_MOVE:
                if(this.timedOut) {
                    return;
                }

                this.deltaX = this.lastX - eventX;
                this.deltaY = this.lastY - eventY;
                this.lastX = eventX;
                this.lastY = eventY;
                // Manhattan distance from the press point. Once it passes 5 after int truncation,
                // the press is disarmed and its timeout cancelled. Example: 3 right and 3 down
                // gives 6.
                distance = Math.abs(eventX - this.downX) + Math.abs(eventY - this.downY);
                if((int)distance > 5) {
                    this.armed = false;
                    this.handler.removeCallbacks(this.timeoutRunnable);
                }

                this.moved = true;
                return;
        }
    }

   public boolean isDragging() {
      return this.moved;
   }

   public boolean isQuickTap() {
      return this.quickTap;
   }

   public boolean isDoubleTapped() {
      return this.doubleTapped;
   }

}
