/*
 * Holds the mutable state of one network request as public fields that other code reads and writes
 * directly: its URL, port, socket channel, buffer offsets, status and counters. reset returns
 * every field to the value a new instance has, so one object can be reused for another request.
 */
package app.net;

import android.util.Log;

import java.net.URL;

public class NetSession {

	private URL url;
	public String urlString;
	public String label;
	
	private int priority = 0;

	public int port = 80;
	public java.nio.channels.SocketChannel channel;

	public byte[] buffer = null;
	public int readOffset = 0;
	public int writeOffset = 0;
	public int readLength = 0;
	public int chunkSize = 0;
	public Job job;

	public int state = 0;
	public boolean connected = false;
	
	public int errorCode = 0;
	public boolean closed = false;
	public boolean paused = false;

	public long startTime = 0;
	public int retries = 0;
	public int statusCode = 0;
	public long bytesSent = 0;
	public long bytesReceived = 0;
	
	public boolean keepAlive = false;
	
	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	
	public NetSession() {
		super();
	}
	
	public void setUrl(URL url) {
		this.url = url;
	}

	public void setJob(Job job) {
		this.urlString = job.getUrl();
		try {
			this.setUrl(new URL(job.getUrl()));
		} catch (Exception e) {
			Log.e("NWSession", "makeInfo url " + urlString);
		}
		this.job = job;
		this.port = this.url.getPort();
		if (this.port <= 0) {
			this.port = 80;
		}
	}

	public URL getUrl() {
		return this.url;
	}

	public void reset() {
		setUrl(null);
		this.priority = 0;
		this.urlString = null;
		this.label = null;
		port = 80;
		
		channel = null;
		
		buffer = null;
		readOffset = 0;
		writeOffset = 0;
		readLength = 0;
		chunkSize = 0;
		
		state = 0;
		connected = false;
		errorCode = 0;
		closed = false;
		paused = false;

		startTime = 0;
		retries = 0;
		statusCode = 0;
		bytesSent = 0;
		bytesReceived = 0;
		
		job = null;
		keepAlive = false;
	}
}
