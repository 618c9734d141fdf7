/*
 * Holds two helpers: readString buffers a whole InputStream in memory in 4096-byte chunks and then
 * decodes it, and pause wraps Thread.sleep.
 */
package util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamUtils {
	private StreamUtils() {
	}

	/**
	 * Reads the stream to its end as UTF-8 text. The stream is not closed.
	 */
	public static String readString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) > 0) {
			out.write(buffer, 0, count);
		}
		// Decoding only after every byte has arrived keeps a multi-byte UTF-8 character intact
		// even when it is split across two reads.
		return out.toString("UTF-8");
	}

	/**
	 * Sleeps; an interrupt ends the pause early and stays set on the thread.
	 */
	public static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
