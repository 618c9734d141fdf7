package com.ib.tocycle.view;

import android.content.Intent;
import android.widget.Toast;

/**
 * Runs on the UI thread after a save reply without "isError". It confirms the save and opens
 * InputGongsa.
 */
class SaveSuccessRunnable implements Runnable {
    final RequestThread thread;

    SaveSuccessRunnable(RequestThread thread) {
        this.thread = thread;
    }

    public void run() {
        Toast.makeText(this.thread.activity, "저장되었습니다.", 0).show();
        Intent intent = new Intent(this.thread.activity, InputGongsa.class);
        intent.addFlags(67108864);
        this.thread.activity.startActivity(intent);
    }
}
