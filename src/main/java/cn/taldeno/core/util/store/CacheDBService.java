/*
 * Singleton string key/value store on one SQLite table, plus list helpers that keep a JSON array
 * under one key. Each list change reads the whole array, alters it and writes it back with insert
 * or replace. getListWithCast rebuilds beans from the entries through ReflectUtil, and hasListItem
 * compares those beans with isSame.
 */
package cn.taldeno.core.util.store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.json.JSONArray;
import cn.taldeno.core.json.JSONException;
import cn.taldeno.core.json.JSONObject;
import cn.taldeno.core.reflect.ReflectUtil;
import cn.taldeno.core.util.db.DataBaseOpenHelper;
import cn.taldeno.core.util.db.DataBaseService;

import java.util.ArrayList;
import java.util.List;

/**
 * Key/value cache in the SQLite database "cache". Lists are stored under one key as a JSON array
 * of beans, as SharedPreferencesUtil does in the preferences.
 */
public class CacheDBService {
	private static CacheDBService instance;
	private DataBaseService dbService;

	private CacheDBService(Context context) {
		// The schema is fixed at version 1 and onVersionUpgrade does nothing, so a table change
		// means raising the version and handling it there.
		dbService = new DataBaseService(context, "cache", 1, new DataBaseOpenHelper.DataBaseOpenListener() {
			public void onVersionUpgrade(SQLiteDatabase dataBase, int oldVersion, int newversion) {
			}

			public String[] getCreateSql() {
				// ckey is the primary key, so each key holds one value and insert or replace
				// overwrites it.
				return new String[] { "create table if not exists cache(ckey text primary key, cvalue text)" };
			}

			public String[] getIndexSql() {
				return null;
			}
		});
	}

	public static synchronized CacheDBService getInstance(Context context) {
		if (instance == null) {
			// The application context is kept, so the singleton holds no activity.
			instance = new CacheDBService(context.getApplicationContext());
		}
		return instance;
	}

	/** null when nothing is cached under key */
	public String getCache(String key) {
		return (String) dbService.query("select cvalue from cache where ckey = ?", new String[] { key },
				new DataBaseService.DBQuery() {
					public Object onQueryResult(Cursor cursor) {
						// The primary key allows at most one matching row, so only the first is
						// read.
						return cursor.moveToNext() ? cursor.getString(0) : null;
					}
				});
	}

	public void addCache(String key, String value) {
		// A null value is stored as SQL NULL, which getCache returns as null, the same as a
		// missing key.
		dbService.execute("insert or replace into cache(ckey, cvalue) values(?, ?)", new Object[] { key, value });
	}

	public void deleteCache(String key) {
		dbService.execute("delete from cache where ckey = ?", new Object[] { key });
	}

	public void clearCache() {
		dbService.execute("delete from cache", new Object[0]);
	}

	private JSONArray getList(String key) {
		String value = getCache(key);
		if (value != null) {
			try {
				// A stored value that is not a JSON array is logged and treated as empty, so the
				// next addListItem overwrites it.
				return new JSONArray(value);
			} catch (JSONException e) {
				CorePreferences.ERROR(e);
			}
		}
		return new JSONArray();
	}

	public void putList(String key, List list) {
		// The whole list replaces whatever was stored under key.
		addCache(key, new JSONArray(list).toString());
	}

	public <T> void addListItem(String key, T value) {
		JSONArray array = getList(key);
		// The item is appended at the end with no duplicate check; hasListItem can be used first
		// to test for it.
		array.put(new JSONObject(value));
		addCache(key, array.toString());
	}

	/** The entries that can be read back as classType's class; an unreadable one is left out. */
	@SuppressWarnings("unchecked")
	public <T extends SharedPreferencesDTO> List<T> getListWithCast(T classType, String key) {
		JSONArray array = getList(key);
		List<T> result = new ArrayList<T>();
		for (int i = 0; i < array.length(); i++) {
			try {
				// Only classType's runtime class is passed to ReflectUtil.copy with each entry; an
				// entry that fails is logged and skipped, so the result can be shorter than the
				// stored array.
				result.add((T) ReflectUtil.copy(classType.getClass(), array.getJSONObject(i)));
			} catch (Exception e) {
				CorePreferences.ERROR(e);
			}
		}
		return result;
	}

	/** true when an entry of the list isSame as target */
	@SuppressWarnings("unchecked")
	public <T extends SharedPreferencesDTO> boolean hasListItem(String key, T target) {
		// Every entry is rebuilt as target's class before comparing, so each call reads and parses
		// the whole stored list.
		for (Object item : getListWithCast(target, key)) {
			if (target.isSame(item)) {
				return true;
			}
		}
		return false;
	}
}
