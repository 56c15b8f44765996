/*
 * Thin front over DataBaseOpenHelper: writes go through the writable database, counts and queries
 * through the readable one, and query hands its cursor to a DBQuery callback before closing it.
 * The listener constructor must be used; the no-argument one leaves the helper null.
 */
package cn.taldeno.core.util.db;

import android.content.Context;
import android.database.Cursor;

public class DataBaseService {

    private DataBaseOpenHelper dbOpenHelper;

    public DataBaseService() {
    }

    public DataBaseService(Context context, String DbName, int DBVersion,
            DataBaseOpenHelper.DataBaseOpenListener listener) {
        dbOpenHelper = new DataBaseOpenHelper(context, DbName, DBVersion, listener);
    }

    public void destory() {
        dbOpenHelper.close();
    }

    public void execute(String insertSql, Object[] values) {
        dbOpenHelper.getWritableDatabase().execSQL(insertSql, values);
    }

    /**
     * Returns the first column of the first row as a long, e.g. 42 for a SELECT COUNT(*) over 42
     * rows, or 0 when the query yields no rows.
     */
    public long getCount(String sqlCount) {
        Cursor cursor = dbOpenHelper.getReadableDatabase().rawQuery(sqlCount, null);
        try {
            if (cursor.moveToNext()) {
                return cursor.getLong(0);
            } else {
                return 0;
            }
        } finally {
            cursor.close();
        }
    }

    public DataBaseOpenHelper getDbOpenHelper() {
        return dbOpenHelper;
    }

    /**
     * The callback must read everything it needs before returning, since the cursor is closed
     * right after.
     */
    public Object query(String sql, String[] selectionArgs, DBQuery dbQuery) {
        Cursor cursor = dbOpenHelper.getReadableDatabase().rawQuery(sql, selectionArgs);
        Object result = dbQuery.onQueryResult(cursor);
        cursor.close();
        return result;
    }

    public interface DBQuery {
        public Object onQueryResult(Cursor cursor);
    }

}
