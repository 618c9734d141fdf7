/*
 * Runs one GET per execute call on a shared thread pool and posts the outcome to a Handler as a
 * Message carrying the task's messageWhat. Subclasses turn the response body into a result through
 * parseResult. Non-200 responses and exceptions post a TileResult instead, so each request yields
 * one message unless checkCancelled ends it.
 */
package app.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.map.result.ParseResult;
import app.map.net.TileResult;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

abstract public class HttpAsyncTask<Result extends ParseResult> {
	private Handler handler;
	private int messageWhat;
	private boolean cancelled;

	private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;
	/**
	 * Only 5 tasks can wait in the queue. Once all threads are busy and the queue is full,
	 * DiscardOldestPolicy drops the oldest queued request, and its handler never hears back. With
	 * 4 processors the pool has 5 core threads, up to 9 threads in all, and 5 queued tasks.
	 */
	private static final BlockingQueue<Runnable> POOL_QUEUE = new LinkedBlockingQueue<>(5);

    public static final Executor EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 10, TimeUnit.SECONDS,
            POOL_QUEUE, new ThreadPoolExecutor.DiscardOldestPolicy());
    
	public HttpAsyncTask(Handler handler, int messageWhat) {
		this.handler = handler;
		this.messageWhat = messageWhat;
	}
	
	private void checkCancelled() throws InterruptedException {
		if (cancelled) {
			throw new InterruptedException();
		}
	}
	
	private void request(String url) {
		HttpURLConnection connection = null;
		try {
			checkCancelled();
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			connection.connect();
			
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				checkCancelled();
				Result r = parseResult(connection.getInputStream());
				Message m = null;
				// A result carrying an error is sent wrapped in a new TileResult rather than as
				// itself.
				if (r.error != null) {
					m = Message.obtain(handler, messageWhat, new TileResult(r));
				} else {
					m = Message.obtain(handler, messageWhat, r);
				}
				m.sendToTarget();
			} else {
				Message.obtain(handler, messageWhat, new TileResult(1030, null)).sendToTarget();
			}
		} catch (InterruptedException e) {
			Log.d("HttpAsyncTask", "interrupted");
		} catch (Exception e) {
			e.printStackTrace();
			Message.obtain(handler, messageWhat, new TileResult(1030, null)).sendToTarget();
		} finally {
			// The connection is disconnected on every path, including after parseResult has run,
			// so parseResult must finish reading the stream before it returns.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
	
	abstract protected Result parseResult(InputStream is);
	
	public void execute(final String url) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				request(url);
			}
		});
	}
}
