/*
 * Opens the app's local SQLite database at version 1, supplying through a listener the statement
 * that creates the alarm table and two indexes on it.
 */
package com.lanvano.assistant.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.taldeno.core.util.db.DataBaseOpenHelper;
import cn.taldeno.core.util.db.DataBaseService;

public class FangyaDBService extends DataBaseService {

	public FangyaDBService(Context context) {
		super(context, "fangya", 1, new DataBaseOpenHelper.DataBaseOpenListener() {

			@Override
			public void onVersionUpgrade(SQLiteDatabase db, int old,
					int newVersion) {
			}

			@Override
			public String[] getIndexSql() {
				// Both indexes cover columns of alarm, so they can only be built once the create
				// statement has made that table; they speed up lookups by addtime and by
				// customer_id.
				String[] indexsqlArray = { "CREATE INDEX [IDX_ALARM_ADDTIME] ON [alarm]([addtime]  ASC)",
						"CREATE INDEX [IDX_ALARM_C_ID] ON [alarm]([customer_id]  ASC)" };
				return indexsqlArray;
			}

			@Override
			public String[] getCreateSql() {
				String[] createSql = {
						// 提醒信息
						"CREATE TABLE IF NOT EXISTS alarm (id integer primary key autoincrement,addtime long,message text,customer_id text,customer_name text,status int,uid text)"
				};
				return createSql;
			}
		});

	}

}
