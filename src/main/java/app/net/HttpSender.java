/*
 * Performs requests one at a time on its own HandlerThread and reports each outcome to a single
 * ResponseListener on that thread. send queues a GET as message 0, and handleMessage routes any
 * other message to post. Each request opens a fresh connection with headers from ApiConfig. The
 * response stream is closed right after onResponse returns, so listeners must consume it inside
 * the callback.
 */
package app.net;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpSender {

	/**
	 * onResponse gets a stream that is closed as soon as it returns, and onError gets only the
	 * URL, not the cause.
	 */
	public interface ResponseListener {
		public void onResponse(String url, InputStream is);
		public void onError(String url);
	}
	
	private Handler handler;
	private HandlerThread handlerThread;
	
	private String cookie;
	int priority;
	String threadName;
	ResponseListener listener;
	
	public HttpSender(int priority, ResponseListener listener, String threadName) {
		this.priority = priority;
		this.listener = listener;
		this.threadName = threadName;
		init();
	}
	
	/**
	 * Closing the buffered stream also closes the connection's output stream, which completes the
	 * fixed-length body before the response is read.
	 */
	private void writeBody(OutputStream os, byte[] b) throws IOException {
		BufferedOutputStream bos = new BufferedOutputStream(os);
		bos.write(b, 0, b.length);
		bos.flush();
		bos.close();
	}
	
	private void notifyError(String url, int errCode) {
		if (listener != null) {
			listener.onError(url);
		}
	}
	
	private void dispatchResponse(String url, int statusCode, InputStream is) {
		if (statusCode == HttpURLConnection.HTTP_OK) {
			notifySuccess(url, is);
		} else {
			notifyError(url, statusCode);
		}
	}
	
	private void notifySuccess(String url, InputStream is) {
		if (listener != null) {
			listener.onResponse(url, is);
		}
	}

	private void setHeaders(HttpURLConnection connection) {
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		if (!TextUtils.isEmpty(cookie)) {
			connection.setRequestProperty("Cookie", cookie);
		}
	}
	
	private void init() {
		handlerThread = new HandlerThread(threadName);
		if (priority != -1) {
			handlerThread.setPriority(priority);
		}
		handlerThread.start();

		// The handler is bound to the new thread's looper, so fetch and post always run there and
		// never overlap.
		handler = new Handler(handlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					fetch((String)msg.obj);
				} else {
					// A non-zero message must carry a String array with the URL at index 0 and the
					// body at index 1; anything else fails the cast here.
					String[] params = (String[])msg.obj;
					HttpSender.this.post(params[0], params[1]);
				}
			}
		};
	}
	
	private HttpURLConnection openConnection(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setRequestProperty("User-Agent", ApiConfig.getUserAgent());		    
			connection.setRequestProperty("Referer", ApiConfig.getReferer());
			
			return connection;
		} catch (MalformedURLException e) {
			Log.e("HttpSender", e.getMessage(), e);
		} catch (IOException e) {
			Log.e("HttpSender", e.getMessage(), e);
		}
		
		return null;
	}

	public void stop() {
		try {
			// Passing null removes every pending message, discarding queued requests; a request
			// already running still finishes, and the thread keeps running.
			handler.removeCallbacksAndMessages(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void send(String url) {
		Message.obtain(handler, 0, url).sendToTarget();
	}
	
	/**
	 * A null URL is dropped with no callback, unlike connection failures, which call onError.
	 */
	void post(String url, String data) {
	    if (url == null) {
	    	return;
	    }

		HttpURLConnection connection = openConnection(url);
	    if (connection != null) {
	    	InputStream is = null;

	    	try {
	    		setHeaders(connection);
	    		connection.setDoOutput(true);

	    		if (data != null) {
	    			byte[] b = data.getBytes("UTF-8");
	    			// Fixed-length mode sends the UTF-8 byte count, not the character count:
	    			// "name=é" is 6 characters but 7 bytes.
	    			connection.setFixedLengthStreamingMode(b.length);
	    			writeBody(connection.getOutputStream(), b);
	    		}

	    		is = connection.getInputStream();
	    		
	    		dispatchResponse(url, connection.getResponseCode(), is);
	    	} catch(IOException e) {
	    		Log.e("HttpSender", e.getMessage(), e);
	    		if (listener != null) {
	    			listener.onError(url);
	    		}
	    	} finally {
	    		if (is != null) {
	    			try {
	    				is.close();
	    			} catch (IOException e) {
	    				e.printStackTrace();
	    			}
	    		}
	    	}
	    } else {
	    	if (listener != null) {
	    		listener.onError(url);
	    	}
	    }
	}

	/**
	 * Follows the same flow as post but without headers or a body: a default GET, with the
	 * response dispatched by status and the stream closed afterwards.
	 */
	void fetch(String url) {
		if (url == null) {
			return;
		}

		HttpURLConnection connection = openConnection(url);
		if (connection != null) {
			InputStream is = null;
			try {
				is = connection.getInputStream();
				dispatchResponse(url, connection.getResponseCode(), is);
			} catch(IOException e) {
				Log.e("HttpSender", e.getMessage(), e);
				if (listener != null) {
					listener.onError(url);
				}
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			if (listener != null) {
				listener.onError(url);
			}
		}
	}
}
