/*
 * Each worker owns its selector, a one-slot session pool and a one-slot buffer pool, and runs one
 * job at a time. It resolves the host through the shared address cache, connects, writes an
 * HTTP/1.0 request, reads until the server closes, then splits headers from body. The sessions
 * vector is the only worker state other threads change, and every change holds its lock.
 */
package app.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.Vector;

/**
 * Network worker of ThreadPool. It takes jobs from the shared queue and GETs each job's URL over
 * a socket channel kept in a NetSession. The job then gets the reply body as a GzipInputStream
 * over the whole reply whose offset is where the body starts, after the headers
 * (writeTo(stream, bodyLength, 1030)); gzip bodies are unzipped. A failed request gives
 * writeTo(null, 0, code). Control jobs handed to dispatch mark sessions in flight (keepAlive);
 * a marked session is dropped without a reply.
 */
public class WorkerThread extends Thread {
	/**
	 * Milliseconds for each single select wait, not for the whole request, so connect, write and
	 * read waits each get their own limit.
	 */
	private static final int TIMEOUT = 10000;
	private static final int BUFFER_SIZE = 8192;
	/** No connection, or no reply in time. */
	private static final int ERROR_NETWORK = 1024;
	/** A reply other than 200. */
	private static final int ERROR_STATUS = 1025;

	/**
	 * Static, so all workers share resolved addresses; every access locks it.
	 */
	private static final SocketAddressCache addresses = new SocketAddressCache();

	private final JobQueue queue;
	/**
	 * Each job acquires one session and one buffer and returns both in finally, so they are reused
	 * across jobs.
	 */
	private final NetSessionPool sessionPool = new NetSessionPool(1);
	private final ByteBufferPool bufferPool = new ByteBufferPool(1, BUFFER_SIZE);
	/** The session in flight, for the control jobs. */
	private final Vector<NetSession> sessions = new Vector<NetSession>();
	/**
	 * Volatile because dispatch reads it from another thread to wake a blocked select; run sets it
	 * once.
	 */
	private volatile Selector selector;
	private volatile boolean stopped;

	public WorkerThread(JobQueue queue) {
		this.queue = queue;
	}

	/**
	 * The flag is set before the interrupt, so a worker parked in awaitItem wakes, sees stopped
	 * and leaves the loop. An interrupt also makes a blocked select return at once; the request
	 * then fails and writes no reply.
	 */
	public void shutdown() {
		stopped = true;
		interrupt();
	}

	/**
	 * Runs a control job (an ExpiringTileRequest) over the sessions in flight and aborts the
	 * sessions it marks.
	 */
	public void dispatch(Job job) {
		// Vector.add and run's remove take this same lock, so the set of sessions can't change
		// while the job marks them or while marked ones are closed.
		synchronized (sessions) {
			try {
				job.writeTo(sessions, 0, 0);
			} catch (IOException e) {
				e.printStackTrace();
			}
			for (NetSession session : sessions) {
				if (session.keepAlive) {
					session.closed = true;
					closeChannel(session);
				}
			}
		}
		// Waking the selector makes a blocked await see zero ready keys and throw, so the aborted
		// request ends now rather than after TIMEOUT; request then sees keepAlive and returns
		// without writeTo.
		Selector current = selector;
		if (current != null) {
			current.wakeup();
		}
	}

