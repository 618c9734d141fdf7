package app.net;

import java.util.ArrayList;

/**
 * Request Queue에서 job을 받아 스레드풀에서 처리한다.
 */
public class ThreadPool {
	private JobQueue requestQueue;
	private ArrayList<WorkerThread> threads;

    /**
     * 생성할 스레드 수
     */
    public static int threadCount;

	public ThreadPool(int threadCount) {
    
        // threadCount is static, so every ThreadPool shares the count from the most recent
        // constructor.
        this.threadCount = threadCount;
	}
	
	/**
	 * 모든 스레드의 작업을 종료시킨다.
	 */
	public synchronized void stopAll() {
        
		// Iterates backward so that remove(i) never shifts entries not yet visited. start must be
		// called first, because threads and requestQueue are set only there.
		for (int i = threads.size() - 1; i >= 0; i--) {
			threads.get(i).shutdown();
			threads.remove(i);
		}
		requestQueue.offer("stop");
	}

    /**
     * 모든 스레드에 job을 전달한다.
     */
	public synchronized void dispatch(Job job) {

		for (int i = threads.size() - 1; i >= 0; i--) {
			threads.get(i).dispatch(job);
		}
	}

    /**
     * request Queue 기반으로 WorkerThread를 생성하고 스레드를 시작한다.
     */
	public void start(JobQueue requestQueue) {
		this.requestQueue = requestQueue;
		threads = new ArrayList<WorkerThread>();
		for (int i = 0; i < this.threadCount; i++) {
            
			WorkerThread thread = new WorkerThread(this.requestQueue);
			thread.setName("NWThread_" + i);
			thread.start();
			threads.add(thread);
		}
	}

}
