/*
 * Coordinates app data work: a singleton caches one database adapter per integer type and routes
 * jobs into two queues. Jobs from addRequest or handleMessage go onto dataQueue. Load, refresh and
 * base requests built by the Provider are dispatched through a ThreadPool created with size 2 and
 * started on networkQueue. init must run before adapters are used, because it sizes the adapter
 * array and stores the static context and factory. release tears everything down and clears the
 * singleton, so getInstance then builds a fresh manager.
 */
package app.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import util.Guard;

public class DataManager {
    private static DataManager instance;
    /**
     * Static, so it is shared by every instance until release clears it; init stores it, and
     * loadAdapter and refreshAdapter read it.
     */
    private static AdapterFactory factory;
    /**
     * Doubles as the released flag: isReleased reports true once release sets it back to null.
     */
    public static Context appContext;
    public JobWorker worker = null;
    private ThreadPool dispatcher;
    /**
     * Slot count set by initAdapters; closeAll and cacheAdapter use it as their bound instead of
     * the array length.
     */
    private int dbCount;
    private DbAdapter[] adapters = null;
    private Provider dataSource;
    public JobQueue networkQueue;
    public JobQueue dataQueue = new JobQueue("DataQueue");

    public interface AdapterFactory {
        DbAdapter createAdapter(Context context, int type);

        DbAdapter createExternalAdapter(Context context, int type);

        int getMaxAdapters();

        boolean isAvailable(int type);
    }

    public interface Provider {
        Job getBaseRequest();

        Job getLoadRequest(int type, boolean refresh);

        Job getRefreshRequest(int type, boolean refresh);
    }

    /**
     * Returns the adapter for a type, or null when the array is absent, the slot ends up empty or
     * creation failed. With no factory set it returns whatever is already cached in the slot.
     */
    private DbAdapter loadAdapter(int type, boolean reload) {
        if (!Guard.isPresent(this.adapters)) {
            return null;
        }
        // This read is outside the try, so an out-of-range type throws to the caller instead of
        // being caught below.
        DbAdapter adapter = this.adapters[type];
        DbAdapter create = null;
        try {
            if (factory != null) {
                // With reload false, or when the type is not available, the regular adapter is
                // reused or created on demand. Otherwise a new external adapter replaces the slot,
                // so through getAdapter, which passes true, an available type has its adapter
                // closed and rebuilt on every call while storage is mounted.
                if (!reload || !factory.isAvailable(type)) {
                    refreshAdapter(type);
                    adapter = this.adapters[type];
                } else if (StorageUtils.isExternalMounted()) {
                    if (adapter != null) {
                        if (adapter.isOpen()) {
                            adapter.close();
                        }
                        adapter = null;
                        this.adapters[type] = null;
                    }
                    create = factory.createExternalAdapter(appContext, type);
                } else {
                    Log.e("getDBAdapter", "not available external memory " + type);
                    adapter = null;
                    this.adapters[type] = null;
                }
            }
        } catch (Exception e) {
            // Any failure leaves the slot empty and returns null, so the next call starts again
            // from an empty slot.
            e.printStackTrace();
            adapter = null;
            this.adapters[type] = null;
        }
        // Stored only after the try, so a throw from createExternalAdapter keeps create null and
        // the slot stays cleared.
        if (create != null) {
            this.adapters[type] = create;
            adapter = create;
        }
        return adapter;
    }

    public static DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    /**
     * The worker and the pool are started immediately, so they run from construction until release
     * stops them.
     */
    public DataManager() {
        this.worker = new JobWorker(this);
        this.worker.start();
        this.dispatcher = new ThreadPool(2);
        this.networkQueue = new JobQueue("NetworkQueue");
        this.dispatcher.start(this.networkQueue);
    }

    private void cacheAdapter(DbAdapter adapter, int type) {
        if (Guard.isInRange(type, 0, this.dbCount)) {
            if (Guard.isPresent(this.adapters)) {
                this.adapters[type] = adapter;
            }
        }
    }

    private void enqueueLoad(int type, boolean refresh) {
        // The load, refresh and base helpers do nothing while no Provider has been set.
        if (this.dataSource != null) {
            enqueue(this.dataSource.getLoadRequest(type, refresh));
        }
    }

    private void enqueue(Job job) {
        Guard.isPresent(this.dispatcher);
        this.dispatcher.dispatch(job);
    }

    private void enqueueRefresh(int type, boolean refresh) {
        if (this.dataSource != null) {
            enqueue(this.dataSource.getRefreshRequest(type, refresh));
        }
    }

    private void stopDispatcher() {
        if (this.dispatcher != null) {
            this.dispatcher.stopAll();
            this.dispatcher = null;
        }
    }

