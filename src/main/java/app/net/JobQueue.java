/*
 * Holds up to 200 pending items, mostly Jobs, and lets consumer threads wait with awaitItem and
 * then pull with take. take returns null on an empty queue. It returns the highest-priority Job
 * only when the head item is a Job, and otherwise returns the head itself.
 */
package app.net;

import java.util.ArrayList;

public class JobQueue {

	private static final int MAX_SIZE = 200;
	
	private final ArrayList<Object> items;
	
	public JobQueue(String name) {
		super();
		items = new ArrayList<Object>();
	}
	
	synchronized public boolean offer(Object item) {
		// At capacity, the earliest type-12 job is dropped to make room. If there is none, offer
		// returns false and the new item is not queued.
		if (items.size() == MAX_SIZE) {
			// make room by dropping the first job of type 12
			for (int i = 0; i < items.size(); i++) {
				Object o = items.get(i);
				if (o instanceof Job) {
					if (((Job)o).getType() == 12) {
						items.remove(i);
						break;
					}
				}
			}
			if (items.size() == MAX_SIZE) {
				return false;
			}
		}
		items.add(item);
		notifyAll();
		return true;
	}

	synchronized public Object take() {
		Object result = null;
		int size = items.size();
		
		if (size == 0) {
		} else {
			int maxIndex = 0;
			int maxPriority = -1;
			Object firstItem = items.get(0);
			// the highest priority wins only when the head is a job
			if (firstItem instanceof Job) {
				maxPriority = ((Job)firstItem).getPriority();
				for (int i = 1; i < size; i++) {
					Object o = items.get(i);
					if (o instanceof Job) {
						int curPriority = ((Job)o).getPriority();
						if (maxPriority < curPriority) {
							maxPriority = curPriority;
							maxIndex = i;
						}
					}
				}
			}
			result = items.remove(maxIndex);
		}
		return result;
	}
	
	public synchronized void clear() {
		for (int i = items.size() - 1; i >= 0; i--) {
			items.remove(i);
		}
	}
	
	public synchronized void removeByType(int type) {
		for (int i = items.size() - 1; i >= 0 ; i--) {
			Object o = items.get(i);
			if (o instanceof Job) {
				if (((Job)o).getType() == type) {
					items.remove(i);
				}
			}
		}
	}
	
	public synchronized boolean removeById(int id) {
		for (int i = items.size() - 1; i >= 0 ; i--) {
			Object o = items.get(i);
			if (o instanceof Job) {
				if (((Job)o).getId() == id) {
					items.remove(i);
					return true;
				}
			}
		}
		return false;
	}
	
	
	/**
	 * Returns once an item is present, but another consumer may take it first, so a following take
	 * can still return null.
	 */
	public synchronized boolean awaitItem() throws InterruptedException {
		while (items.size() == 0) {
			wait();
		}
		return true;
	}
}
