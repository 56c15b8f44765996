/*
 * Opens a SQLite database and hands its schema work to a DataBaseOpenListener: on first creation
 * it runs the listener's table statements and then its index statements, and on a version bump it
 * passes the old and new versions to the listener's upgrade callback.
 */
package cn.taldeno.core.util.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseOpenHelper extends SQLiteOpenHelper {

    private DataBaseOpenListener listener;

    public DataBaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
            int version) {
        super(context, name, factory, version);
    }

    /**
     * Only this constructor stores a listener; onCreate and onUpgrade call into it, so a helper
     * built with the other constructor must not reach those callbacks.
     */
    public DataBaseOpenHelper(Context context, String dbName, int dbVersion, DataBaseOpenListener listener) {
        super(context, dbName, null, dbVersion);
        this.listener = listener;
    }

    /** 在数据库创建的时候处理 */
    public void onCreate(SQLiteDatabase database) {
        // Tables are created before indexes so index statements can refer to them; a null array
        // skips that step, and statements run in array order.
        if (listener.getCreateSql() != null) {
            for (int i = 0; i < listener.getCreateSql().length; i++) {
                database.execSQL(listener.getCreateSql()[i]);
            }
        }
        if (listener.getIndexSql() != null) {
            for (int i = 0; i < listener.getIndexSql().length; i++) {
                database.execSQL(listener.getIndexSql()[i]);
            }
        }
    }

    /** 在数据库升级的时候处理 */
    public void onUpgrade(SQLiteDatabase dataBase, int oldVersion, int newversion) {
        // All upgrade work is left to the listener, which gets both version numbers.
        listener.onVersionUpgrade(dataBase, oldVersion, newversion);
    }

    /** 用于在数据库升级或创建索引时的回调*/
    public interface DataBaseOpenListener {
        /** DB升级的处理 */
        void onVersionUpgrade(SQLiteDatabase dataBase, int oldVersion, int newversion);

        /** 数据调创建的SQL语句 */
        String[] getCreateSql();

        /** 用来构建索引使用的SQL语句 */
        String[] getIndexSql();
    }
}
