/*
 * Processes a job; a false return makes JobWorker pass the job to networkQueue.
 */
package app.net;

import java.io.IOException;

public interface JobHandler {
	public boolean handle(Object job, DataManager manager) throws IOException;
}
