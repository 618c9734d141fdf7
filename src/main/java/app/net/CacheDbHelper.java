/*
 * A SQLiteOpenHelper that can keep its database file in the app's directory on external storage
 * instead of the default location. Both storage directories are resolved once into static fields,
 * and each stays null if it cannot be created. For an external path, getWritableDatabase opens the
 * file itself and runs the create, upgrade and open callbacks. Otherwise it defers to the platform
 * helper, and getPath only reports the computed location.
 */
package app.net;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

import util.Guard;

public abstract class CacheDbHelper extends SQLiteOpenHelper {
    
    private final String path;
    private final String name;
    private final int version;
    private final SQLiteDatabase.CursorFactory factory;
    private static String externalDbDir = null;
    private static String internalDbDir = null;
    private boolean useDefaultPath = true;
    private SQLiteDatabase database = null;
    private boolean opening = false;

    public static String getDirectory(boolean external) {
        // Either directory being null triggers ensureDirs, which fills in only the missing one.
        if (internalDbDir == null || externalDbDir == null)
            ensureDirs(external);
        return external ? externalDbDir : internalDbDir;
    }

    private static void createInternalDir() {
        String packageName = ApiConfig.getPackageName();
        File dir = Environment.getDataDirectory();
        File file = new File(dir, "data/" + packageName + "/databases/");
        file.mkdirs();
        // When mkdirs fails and the directory does not exist, this stays null and callers fall
        // back to no path.
        internalDbDir = file.exists() ? (file.getAbsolutePath() + "/") : null;
    }

    /**
     * 외부/내부 DB 디렉토리를 준비한다. 생성에 실패한 경로는 null로 남으므로 사용시에 체크해서 사용한다.
     */
    public static void ensureDirs(boolean external) {
        if (externalDbDir == null)
            createExternalDir();
        if (internalDbDir == null)
            createInternalDir();
    }

    private static void createExternalDir() {
        if (!StorageUtils.isExternalMounted())
            return;
        String packageName = ApiConfig.getPackageName();
        File ext = Environment.getExternalStorageDirectory();
        File dir = new File(ext, "Android/data/" + packageName + "/databases/");
        // SDCard에 이전 디렉토리가 존재하면 새로운 디렉토리로 옮겨준다.
        if (dir.mkdirs()) {
            File old = new File(ext, "data/" + packageName + "/databases/");
            if (old.exists() && old.isDirectory()) {
                File[] oldFiles = old.listFiles();
                // Returning here skips the assignment below, so externalDbDir stays null until a
                // later call.
                if (!Guard.isValid(oldFiles))
                    return;
                for (File file : oldFiles) {
                    file.renameTo(new File(dir, file.getName()));
                }
            }
        }
        externalDbDir = dir.exists() ? (dir.getAbsolutePath() + "/") : null;
    }

    public CacheDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
            int version, boolean external) {
        super(context, name, factory, version);
        this.factory = factory;
        this.version = version;
        this.name = name;
        if (name == null) {
            path = null;
            return;
        }
        String dir = getDirectory(external);
        path = dir == null ? null : (dir + name);
        // A reference comparison is enough because dir was read from this same static field. A
        // null dir keeps the default path.
        if (dir != null && dir == externalDbDir) {
            this.useDefaultPath = false;
        }
    }

    public String getPath() {
        return path;
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        if (useDefaultPath)
            return super.getWritableDatabase();

        // 외부 저장소 경로에 있는 DB는 직접 열어서 관리한다.
        if (database != null && database.isOpen() && !database.isReadOnly()) {
            return database;
        }

        // Blocks re-entry if onCreate, onUpgrade or onOpen calls back into this method while the
        // file is being opened.
        if (opening) {
            throw new IllegalStateException(
                    "getWritableDatabase called recursively");
        }

        boolean success = false;
        SQLiteDatabase db = null;
        try {
            opening = true;
            db = SQLiteDatabase.openOrCreateDatabase(path, factory);
            int version = db.getVersion();
            // Version 0 marks a new file, so onCreate runs. Any other mismatch, lower or higher,
            // goes to onUpgrade. The transaction rolls back a failed schema change along with the
            // version bump.
            if (version != this.version) {
                try {
                    db.beginTransaction();
                    if (version == 0) {
                        onCreate(db);
                    } else {
                        onUpgrade(db, version, this.version);
                    }
                    db.setVersion(this.version);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            onOpen(db);
            success = true;
            return db;
        } finally {
            opening = false;
            // On success the previous handle is closed and replaced. On failure the new handle is
            // closed and the exception propagates.
            if (success) {
                if (database != null) {
                    try {
                        database.close();
                    } catch (Exception e) {
                    }
                }
                database = db;
            } else {
                if (db != null)
                    db.close();
            }
        }
    }

}
