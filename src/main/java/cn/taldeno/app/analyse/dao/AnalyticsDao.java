/*
 * Stores analytics records in SQLite through DataBaseService: insert appends a row, select reads
 * all rows back in insert order, and delete removes one row by the id that select set. COLUMNS
 * drives all three, so its order must match the insert arguments and the cursor indexes in select.
 */
package cn.taldeno.app.analyse.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.taldeno.app.analyse.data.AnalyseMetaData;
import cn.taldeno.core.util.db.DataBaseOpenHelper;
import cn.taldeno.core.util.db.DataBaseService;

import java.util.ArrayList;
import java.util.List;

/**
 * The analytics buffer: records wait in the "analytics" table of the "analyse" database until
 * they are uploaded.
 */
public class AnalyticsDao {
	/**
	 * Eighteen columns without id: entry i is placeholder i+1 in insert and cursor column i+1 in
	 * select, since select puts id at column 0.
	 */
	private static final String COLUMNS = "app, version, os, deviceid, etype, ename, currenttime, city, provider, screen, phonetype, starttime, endtime, channel, netstatus, city2, androidversion, infostr";

	private DataBaseService dbService;

	public AnalyticsDao(Context context) {
		// Database version 1 with no indexes and an empty upgrade hook, so raising the version
		// alone changes no schema.
		dbService = new DataBaseService(context, "analyse", 1, new DataBaseOpenHelper.DataBaseOpenListener() {
			@Override
			public String[] getCreateSql() {
				// With autoincrement, row ids grow with each insert, which the order by id in
				// select relies on.
				return new String[] { "CREATE TABLE IF NOT EXISTS analytics (id integer primary key autoincrement, app text, version text, os int, deviceid text, etype int, ename text, currenttime long, city text, provider text, screen text, phonetype text, starttime long, endtime long, channel text, netstatus text, city2 text, androidversion text, infostr text)" };
			}

			@Override
			public String[] getIndexSql() {
				return null;
			}

			@Override
			public void onVersionUpgrade(SQLiteDatabase dataBase, int oldVersion, int newversion) {
			}
		});
	}

	public void insert(AnalyseMetaData d) {
		dbService.execute("insert into analytics (" + COLUMNS + ") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[] { d.getApp(), d.getVersion(), d.getOs(), d.getDeviceid(), d.getEtype(), d.getEname(),
						d.getCurrenttime(), d.getCity(), d.getProvider(), d.getScreen(), d.getPhonetype(), d.getStarttime(),
						d.getEndtime(), d.getChannel(), d.getNetstatus(), d.getCity2(), d.getAndroidversion(), d.getInfostr() });
	}

	/** 全部记录，按记录先后 */
	@SuppressWarnings("unchecked")
	public List<AnalyseMetaData> select() {
		return (List<AnalyseMetaData>) dbService.query("select id, " + COLUMNS + " from analytics order by id", null,
				new DataBaseService.DBQuery() {
					public Object onQueryResult(Cursor c) {
						List<AnalyseMetaData> list = new ArrayList<AnalyseMetaData>();
						while (c.moveToNext()) {
							// Column 1 is app and column 18 is infostr, the same order as the
							// 18-argument constructor.
							AnalyseMetaData d = new AnalyseMetaData(c.getString(1), c.getString(2), c.getInt(3), c.getString(4), c.getInt(5), c.getString(6),
									c.getLong(7), c.getString(8), c.getString(9), c.getString(10), c.getString(11), c.getLong(12),
									c.getLong(13), c.getString(14), c.getString(15), c.getString(16), c.getString(17), c.getString(18));
							d.setId(c.getLong(0));
							list.add(d);
						}
						return list;
					}
				});
	}

	public void delete(AnalyseMetaData d) {
		// A record built in memory keeps id 0 and matches no row, since SQLite autoincrement ids
		// start at 1.
		dbService.execute("delete from analytics where id = ?", new Object[] { d.getId() });
	}
}
