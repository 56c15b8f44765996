/*
 * Stores upload records in one SQLite table, ufile, and moves each record through stages by
 * rewriting its type column: 1 for waiting rows, 2 for the row in progress and 3 for finished
 * rows. A row enters through saveUFile or saveUFiles. getFirstQueueUFile picks it,
 * moveQueueToUploading promotes it and updateUploadingInfo records progress.
 * moveUploadingToUploaded then closes it, or moveUploadingToQueue sends it back. Every read turns
 * cursor rows into UFile objects via readFromCursor, and every write goes through the one
 * DataBaseService built over the database named uploader at version 1.
 */
package cn.taldeno.updown.upload;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.taldeno.core.util.TextUtil;
import cn.taldeno.core.util.db.DataBaseOpenHelper;
import cn.taldeno.core.util.db.DataBaseService;

import java.util.LinkedList;

public class UploaderDBService {

    private DataBaseService dbService;
    private static UploaderDBService instance;

    /**
     * Lazily builds one shared instance from whichever Context arrives first; Contexts passed on
     * later calls are ignored once instance exists.
     */
    public static UploaderDBService getDBService(Context context) {
        if (instance == null) {
            instance = new UploaderDBService(context);
        }
        return instance;
    }

    public UploaderDBService(Context context) {
        dbService = new DataBaseService(context, "uploader", 1,
                new DataBaseOpenHelper.DataBaseOpenListener() {

                    @Override
                    public String[] getCreateSql() {
                        // identity autoincrements, so ordering by it yields insertion order; the
                        // stage lives in type, while totalSize and uploadSize carry progress.
                        String ufile = "CREATE TABLE IF NOT EXISTS ufile (identity integer primary key autoincrement,outerid varchar(100),referId long, remoteFileUri varchar(100),totalSize long, uploadSize long,status int,reason int,localFileUri varchar(100),type int,fileParam varchar(100),extralParam varchar(1000))";
                        return new String[]{ufile};
                    }

                    @Override
                    public String[] getIndexSql() {
                        // These indexes serve the lookups and deletes keyed on outerid and
                        // referId.
                        String ufile_outerid = "CREATE INDEX [IDX_DFILE_OUTERID] ON [ufile]([outerid]  ASC)";
                        String ufile_referid = "CREATE INDEX [IDX_DFILE_REFERID] ON [ufile]([referId]  ASC)";
                        return new String[]{ufile_outerid, ufile_referid};
                    }

                    @Override
                    public void onVersionUpgrade(SQLiteDatabase db,
                                                 int oldVersion, int newVersion) {

                    }
                });
    }

    public void clear() {
        dbService.execute("delete from ufile", new Object[0]);
    }

    public void clearUndone() {
        // Keeps only rows with type 3, so every waiting (1) and in-progress (2) row is dropped
        // while finished records remain.
        dbService.execute("delete from ufile where type != ?", new Object[]{3});
    }

    /**
     * Reads only the first cursor row, so among several type-1 rows the one with the smallest
     * identity, the earliest inserted, is returned; null when none waits.
     */
    public UFile getFirstQueueUFile() {
        return (UFile) dbService.query("select * from ufile where type = ? order by identity ", new String[]{"1"}, new DataBaseService.DBQuery() {

            @Override
            public Object onQueryResult(Cursor cursor) {
                UFile file = null;
                if (cursor.moveToNext()) {
                    file = new UFile();
                    file.readFromCursor(cursor);
                }
                return file;
            }

        });
    }

    /**
     * Returns the first matching row or null; no order is given, so if several rows share an
     * outerid SQLite decides which one comes back.
     */
    public UFile getUFileByOuterId(final String outerid) {
        return (UFile) dbService.query("select * from ufile where outerid = ?", new String[]{outerid}, new DataBaseService.DBQuery() {

            @Override
            public Object onQueryResult(Cursor cursor) {
                UFile file = null;
                if (cursor.moveToNext()) {
                    file = new UFile();
                    file.readFromCursor(cursor);
                }
                return file;
            }

        });
    }

    public UFile getUFileByReferId(final long referId) {
        // referId is bound as decimal text, e.g. 42 is passed as "42".
        return (UFile) dbService.query("select * from ufile where referId = ?", new String[]{referId + ""}, new DataBaseService.DBQuery() {

            @Override
            public Object onQueryResult(Cursor cursor) {
                UFile file = null;
                if (cursor.moveToNext()) {
                    file = new UFile();
                    file.readFromCursor(cursor);
                }
                return file;
            }

        });
    }

