/*
 * Runs on the main thread after a save reply without isError: shows a saved toast and opens
 * InputGongsa with CLEAR_TOP, closing the activities above an existing instance of it.
 */
package com.ib.tocycle.view;

import android.content.Intent;
import android.widget.Toast;

class SaveSuccessRunnable implements Runnable {
    final RequestThread thread;

    SaveSuccessRunnable(RequestThread thread) {
        this.thread = thread;
    }

    public void run() {
        Toast.makeText(this.thread.activity, "저장되었습니다.", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this.thread.activity, InputGongsa.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.thread.activity.startActivity(intent);
    }
}
