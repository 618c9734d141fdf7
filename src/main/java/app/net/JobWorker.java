package app.net;

public class JobWorker extends Thread {
	
	private final DataManager owner;
	private boolean stopRequested;
	private JobHandler handler;
	
	public JobWorker(DataManager owner) {
		super();
		this.owner = owner;
	}
	
	/**
	 * Once stopRequested is true, run exits after its next wakeup.
	 */
	public void quit() {
		stopRequested = true;
		// wakes the worker blocked on an empty queue
		owner.dataQueue.offer("stop");
	}
	
	public void setHandler(JobHandler handler) {
		this.handler = handler;
	}
		
	/**
	 * Non-Job items are discarded. A job the handler rejects moves to networkQueue, and any
	 * exception leaves the loop running.
	 */
	public void run() {
		boolean more = false;
		while (true) {
			try {
				more = owner.dataQueue.awaitItem();
			} catch (Exception e) {
				more = false;
			}
			if (stopRequested) {
				break;
			}
			if (!more) {
				continue;
			}
			try {
				Object job = owner.dataQueue.take();
				if (job != null && job instanceof Job) {
					if (handler != null && handler.handle(job, owner) == false) {
						owner.networkQueue.offer(job);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * stopRequested is cleared after the thread starts, so a quit() made before start is undone.
	 */
	@Override
	public void start() {
		super.start();
		stopRequested = false;
	}
}
