/*
 * Posted by RequestThread when a save reply contains an isError key; shows a save-failed toast.
 */
package com.ib.tocycle.view;

import android.widget.Toast;

class SaveFailToast implements Runnable {
    final RequestThread thread;

    SaveFailToast(RequestThread thread) {
        this.thread = thread;
    }

    public void run() {
        Toast.makeText(this.thread.activity, "저장에 실패했습니다.", Toast.LENGTH_SHORT).show();
    }
}
