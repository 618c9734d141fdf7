/*
 * Describes a queued request that JobQueue orders by priority and removes by id or type.
 */
package app.net;

import java.io.IOException;

public interface Job {
	public int getPriority();
	public int getId();
	public int getType();
	public String getUrl();
	public String getCookie();
	public void writeTo(Object data, int length, int status) throws IOException;
	public void seek(long location);
}