    /**
     * Unlike the single-row lookups, the callback never returns null here: with no rows of that
     * type it returns an empty list.
     */
    public LinkedList<UFile> getUFiles(int type) {
        return (LinkedList<UFile>) dbService.query("select * from ufile where type = " + type, null, new DataBaseService.DBQuery() {

            @Override
            public Object onQueryResult(Cursor cursor) {
                LinkedList<UFile> list = new LinkedList<UFile>();
                while (cursor.moveToNext()) {
                    UFile file = new UFile();
                    file.readFromCursor(cursor);
                    list.add(file);
                }
                return list;
            }

        });
    }

    /**
     * Same pattern as the type-1 lookup, for stage 2: the oldest in-progress row or null, with any
     * further type-2 rows ignored.
     */
    public UFile getUploadingUFile() {
        return (UFile) dbService.query("select * from ufile where type = ? order by identity ", new String[]{"2"}, new DataBaseService.DBQuery() {

            @Override
            public Object onQueryResult(Cursor cursor) {
                UFile file = null;
                if (cursor.moveToNext()) {
                    file = new UFile();
                    file.readFromCursor(cursor);
                }
                return file;
            }

        });
    }

    /**
     * Besides setting type 2, it writes whatever referId the object now holds; the row is matched
     * by identity, so file must carry the identity read from the table.
     */
    public void moveQueueToUploading(UFile file) {
        dbService.execute("update  ufile set type = ?,referId=? where identity = ?",
                new Object[]{2, file.getReferId(), file.getIdentity()});
    }

    /**
     * Zeroes both size columns so a later attempt starts progress from 0; status and reason keep
     * their old values.
     */
    public void moveUploadingToQueue(UFile file) {
        dbService.execute("update  ufile set type = ?,totalSize =0,uploadSize=0 where identity = ?",
                new Object[]{1, file.getIdentity()});
    }

    /**
     * The stage change and the final sizes, status, reason and local path are written in one
     * statement, so they land together.
     */
    public void moveUploadingToUploaded(UFile file) {
        dbService.execute("update  ufile set type = ?,totalSize =?,uploadSize=?,status = ?,reason = ?,localFileUri = ? where identity = ?",
                new Object[]{3, file.getTotalSize(), file.getUploadSize(), file.getStatus(), file.getReason(), TextUtil.getUTF8(file.getLocalFileUri()), file.getIdentity()});
    }

    public void removeUFileByReferId(long referId) {
        dbService.execute("delete from  ufile where referId  =  " + referId, new Object[0]);
    }

    public void removeUFileOuterId(String outterid) {
        dbService.execute("delete from  ufile where outerid  =  ?", new Object[]{outterid});
    }

    /**
     * type comes from the argument, not from u, and identity is left for SQLite to assign.
     */
    public void saveUFile(UFile u, int type) {
        dbService.execute("insert into ufile(outerid,referId, remoteFileUri,totalSize,status,reason,localFileUri,type,fileParam,extralParam)"
                        + "values(?,?,?,?,?,?,?,?,?,?)", new Object[]{TextUtil.getUTF8(u.getOuterid()), u.getReferId(), TextUtil.getUTF8(u.getRemoteFileUri()),
                u.getTotalSize(), u.getStatus(), u.getReason(), TextUtil.getUTF8(u.getLocalFileUri()), type,TextUtil.getUTF8(u.getFileParam()),TextUtil.getUTF8(u.getExtralParam())});

    }

    public void saveUFiles(int type, LinkedList<UFile> uFiles) {
        String sql = "insert into ufile(outerid,referId, remoteFileUri,totalSize,status,reason,localFileUri,type,fileParam,extralParam)values(?,?,?,?,?,?,?,?,?,?)";
        try {
            SQLiteDatabase db = dbService.getDbOpenHelper().getWritableDatabase();
            // All inserts share one transaction: if any execSQL throws, setTransactionSuccessful
            // is skipped, endTransaction rolls back every row of the batch, and the SQLException
            // is only printed. An empty list commits an empty transaction.
            db.beginTransaction();
            try {
            for (UFile u : uFiles) {
                db.execSQL(sql, new Object[]{TextUtil.getUTF8(u.getOuterid()), u.getReferId(), TextUtil.getUTF8(u.getRemoteFileUri()),
                        u.getTotalSize(), u.getStatus(), u.getReason(), TextUtil.getUTF8(u.getLocalFileUri()), type,TextUtil.getUTF8(u.getFileParam()),TextUtil.getUTF8(u.getExtralParam())});
            }
            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves type untouched, so it updates progress for a row in any stage.
     */
    public void updateUploadingInfo(UFile file) {
        dbService.execute("update  ufile set totalSize =?,uploadSize=?,status = ?,reason = ? where identity = ?",
                new Object[]{file.getTotalSize(), file.getUploadSize(), file.getStatus(), file.getReason(), file.getIdentity()});
    }

}
