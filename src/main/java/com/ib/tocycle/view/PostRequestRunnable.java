package com.ib.tocycle.view;

import android.view.View;

/**
 * The final step of every request that got a reply. It fills the form after a load unless tsInfo
 * is missing (no usable reply) or empty, then hides the progress bar.
 */
class PostRequestRunnable implements Runnable {
    final RequestThread thread;

    PostRequestRunnable(RequestThread thread) {
        this.thread = thread;
    }

    public void run() {
        if (this.thread.type == 0) {
            if (this.thread.activity.tsInfo != null && !this.thread.activity.tsInfo.isEmpty()) {
                this.thread.activity.refreshDisplay();
            }
        }
        this.thread.activity.progressBar.setVisibility(View.GONE);
    }
}
