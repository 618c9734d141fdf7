/*
 * Caches map tiles in an SQLite table, MapTile, keyed by uid, where each row holds a stored byte
 * buffer with the offsets of its body. putTile saves a GzipInputStream's buffer and body offset,
 * getTile rebuilds a GzipInputStream over that body, and clear deletes and reopens the database
 * file. The public tile methods are synchronized and share the open database and entryCount. Once
 * entryCount reaches 100, the next putTile wipes the file, when there is one, before inserting.
 */
package app.map.net;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.File;

import app.net.DbAdapter;
import app.net.GzipInputStream;
import app.net.StorageUtils;
import app.map.result.TileData;

public class SqliteTileCache extends DbAdapter {
    /**
     * Set from the row count at construction and reset to 0 on each wipe. Every putTile insert
     * raises it, including one that replaces an existing uid.
     */
    private int entryCount = 0;
    private Context context = null;
    private String dbName = null;
    private static final String[] TILE_COLUMNS = new String[]{"uid", "imgsize", "bodyindex", "tileimg"};
    private static final String[] UID_COLUMN = new String[]{"uid"};

    public SqliteTileCache(Context context, String dbName) {
        super();
        // The third argument is 1 for the five tile database names listed and 0 for any other
        // name.
        super.open(context, dbName, (!dbName.equals("mapTile.db") && !dbName.equals("SatelliteTile.db") && !dbName.equals("OverlayTile.db") && !dbName.equals("TrafficTile.db") && !dbName.equals("BicycleTile.db")) ? 0 : 1, false);
        this.context = context;
        this.dbName = dbName;
        if (this.db != null) {
            Cursor cursor = query(TileTable.MapTile, TILE_COLUMNS, null, null, null, null, null, null);
            if (cursor != null) {
                this.entryCount = cursor.getCount();
                cursor.close();
            }
        }

    }

    protected DbAdapter.TableSpec[] createTables() {
        return TileTable.values();
    }

    /**
     * Does nothing, so a version change runs no migration here.
     */
    protected void onUpgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized TileData getTile(int uid) {
        TileData tiledata = null;
        try {
            this.db.beginTransaction();
            Cursor cursor = super.query(TileTable.MapTile, TILE_COLUMNS, "uid=" + uid, null, null, null, null, null);
            if (cursor == null) {
                // Returning here still runs the finally block that ends the transaction.
                return null;
            }

            try {
                if (cursor.getCount() != 0) {
                    cursor.moveToFirst();
                    byte[] blob = cursor.getBlob(cursor.getColumnIndexOrThrow("tileimg"));
                    int bodyStart = cursor.getInt(cursor.getColumnIndexOrThrow("bodyindex"));
                    int bodyEnd = cursor.getInt(cursor.getColumnIndexOrThrow("imgsize"));
                    tiledata = new TileData();
                    // imgsize was stored as bodyindex plus length, so this difference is the
                    // length putTile received. For bodyindex 120 and length 3000, imgsize is 3120
                    // and the stream covers 3000 bytes from offset 120.
                    tiledata.length = bodyEnd - bodyStart;
                    tiledata.stream = new GzipInputStream(blob, bodyStart, tiledata.length);
                }
            } finally {
                cursor.close();
            }

            this.db.setTransactionSuccessful();
        } catch (Exception exception) {
            // Errors are printed, and the method returns whatever tiledata holds, which is null
            // when no row was read.
            exception.printStackTrace();
        } finally {
            this.db.endTransaction();
        }

        return tiledata;
    }

    public synchronized boolean putTile(int uid, Object tileStream, int length) {
        if (!StorageUtils.hasFreeSpace(length, false)) return false;
        int bodyIndex;
        // Rollover: at 100 counted entries the whole database file is deleted and reopened empty.
        // Without a path, the tile is not stored.
        if (this.entryCount >= 100) {
            String path = super.getPath();
            if (path != null) {
                File file = new File(path);
                if (file.exists()) {
                    super.close();
                    file.delete();
                    super.open(this.context, this.dbName, 1, false);
                    this.entryCount = 0;
                }
            } else {
                return false;
            }
        }

        // tileStream must be a GzipInputStream. Its whole buffer is stored, and bodyIndex locates
        // the body within it.
        GzipInputStream stream = (GzipInputStream) tileStream;
        byte[] buffer = stream.getBuffer();

        bodyIndex = stream.offset;
        // An offset of 0 means the buffer still starts with response headers, so the body offset
        // is found by scanning. If no blank line is found, bodyIndex stops at length - 4 and becomes
        // length; for length 4 or less it becomes 4.
        if (bodyIndex == 0) {
            // the body starts after the first blank line (CRLF CRLF)
            for (bodyIndex = 0; bodyIndex + 4 < length && (buffer[bodyIndex] != '\r' || buffer[bodyIndex + 1] != '\n' || buffer[bodyIndex + 2] != '\r' || buffer[bodyIndex + 3] != '\n'); ++bodyIndex) {
            }

            bodyIndex += 4;
        }

        SQLiteStatement statement = this.db.compileStatement("INSERT OR REPLACE INTO MapTile (uid,created,imgsize,bodyindex,tileimg) VALUES (?,?,?,?,?)");
        statement.bindLong(1, uid);
        statement.bindLong(2, System.currentTimeMillis());
        // imgsize is the end of the body; getTile subtracts bodyindex from it to get the length
        // back.
        statement.bindLong(3, bodyIndex + length);
        statement.bindLong(4, bodyIndex);
        statement.bindBlob(5, buffer);
        statement.execute();
        statement.close();
        ++this.entryCount;
        return false;
    }

    /**
     * Performs the same wipe as the rollover in putTile, but without a count check. Nothing
     * happens when there is no path or the file is absent.
     */
    public synchronized void clear() {
        String path = super.getPath();
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                super.close();
                file.delete();
                super.open(this.context, this.dbName, 1, false);
                this.entryCount = 0;
            }
        }

    }

    private static enum TileTable implements DbAdapter.TableSpec {
        MapTile("create table if not exists MapTile (uid integer primary key, created long, imgsize int, bodyindex int, tileimg blob);");

        String sql;

        private TileTable(String sql) {
            this.sql = sql;
        }

        public String getCreateSql() {
            return this.sql;
        }

        /**
         * Null, so the table gets no index.
         */
        public String getIndexSql() {
            return null;
        }

        /**
         * The constant name, MapTile, matches the table name in the create and insert statements.
         */
        public String getTableName() {
            return this.name();
        }
    }
}
