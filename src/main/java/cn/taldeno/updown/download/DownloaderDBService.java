/*
 * Keeps download records in one SQLite table, dfile, and gives Downloader the lookups and state
 * moves it needs. The type column holds the queue state from Downloader's constants, while status
 * and reason hold values copied from the HTTP worker. A row is inserted as queued, moved to
 * downloading with the worker's id stored in referId, and then moved either to downloaded or back
 * to the queue. Single-row lookups return the first match or null.
 */
package cn.taldeno.updown.download;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.taldeno.core.util.TextUtil;
import cn.taldeno.core.util.db.DataBaseOpenHelper;
import cn.taldeno.core.util.db.DataBaseService;

import java.util.LinkedList;

/**
 * 类名: DownloaderDBService.java<br>
 * 功能: 下载行为数据库操作类<br>
 */
public class DownloaderDBService {

	private static DownloaderDBService instance;

	/**
	 * The first call's context builds the instance; later calls return the same object whatever
	 * context they pass.
	 */
	public static DownloaderDBService getDBService(Context context) {
		if (instance == null) {
			instance = new DownloaderDBService(context);
		}
		return instance;
	}

	private DataBaseService dbService;

	public DownloaderDBService(Context context) {
		dbService = new DataBaseService(context, "downloader", 1, new DataBaseOpenHelper.DataBaseOpenListener() {

			@Override
			public String[] getCreateSql() {
				// identity is the key every update uses; referId holds the id returned by
				// HttpDownloaderManager, so worker callbacks can be matched back to their row.
				return new String[] { "CREATE TABLE IF NOT EXISTS dfile ("//
						+ "identity integer primary key autoincrement," //
						+ "outerid varchar(100)," //
						+ "referId long, " //
						+ "remoteFileUri varchar(100)," //
						+ "totalSize long, " //
						+ "downSize long," //
						+ "status int," //
						+ "reason int," //
						+ "localFileUri varchar(100)," //
						+ "type int" //
						+ ")" };
			}

			@Override
			public String[] getIndexSql() {
				return new String[] { "CREATE INDEX [IDX_DFILE_OUTERID] ON [dfile]([outerid]  ASC)",
						"CREATE INDEX [IDX_DFILE_REFERID] ON [dfile]([referId]  ASC)" };
			}

			@Override
			public void onVersionUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			}
		});
	}

	/**
	 * Removes every row; with AUTOINCREMENT, SQLite still won't reuse identities handed out before
	 * the delete.
	 */
	public void clear() {
		dbService.execute("delete from dfile", new Object[0]);
	}

	/**
	 * 根据业务ID查询 <br>
	 * 
	 * @param outerId
	 *            <br>
	 * @return
	 */
	public DFile getDFileByOuterId(String outerId) {

		DFile dFile = (DFile) dbService.query("select * from dfile where outerid = ?",
				new String[] { outerId }, new DataBaseService.DBQuery() {
					@Override
					public Object onQueryResult(Cursor cursor) {
						// Only the first matching row is read, so other rows with the same outerid
						// are ignored; no match gives null.
						if (cursor.moveToNext()) {
							DFile dfile = new DFile();
							dfile.readFromCursor(cursor);
							return dfile;
						}
						return null;
					}
				});
		return dFile;
	}

	/**
	 * 根据本地附属表ID查询 <br>
	 * 
	 * @param referId
	 *            <br>
	 * @return
	 */
	public DFile getDFileByReferId(long referId) {

		DFile dFile = (DFile) dbService.query("select * from dfile where referId = ?",
				new String[] { referId + "" }, new DataBaseService.DBQuery() {
					@Override
					public Object onQueryResult(Cursor cursor) {
						if (cursor.moveToNext()) {
							DFile dfile = new DFile();
							dfile.readFromCursor(cursor);
							return dfile;
						}
						return null;
					}
				});
		return dFile;
	}

	/**
	 * @param type
	 * @return
	 */
	public LinkedList<DFile> getDFiles(int type) {

		@SuppressWarnings("unchecked")
		LinkedList<DFile> dFiles = (LinkedList<DFile>) dbService.query("select * from dfile where type = " + type, null,
				new DataBaseService.DBQuery() {
					@Override
					public Object onQueryResult(Cursor cursor) {
						// When no row matches, this list stays empty, so the caller gets an empty
						// list.
						LinkedList<DFile> files = new LinkedList<DFile>();
						while (cursor.moveToNext()) {
							DFile dfile = new DFile();
							dfile.readFromCursor(cursor);
							files.add(dfile);
						}
						return files;
					}
				});
		return dFiles;
	}

	/**
	 * 获取正在下载中的文件
	 * 
	 * @return 无法下载就返回null
	 */
	public DFile getDownloadingDFile() {

		// Rows are ordered by identity and only the first is used, so if several were marked
		// downloading the oldest would be returned.
		DFile dFile = (DFile) dbService.query(
				"select * from dfile where type = ? order by identity ",
				new String[] { Downloader.DOWN_STAUTS_DOWNING + "" }, new DataBaseService.DBQuery() {
					@Override
					public Object onQueryResult(Cursor cursor) {
						if (cursor.moveToNext()) {
							DFile dfile = new DFile();
							dfile.readFromCursor(cursor);
							return dfile;
						}
						return null;
					}
				});
		return dFile;
	}

	/**
	 * 获取待下载文件
	 * 
	 * @return 无法下载就返回null
	 */
	public DFile getFirstQueueDFile() {

		// Ordering by identity makes the queue first in, first out: the earliest inserted row
		// starts next.
		DFile dFile = (DFile) dbService.query(
				"select * from dfile where type = ? order by identity ",
				new String[] { Downloader.DOWN_STAUTS_QUEUE + "" }, new DataBaseService.DBQuery() {
					@Override
					public Object onQueryResult(Cursor cursor) {
						if (cursor.moveToNext()) {
							DFile dfile = new DFile();
							dfile.readFromCursor(cursor);
							return dfile;
						}
						return null;
					}
				});
		return dFile;
	}

	/**
	 * 将下载中的文件设为已下载并保存其信息
	 */
	public void moveDonwloadingToDownloaded(DFile dfile) {
		// Final sizes, status and local path are written along with the new state in one
		// statement.
		dbService.execute("update  dfile set type = ?,totalSize =?,downSize=?,status = ?,reason = ?,localFileUri = ? where identity = ?",
				new Object[] { Downloader.DOWN_STAUTS_DOWNED, dfile.getTotalSize(), dfile.getDownSize(), dfile.getStatus(), dfile.getReason(),
						TextUtil.getUTF8(dfile.getLocalFileUri()), dfile.getIdentity() });
	}

	/**
	 * 重置下载中文件的类型和下载量
	 */
	public void moveDonwloadingToQueue(DFile dfile) {
		// Both sizes go back to 0 because Downloader.getDownloadingStatus only fills totalSize
		// while it is 0 or less, so the next attempt can record its own length.
		dbService.execute("update  dfile set type = ?,totalSize =0,downSize=0 where identity = ?",
				new Object[] { Downloader.DOWN_STAUTS_QUEUE, dfile.getIdentity() });
	}

	/**
	 * 将队列中的文件设为下载中
	 */
	public void moveQueueToDonwloading(DFile dfile) {
		// referId must already hold the id from HttpDownloaderManager.downLoadFile, since the
		// completion and error callbacks find the row by it.
		dbService.execute("update  dfile set type = ?,referId=? where identity = ?",
				new Object[] { Downloader.DOWN_STAUTS_DOWNING, dfile.getReferId(), dfile.getIdentity() });
	}

	/**
	 * 删除DFile 根据referId <br>
	 * 
	 * @param referId
	 */
	public void removeDFileByReferId(long referId) {
		dbService.execute("delete from  dfile where referId  =  " + referId, new Object[0]);

	}

	/**
	 * 删除DFile 根据outerId <br>
	 * 
	 * @param outerId
	 */
	public void removeDFileOuterId(String outerId) {

		dbService.execute("delete from  dfile where outerid  =  ?", new Object[] { outerId });

	}

	/**
	 * 保存文件信息
	 * 
	 * @param dfile
	 * @param type
	 */
	public void saveDFile(DFile dfile, int type) {
		// downSize isn't in the column list, so a new row starts with it unset; SQLite assigns
		// identity, ignoring the DFile's own value.
		dbService.execute("insert into dfile" + //
				"(outerid,referId, remoteFileUri," //
				+ "totalSize," + //
				"status,reason,localFileUri,type)" + //
				"values(?,?,?,?,?,?,?,?)", new Object[] { TextUtil.getUTF8(dfile.getOuterid()), dfile.getReferId(), TextUtil.getUTF8(dfile.getRemoteFileUri()), dfile.getTotalSize(),//
				dfile.getStatus(),//
				dfile.getReason(),//
				TextUtil.getUTF8(dfile.getLocalFileUri()),//
				type });

	}

	/**
	 * 批量保存文件信息
	 * 
	 * @param type
	 * @param list
	 */
	public void saveDFiles(int type, LinkedList<DFile> list) {
		// All rows share one transaction: if any insert throws, setTransactionSuccessful is
		// skipped, endTransaction rolls back every insert, and the SQLException is printed rather
		// than passed to the caller.
		try {
			SQLiteDatabase db = dbService.getDbOpenHelper().getWritableDatabase();
			db.beginTransaction();
			try {
			for (DFile df : list) {
				db.execSQL("insert into dfile" + //
						"(outerid,referId, remoteFileUri," //
						+ "totalSize," + //
						"status,reason,localFileUri,type)" + //
						"values(?,?,?,?,?,?,?,?)", new Object[] { TextUtil.getUTF8(df.getOuterid()), df.getReferId(), TextUtil.getUTF8(df.getRemoteFileUri()), df.getTotalSize(),//
						df.getStatus(),//
						df.getReason(),//
						TextUtil.getUTF8(df.getLocalFileUri()),//
						type });
			}
			db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (SQLException exception) {
			exception.printStackTrace();
		}

	}

	/**
	 * 设置下载中的文件信息
	 */
	public void updateDownloadingInfo(DFile dfile) {
		// Updates progress fields only; type is untouched, so the row stays downloading.
		dbService.execute("update  dfile set totalSize =?,downSize=?,status = ?,reason = ? where identity = ?",
				new Object[] { dfile.getTotalSize(), dfile.getDownSize(), dfile.getStatus(), dfile.getReason(), dfile.getIdentity() });
	}

}
