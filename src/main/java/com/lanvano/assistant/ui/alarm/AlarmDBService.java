/*
 * Keeps visit alarms in the alarm table through one shared instance per application context:
 * addAlarm inserts rows as set, getUnreadAlarm counts due set rows, setAlarmsRead turns due rows
 * to read, and getAlarm and getAlarms read rows back through queryAlarms. A row is due when its
 * addtime is at or before TimeUtil.getCurrentTime(), so addtime and that call have to use the same
 * unit.
 */
package com.lanvano.assistant.ui.alarm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.taldeno.core.util.TimeUtil;
import cn.taldeno.core.util.db.DataBaseService;

import com.lanvano.assistant.db.FangyaDBService;
import com.lanvano.assistant.model.AlarmModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The alarm table of the local "fangya" database. An alarm is set with status 1 and becomes 2
 * once it is due and the alarm list has shown it; a due alarm with status 1 is unread.
 */
public class AlarmDBService extends FangyaDBService {

	public static final int STATUS_SET = 1;
	public static final int STATUS_READ = 2;

	private static AlarmDBService instance;
	private Context context;

	public static synchronized AlarmDBService getDBService(Context context) {
		// The instance is rebuilt only when asked with another application context. Callers
		// passing an activity still share one instance, because only the application context is
		// compared and kept.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new AlarmDBService(context.getApplicationContext());
		}
		return instance;
	}

	private AlarmDBService(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Stores the alarm and returns its new id.
	 */
	public int addAlarm(AlarmModel model) {
		ContentValues values = new ContentValues();
		values.put("addtime", model.getAddtime());
		values.put("message", model.getMessage());
		values.put("customer_id", model.getCustomer_id());
		values.put("customer_name", model.getCustomer_name());
		values.put("status", STATUS_SET);
		values.put("uid", model.getUid());
		// Returns the row id that insert gives, cast to int. insert reports a failed write as -1,
		// which is then returned as the id.
		return (int) getDbOpenHelper().getWritableDatabase().insert("alarm", null, values);
	}

	public int getUnreadAlarm(String uid) {
		return (Integer) query("select count(*) from alarm where uid = ? and status = ? and addtime <= ?",
				new String[] { uid, "" + STATUS_SET, "" + TimeUtil.getCurrentTime() }, new DataBaseService.DBQuery() {
					public Object onQueryResult(Cursor cursor) {
						// count(*) yields one row; an empty cursor still falls back to 0.
						return cursor.moveToFirst() ? cursor.getInt(0) : 0;
					}
				});
	}

	/**
	 * Marks the user's due alarms as read.
	 */
	public void setAlarmsRead(String uid) {
		// Only the addtime bound limits the rows. Rows already read are rewritten with the same
		// status, and alarms still in the future stay set.
		execute("update alarm set status = ? where uid = ? and addtime <= ?",
				new Object[] { STATUS_READ, uid, TimeUtil.getCurrentTime() });
	}

	public AlarmModel getAlarm(int id) {
		List<AlarmModel> list = queryAlarms("select * from alarm where id = ?", new String[] { "" + id });
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Alarms of a user and of a customer, newest first; a null argument does not filter.
	 */
	public List<AlarmModel> getAlarms(String uid, String customerId) {
		List<String> args = new ArrayList<String>();
		// The always-true 1 = 1 lets each filter be appended with and. Example: uid "7" and a null
		// customerId give select * from alarm where 1 = 1 and uid = ? order by addtime desc, with
		// args ["7"].
		StringBuilder sql = new StringBuilder("select * from alarm where 1 = 1");
		if (uid != null) {
			sql.append(" and uid = ?");
			args.add(uid);
		}
		if (customerId != null) {
			sql.append(" and customer_id = ?");
			args.add(customerId);
		}
		sql.append(" order by addtime desc");
		return queryAlarms(sql.toString(), args.toArray(new String[args.size()]));
	}

	@SuppressWarnings("unchecked")
	private List<AlarmModel> queryAlarms(String sql, String[] args) {
		return (List<AlarmModel>) query(sql, args, new DataBaseService.DBQuery() {
			@Override
			public Object onQueryResult(Cursor cursor) {
				List<AlarmModel> list = new ArrayList<AlarmModel>();
				while (cursor.moveToNext()) {
					AlarmModel model = new AlarmModel();
					// Columns are looked up by name for each row, so the query must select all
					// seven columns, as select * does.
					model.setId(cursor.getInt(cursor.getColumnIndex("id")));
					model.setAddtime(cursor.getLong(cursor.getColumnIndex("addtime")));
					model.setMessage(cursor.getString(cursor.getColumnIndex("message")));
					model.setCustomer_id(cursor.getString(cursor.getColumnIndex("customer_id")));
					model.setCustomer_name(cursor.getString(cursor.getColumnIndex("customer_name")));
					model.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
					model.setUid(cursor.getString(cursor.getColumnIndex("uid")));
					list.add(model);
				}
				return list;
			}
		});
	}
}