	@Override
	public void run() {
		try {
			// Opened on the worker thread before any job; if this fails, the thread ends without
			// ever taking from the queue.
			selector = Selector.open();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		while (!stopped) {
			Object item;
			try {
				queue.awaitItem();
				item = queue.take();
			} catch (InterruptedException e) {
				// An interrupt from shutdown lands here; the loop condition then ends the thread.
				continue;
			}
			// Anything but a job ("stop") only wakes the thread.
			if (item instanceof Job) {
				// Added before request runs, so dispatch can reach the session while it is in
				// flight.
				NetSession session = sessionPool.acquire();
				sessions.add(session);
				try {
					request(session, (Job) item);
				} finally {
					synchronized (sessions) {
						sessions.remove(session);
					}
					// Closing and resetting before release leave the pooled session ready for the
					// next job, whether this one succeeded, failed or was aborted.
					closeChannel(session);
					session.reset();
					sessionPool.release(session);
				}
			}
		}
		try {
			selector.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void request(NetSession session, Job job) {
		GzipInputStream body = null;
		// Starts as the network error; only a reply that parses but isn't 200 changes it, to
		// ERROR_STATUS.
		int error = ERROR_NETWORK;
		ByteBuffer buffer = bufferPool.acquire();
		InetSocketAddress address = null;
		try {
			session.setJob(job);
			URL url = session.getUrl();
			synchronized (addresses) {
				address = addresses.resolve(url.getHost(), session.port);
			}
			// A host that doesn't resolve skips every network step and is reported as
			// ERROR_NETWORK.
			if (address != null) {
				session.startTime = System.currentTimeMillis();
				connect(session, address);
				send(session, url);
				receive(session, buffer);
				body = readReply(session);
				if (body == null) {
					error = ERROR_STATUS;
				}
			}
		} catch (Exception e) {
			// Only a failure before the connect finished drops the cached address, so the next job
			// resolves the host again; errors after connecting keep it. A status code that isn't a
			// number also throws and ends up here, reported as ERROR_NETWORK.
			if (address != null && !session.connected) {
				synchronized (addresses) {
					addresses.remove(session.getUrl().getHost(), session.port);
				}
			}
		} finally {
			bufferPool.release(buffer);
		}

		// A stopped worker or a session marked by dispatch delivers nothing, so that job gets no
		// writeTo call at all.
		if (stopped || session.keepAlive) {
			return;
		}
		try {
			if (body != null) {
				job.writeTo(body, body.length, 1030);
			} else {
				job.writeTo(null, 0, error);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void await(SocketChannel channel, int ops) throws IOException {
		// Registering a channel that is already registered only changes its interest set; clearing
		// the selected keys keeps the next select counting fresh readiness.
		channel.register(selector, ops);
		int ready = selector.select(TIMEOUT);
		selector.selectedKeys().clear();
		if (ready == 0) {
			throw new SocketTimeoutException();
		}
	}

	private void connect(NetSession session, InetSocketAddress address) throws IOException {
		SocketChannel channel = SocketChannel.open();
		session.channel = channel;
		channel.configureBlocking(false);
		// A non-blocking connect may finish at once. Otherwise the loop waits for OP_CONNECT until
		// finishConnect returns true, and a refused connection throws from finishConnect.
		if (!channel.connect(address)) {
			do {
				await(channel, SelectionKey.OP_CONNECT);
			} while (!channel.finishConnect());
		}
		// Set only after the connect completes; request's catch uses it to tell address failures
		// from later ones.
		session.connected = true;
	}

	private void send(NetSession session, URL url) throws IOException {
		StringBuilder request = new StringBuilder();
		String path = url.getFile();
		// getFile keeps the query string, so a path "/a?b=1" is sent as "GET /a?b=1 HTTP/1.0"; an
		// empty path becomes "/".
		request.append("GET ").append(path.length() > 0 ? path : "/").append(" HTTP/1.0\r\n");
		request.append("Host: ").append(url.getHost());
		// getPort is -1 when the URL names no port, and then the port is left out of Host.
		if (url.getPort() > 0) {
			request.append(':').append(url.getPort());
		}
		request.append("\r\n");
		if (ApiConfig.getUserAgent() != null) {
			request.append("User-Agent: ").append(ApiConfig.getUserAgent()).append("\r\n");
		}
		if (ApiConfig.getReferer() != null) {
			request.append("Referer: ").append(ApiConfig.getReferer()).append("\r\n");
		}
		if (session.job.getCookie() != null) {
			request.append("Cookie: ").append(session.job.getCookie()).append("\r\n");
		}
		// Connection: close lets receive read to end of stream, since the reply length is never
		// taken from the headers.
		request.append("Accept-Encoding: gzip\r\nConnection: close\r\n\r\n");

		ByteBuffer out = ByteBuffer.wrap(request.toString().getBytes("UTF-8"));
		// A zero-byte write means the socket buffer is full, so the loop waits for OP_WRITE before
		// writing again.
		while (out.hasRemaining()) {
			int count = session.channel.write(out);
			if (count == 0) {
				await(session.channel, SelectionKey.OP_WRITE);
			}
			session.bytesSent += count;
		}
	}

	/**
	 * Reads the whole reply, headers included, into session.buffer up to writeOffset.
	 */
	private void receive(NetSession session, ByteBuffer buffer) throws IOException {
		session.buffer = new byte[BUFFER_SIZE];
		session.writeOffset = 0;
		while (true) {
			((Buffer) buffer).clear();
			// The pooled buffer is cleared before each read and flipped after it, both called
			// through Buffer. A count of -1 means the server closed, which ends the reply; 0 waits
			// for OP_READ.
			int count = session.channel.read(buffer);
			if (count < 0) {
				break;
			}
			if (count == 0) {
				await(session.channel, SelectionKey.OP_READ);
				continue;
			}
			((Buffer) buffer).flip();
			if (session.writeOffset + count > session.buffer.length) {
				// Grows by doubling or to the exact need: with 8192 bytes, 8000 used and 500 just
				// read, 8500 exceeds 8192, so the array becomes max(16384, 8500) = 16384.
				session.buffer = Arrays.copyOf(session.buffer, Math.max(session.buffer.length * 2, session.writeOffset + count));
			}
			buffer.get(session.buffer, session.writeOffset, count);
			session.writeOffset += count;
			session.bytesReceived += count;
		}
	}

	/**
	 * The body of a 200 reply, or null for any other status.
	 */
	private GzipInputStream readReply(NetSession session) throws IOException {
		byte[] data = session.buffer;
		int end = session.writeOffset;
		int headerEnd = -1;
		// Finds the first blank line; i + 3 < end keeps the four-byte look-ahead inside the bytes
		// read. A reply with no blank line throws below.
		for (int i = 0; i + 3 < end; i++) {
			if (data[i] == '\r' && data[i + 1] == '\n' && data[i + 2] == '\r' && data[i + 3] == '\n') {
				headerEnd = i + 4;
				break;
			}
		}
		if (headerEnd < 0) {
			throw new IOException("no reply headers");
		}
		String[] lines = new String(data, 0, headerEnd, "ISO-8859-1").split("\r\n");
		String[] status = lines[0].split(" ");
		// "HTTP/1.0 200 OK" splits into status[1] = "200". A status line with no space gives 0,
		// which is not 200 and yields ERROR_STATUS.
		session.statusCode = status.length > 1 ? Integer.parseInt(status[1]) : 0;
		// Offsets are set before the status check, so even a non-200 session records where its
		// body begins.
		session.readOffset = headerEnd;
		session.readLength = end - headerEnd;
		if (session.statusCode != 200) {
			return null;
		}
		boolean gzip = false;
		for (String line : lines) {
			String header = line.toLowerCase();
			// Header lines are lower-cased before comparing, and the header name must start the
			// line; only the header block is scanned, never the body.
			if (header.startsWith("content-encoding:") && header.contains("gzip")) {
				gzip = true;
			}
		}
		return GzipInputStream.of(data, session.readOffset, session.readLength, gzip);
	}

	private static void closeChannel(NetSession session) {
		if (session.channel != null) {
			try {
				session.channel.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
