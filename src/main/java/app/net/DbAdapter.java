/*
 * Base for SQLite-backed stores: a subclass lists its tables through createTables and handles
 * schema upgrades. open wires both into a helper and opens the database for writing. Every
 * writable open runs each table's create statement and optional index statement. Queries retry on
 * SQL errors and rebuild the table when the retries run out.
 */
package app.net;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import util.StreamUtils;

public abstract class DbAdapter {
    public SQLiteDatabase db;
    public OpenHelper helper;
    private String name;
    private TableSpec[] tables;

    public interface TableSpec {
        String getCreateSql();

        String getIndexSql();

        String getTableName();
    }

    /**
     * Inner class, so onOpen can read the enclosing adapter's tables; the adapter field is used
     * only for upgrades.
     */
    private class OpenHelper extends CacheDbHelper {
        private final DbAdapter adapter;

        public OpenHelper(Context context, String name, int version, boolean forceExternal, DbAdapter adapter) {
            super(context, name, null, version, forceExternal);
            this.adapter = adapter;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrade work is delegated to the subclass. onCreate is empty, so tables are actually
            // created later by onOpen.
            if (this.adapter != null) {
                this.adapter.onUpgradeInternal(db, oldVersion, newVersion);
            }
            onCreate(db);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            // Read-only opens skip creation. Because this runs on every writable open, each create
            // and index statement must succeed when the table already exists.
            if (!db.isReadOnly()) {
                for (TableSpec table : DbAdapter.this.tables) {
                    DbAdapter.this.createTable(db, table);
                }
            }
        }
    }

    private void createTable(SQLiteDatabase sqlite, TableSpec table) {
        sqlite.execSQL(table.getCreateSql());
        String index=table.getIndexSql();
        if (!TextUtils.isEmpty(index)) {
            sqlite.execSQL(index);
        }
    }

    protected abstract TableSpec[] createTables();

    public static void ensureDirs(boolean debugging) {
        CacheDbHelper.ensureDirs(debugging);
    }

    public String getPath() {
        return this.helper.getPath();
    }

    public void open(Context context, String name, int version, boolean forceExternal) {
        // tables must be set before the helper opens, because getWritableDatabase triggers onOpen,
        // which iterates them.
        this.tables = createTables();
        this.name = name;
        this.helper = new OpenHelper(context, name, version, forceExternal, this);
        openWritable();
    }

    public void openWritable() {
        this.db = this.helper.getWritableDatabase();
    }

    /**
     * close and isOpen use db directly, so open must have been called first.
     */
    public void close() {
        this.db.close();
    }

    public boolean isOpen() {
        return this.db.isOpen();
    }

    /**
     * SQLExceptions from the subclass are printed and swallowed, so a failed upgrade still lets
     * the open continue.
     */
    final void onUpgradeInternal(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            onUpgradeTables(db, oldVersion, newVersion);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    protected abstract void onUpgradeTables(SQLiteDatabase db, int oldVersion, int newVersion);

    protected Cursor query(TableSpec table, String[] columns, String selection, String[] args, String groupBy, String having, String orderby, String limit) {
        return queryWithRetry(table, columns, selection, args, groupBy, having, orderby, limit, 0);
    }

    /**
     * Example: calls with retry 0, 1 and 2 each fail, pause through StreamUtils.pause(10L) and
     * recurse. The call with retry 3 drops the table, losing its rows, and returns null. Only
     * SQLException is retried; other exceptions reach the caller.
     */
    protected Cursor queryWithRetry(TableSpec table, String[] columns, String selection, String[] args, String groupBy, String having, String orderby, String limit, int retry) {
        // After three failed attempts the table is rebuilt and no cursor is returned
        if (retry == 3) {
            dropAndCreate(table);
            return null;
        }
        try {
            return this.db.query(table.getTableName(), columns, selection, args, groupBy, having, orderby, limit);
        } catch (SQLException e) {
            e.printStackTrace();
            StreamUtils.pause(10L);
            return queryWithRetry(table, columns, selection, args, groupBy, having, orderby, limit, retry + 1);
        }
    }

    protected void dropTable(String tableName) {
        // The table name is inserted into the SQL as given.
        this.db.execSQL("DROP TABLE IF EXISTS " + tableName);
    }

    private void dropAndCreate(TableSpec table) {
        dropTable(table.getTableName());
        createTable(this.db, table);
    }
}
