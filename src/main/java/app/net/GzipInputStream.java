/*
 * Wraps a byte range in a ByteArrayInputStream, optionally inflating it first, and exposes offset,
 * length and the backing array to callers. With doUnzip, the bytes before offset are kept and the
 * gzip range after them is replaced by its inflated form.
 */
package app.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class GzipInputStream extends ByteArrayInputStream {
	public GzipInputStream(byte[] buf, int offset, int length) {
		super(buf, offset, length);
		this.offset = offset;
		this.length = length;
	}
	
	public int offset;
	public int length;
	
	public static GzipInputStream of(byte[] buf, int offset, int length, boolean doUnzip) throws IOException {
		if (doUnzip) {
			buf = gunzip(buf, offset, length);
			// With offset 10 and 100 inflated bytes, buf is 110 long and length becomes 100,
			// covering only the inflated part.
			length = buf.length - offset;
		}
		
		return new GzipInputStream(buf, offset, length);
	}

	// keeps the first startIndex bytes of data and appends the unzipped rest
	private static byte[] gunzip(byte[] data, int startIndex, int length) throws IOException {
		GZIPInputStream gis = null;
		ByteArrayInputStream bais = null;
		ByteArrayOutputStream baos = null;
		byte[] buffer = new byte[1024];
		int count;

		try {
			bais = new ByteArrayInputStream(data, startIndex, length);
			gis = new GZIPInputStream(bais);
			baos = new ByteArrayOutputStream();

			while ((count = gis.read(buffer)) > 0) {
				baos.write(buffer, 0, count);
			}

			gis.close();
			bais.close();
			baos.close();
			
			// Any bytes in data after startIndex + length are dropped from the result.
			byte[] temp = new byte[baos.size() + startIndex];
			
			System.arraycopy(data, 0, temp, 0, startIndex);
			
			byte[] out = baos.toByteArray();
			System.arraycopy(out, 0, temp, startIndex, out.length);
			
			return temp;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	public byte[] getBuffer() {
		return this.buf;
	}
}
