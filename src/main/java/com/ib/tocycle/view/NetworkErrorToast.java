/*
 * Posted by RequestThread when no reply object arrived; shows a generic failure toast on the
 * activity.
 */
package com.ib.tocycle.view;

import android.widget.Toast;

class NetworkErrorToast implements Runnable {
    final RequestThread thread;

    NetworkErrorToast(RequestThread thread) {
        this.thread = thread;
    }

    public void run() {
        Toast.makeText(this.thread.activity, "알수 없는 장애가 발생하였습니다.", Toast.LENGTH_SHORT).show();
    }
}