    public void init(Context context, JobHandler callback, AdapterFactory factory, boolean debugging) {
        ApiConfig.setPackageName(context.getPackageName());
        // Slots are sized only when a factory is given; without one the array stays null and
        // getAdapter returns null.
        if (factory != null) {
            DbAdapter.ensureDirs(debugging);
            initAdapters(factory.getMaxAdapters());
        }
        setCallback(callback);
        appContext = context;
        // The parameter shadows the static field, hence the class-qualified assignment.
        DataManager.factory = factory;
        String packageName = context.getPackageName();
        ApiConfig.setPackageName(packageName);
        // Fallback used when the package lookup throws NameNotFoundException.
        String version = "x.x";
        try {
            version = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        StringBuilder sb = new StringBuilder();
        // Produces "<appName>/<version> (Android <release>; <model>)".
        sb.append(ApiConfig.appName).append("/").append(version).append(" (Android ").append(Build.VERSION.RELEASE).append("; ").append(Build.MODEL).append(")");
        ApiConfig.setUserAgent(sb.toString());
        // Reset between values so one builder produces all four strings in turn.
        sb.setLength(0);
        sb.append("client://").append(ApiConfig.appName);
        ApiConfig.setReferer(sb.toString());
        sb.setLength(0);
        sb.append("android_ExampleApp_").append(version);
        ApiConfig.setClientId(sb.toString());
        sb.setLength(0);
        sb.append("nApps (Android ").append(Build.VERSION.RELEASE).append("; ").append(Build.MODEL).append("; ").append(ApiConfig.appName).append("; ").append(version).append(")");
        ApiConfig.setAccessToken(sb.toString());
    }

    /**
     * request must be a Job; handler and what are ignored.
     */
    public void handleMessage(Handler handler, int what, Object request) {
        addRequest((Job) request);
    }

    public void setDataSource(Provider source) {
        this.dataSource = source;
    }

    public void addRequest(Job job) {
        if (Guard.isPresent(this.dataQueue)) {
            this.dataQueue.offer(job);
        }
    }

    public void setCallback(JobHandler handler) {
        this.worker.setHandler(handler);
    }

    /**
     * Works only while no array exists; a second call logs, returns false and keeps the old count.
     * closeAll nulls the array, after which this can run again.
     */
    public boolean initAdapters(int num) {
        boolean success = false;
        if (this.adapters == null) {
            this.dbCount = num;
            this.adapters = new DbAdapter[num];
            success = true;
        } else {
            Log.e("DataManager", "mDBAdapter is not null");
        }
        return success;
    }

    public DbAdapter getAdapter(int type) {
        return loadAdapter(type, true);
    }

    public void closeAll() {
        for (int i = 0; i < this.dbCount; i++) {
            closeAdapter(i);
        }
        // With the array gone, loadAdapter returns null until initAdapters runs again.
        this.adapters = null;
    }

    /**
     * Drops every pending job in both queues, then dispatches the Provider's base request in their
     * place.
     */
    public synchronized void flush() {
        if (Guard.isPresent(this.dataQueue)) {
            this.dataQueue.clear();
            if (Guard.isPresent(this.networkQueue)) {
                this.networkQueue.clear();
                enqueueAll();
            }
        }
    }

    public void closeAdapter(int type) {
        if (Guard.isPresent(this.adapters)) {
            DbAdapter adapter = this.adapters[type];
            if (adapter != null) {
                adapter.close();
                this.adapters[type] = null;
            }
        }
    }

    /**
     * If removeById succeeds on dataQueue, or failing that on networkQueue, the pending job is
     * removed and nothing new is queued. A load with refresh false is enqueued only when neither
     * queue held that id.
     */
    public synchronized void requestData(int type) {
        if (Guard.isPresent(this.dataQueue)) {
            if (!this.dataQueue.removeById(type)) {
                if (Guard.isPresent(this.networkQueue)) {
                    if (!this.networkQueue.removeById(type)) {
                        enqueueLoad(type, false);
                    }
                }
            }
        }
    }

    public boolean isReleased() {
        return appContext == null;
    }

    /**
     * flush runs first and dispatches a base request before the pool is stopped. The fields are
     * nulled afterwards, so this instance must not be used again.
     */
    public void release() {
        flush();
        stopDispatcher();
        closeAll();
        this.worker.quit();
        this.worker = null;
        this.networkQueue = null;
        this.dataQueue = null;
        appContext = null;
        instance = null;
        factory = null;
    }

    /**
     * Performs the same removal as requestData but never enqueues a load; dataQueue is tried
     * first.
     */
    public synchronized void prefetch(int type) {
        if (Guard.isPresent(this.dataQueue)) {
            if (!this.dataQueue.removeById(type)) {
                if (Guard.isPresent(this.networkQueue)) {
                    this.networkQueue.removeById(type);
                }
            }
        }
    }

    /**
     * Clears this type from both queues with removeByType, then queues a refresh with refresh
     * true. Nothing is queued if networkQueue is absent.
     */
    public synchronized void invalidate(int type) {
        if (Guard.isPresent(this.dataQueue)) {
            this.dataQueue.removeByType(type);
            if (Guard.isPresent(this.networkQueue)) {
                this.networkQueue.removeByType(type);
                enqueueRefresh(type, true);
            }
        }
    }

    /**
     * Creates an adapter only for an empty slot, so an existing adapter, even a closed one, is
     * kept. Uses the static factory and context, so init must have run.
     */
    public void refreshAdapter(int type) {
        if (this.adapters != null) {
            if (this.adapters[type] == null) {
                cacheAdapter(factory.createAdapter(appContext, type), type);
            }
            Guard.isPresent(this.adapters[type]);
        }
    }

    private void enqueueAll() {
        if (this.dataSource != null) {
            enqueue(this.dataSource.getBaseRequest());
        }
    }
}
