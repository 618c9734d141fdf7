/*
 * Keeps a fixed number of reusable NetSession objects created up front. acquire blocks while none
 * are free, and release returns one and wakes one waiter.
 */
package app.net;

import android.util.Log;

import java.util.ArrayList;

public class NetSessionPool {

	private int poolSize;
	private final ArrayList<NetSession> sessions;

	public NetSessionPool(int poolSize) {
		this.poolSize = poolSize;
		this.sessions = new ArrayList<NetSession>();
		fill();
	}

	private void fill() {
		for (int i = 0; i < poolSize; i++) {
			NetSession session = new NetSession();
			sessions.add(session);
		}
	}

	public synchronized NetSession acquire() {
		while (sessions.size() == 0) {
			try {
				wait();
			} catch (InterruptedException e) {
				Log.e("NwSessionPool", "poolArray can't wait~");
				// An interrupt while waiting yields null, so callers must check the result before
				// using it.
				return null;
			}
		}
		return sessions.remove(0);
	}

	public synchronized void release(NetSession session) {
		sessions.add(session);
		notify();
	}
}
