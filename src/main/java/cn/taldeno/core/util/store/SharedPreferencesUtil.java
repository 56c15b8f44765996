/*
 * Wraps one SharedPreferences instance and writes every change with a synchronous commit. Besides
 * typed get and put pairs, it stores objects and lists as JSON text under a key. Lists are read
 * back as a JSONArray by getList, which the list add, remove, lookup and cast methods build on,
 * and items are turned back into objects with ReflectUtil.copy. A second scheme keeps plain
 * strings joined by commas under one key, with separate helpers to append, remove and search them.
 */
package cn.taldeno.core.util.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.json.JSONArray;
import cn.taldeno.core.json.JSONException;
import cn.taldeno.core.json.JSONObject;
import cn.taldeno.core.reflect.ReflectException;
import cn.taldeno.core.reflect.ReflectUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SharedPreferencesUtil {
	private final SharedPreferences mPrefs;
	
	public SharedPreferencesUtil(SharedPreferences prefs) {
		this.mPrefs = prefs;
	}
	
	public SharedPreferencesUtil(Context context) {
		this.mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public void putString(String key, String value) {
		// commit writes to disk before returning, so it blocks the caller; its success flag is
		// dropped here.
		mPrefs.edit().putString(key, value).commit();
	}
	
	public String getString(String key, String defaultValue) {
		return mPrefs.getString(key, defaultValue);
	}
	public void putFloat(String key, float value) {
		mPrefs.edit().putFloat(key, value).commit();
	}
	public float getFloat(String key, float defaultValue) {
		return mPrefs.getFloat(key, defaultValue);
	}
	public void putInt(String key, int value) {
		mPrefs.edit().putInt(key, value).commit();
	}
	public int getInt(String key, int defaultValue) {
		return mPrefs.getInt(key, defaultValue);
	}

	public void putLong(String key, long value) {
		mPrefs.edit().putLong(key, value).commit();
	}
	
	public long getLong(String key, long defaultValue) {
		return mPrefs.getLong(key, defaultValue);
	}
	
	public void putBoolean(String key, boolean value) {
		mPrefs.edit().putBoolean(key, value).commit();
	}
	
	public boolean getBoolean(String key, boolean defaultValue) {
		return mPrefs.getBoolean(key, defaultValue);
	}
	// 以下是将可转换成json的对象 与 json字符串进行存储
	@SuppressWarnings("unchecked")
	public <T extends SharedPreferencesDTO> List<T> getListWithCast(
			T classType, String key) throws ReflectException, JSONException {
		// classType is used only for its runtime class, and each stored JSON object is copied into
		// a new instance of that class; a missing key yields an empty list.
		JSONArray array = getList(key);
		List result = new ArrayList();
		for (int i = 0; i < array.length(); ++i) {
			result.add(ReflectUtil.copy(classType.getClass(), array
					.getJSONObject(i)));
		}
		return result;
	}
	
	/**
	 * add data in the list
	 * @param key
	 * @param value
	 */
	public <T> void addListItem(String key, T value) {
		JSONArray array = getList(key);
		// The value is turned into a JSONObject and appended, and the whole array is then
		// rewritten under the key.
		array.put(new JSONObject(value));
		mPrefs.edit().putString(key, array.toString()).commit();
	}
	
	public boolean isIndexOfString(String key, String value) {
		String str = mPrefs.getString(key, null);
		if (str == null) {
			return false;
		}
		// The leading comma anchors a match at the start of an item, but its end is not checked:
		// stored "ab,cd" with value "c" gives ",ab,cd", which contains ",c", so the result is
		// true.
		return ("," + str).indexOf(("," + value)) > -1 ? true : false;
	}
	
 	public <T extends SharedPreferencesDTO> void removeListItem(String key, T target) {
		JSONArray array = getList(key);
		int index = -1;
		for (int i = 0; i < array.length(); ++i) {
			try {
				// Entries that cannot be converted are skipped after printing the exception; only
				// the first item that isSame reports equal is removed.
				if (target.isSame((SharedPreferencesDTO) ReflectUtil.copy(target.getClass(), array.getJSONObject(i)) ) ) {
					index = i;
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Nothing is rewritten when no item matched.
		if (index != -1) {
			array.remove(index);
			mPrefs.edit().putString(key, array.toString()).commit();
		}
	}
	
	/**
	 * the target must can copy to instance of T 
	 * @param target
	 * @param <T> 
	 * @return if there contain the same map, return true
	 */
 	public <T extends SharedPreferencesDTO> boolean hasListItem(String key, T target) {
 		JSONArray array = getList(key);
 		for (int i = 0; i < array.length(); ++i) {
 			try {
				if (target.isSame((SharedPreferencesDTO)
						ReflectUtil.copy(target.getClass(), array.getJSONObject(i)))) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
 		} 
		return false;
	}
	
	public void putObject(String key,Object obj){
		mPrefs.edit().putString(key, new JSONObject(obj).toString()).commit();
	}
	
	public Object getObject(String key,Class targetClass)throws SharedPreferenceException{
		try {
			// A missing key is read as the empty string, and any failure from parsing or copying
			// is wrapped in SharedPreferenceException.
			return ReflectUtil.copy(targetClass,new JSONObject(mPrefs.getString(key,"")));
		} catch (Exception e) {
			throw new SharedPreferenceException("get object occurs exception",e);
		}
	}
	
	public void putList(String key, List list) {
		mPrefs.edit().putString(key, new JSONArray(list).toString()).commit();
	}
	
	public JSONArray getList(String key) {
		// An absent key and text that is not a JSON array both give a new empty array, so callers
		// never get null.
		String string= mPrefs.getString(key, null);
		if (string == null) {
			return new JSONArray();
		}
		try {
			return new JSONArray(string);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new JSONArray();
	}
	

	
	public SharedPreferences getSharedPreferences(){
		return this.mPrefs;
	}
	


	/**
	 * 把key这个key对应的string数据，按照","分隔成数组，并返回
	 * @return
	 * @param key
	 */
	public String[] getStringArray(String key){
		final String string = mPrefs.getString(key, null);
		if(string != null){
			// For example, "a,b" gives ["a","b"]; a missing key gives null rather than an empty
			// array.
			return string.split(",");
		}
		return null;		
	}
	/**
	 * 向key这个key对应的string后面添加字符串
	 * @param key
	 */
	public void addArrayString(String key,String addString){
		final String string = mPrefs.getString(key, null);
		// A missing or empty value is replaced by addString alone, so no leading comma appears;
		// duplicates are not checked.
		if(string != null && !"".equals(string)){
			addString = string+","+addString;
		}
		CorePreferences.DEBUG("addArrayString:"+addString);
		mPrefs.edit().putString(key, addString).commit();
		
	}
	/**
	 * 从key这个key对应的string中移除字符串
	 * @param key
	 * @param target
	 */
	public void removeArrayString(String key,String target){
		final String string = mPrefs.getString(key, null);
		String ret = "";
		if(string != null && !"".equals(string)){
			// With stored "a,b,c" and target "b", ",a,b,c" becomes ",a,c", and substring(1) then
			// drops the leading comma to give "a,c"; every occurrence of ",target" is removed,
			// including one that starts a longer item.
			String head = ","+string;
			head = head.replace(","+target, "");
			// If every item was removed, the key is stored as the empty string rather than
			// deleted.
			if(head != null && !"".equals(head)){
				ret = head.substring(1);
			}
		}
		CorePreferences.DEBUG("removeArrayString:"+ret);
		mPrefs.edit().putString(key,ret).commit();
		
	}
	/**
	 * 获取string 是不是包含 keyString
	 * @param string
	 * @param keyString
	 * @return
	 */
	public boolean isHasString(String string,String keyString){
		String[] stringArray = getStringArray(string);
		boolean isHas = false;
		if(stringArray != null){
			for(int i = 0;i<stringArray.length;i++){
				// Matches whole items exactly, unlike isIndexOfString.
				if(keyString.equals(stringArray[i])){
					isHas = true;
					break;
				}
			}
		}
		return isHas;
	}
	public void clean(String key){
		mPrefs.edit().remove(key).commit();
	}
	
	public void cleanContain(String key) {
		try {
			// Keys are matched by substring, so key "user" removes both "user_id" and "last_user";
			// each removal is committed separately while iterating over the map returned by
			// getAll.
			final Map<String,?> all = mPrefs.getAll();
			for (Map.Entry<String, ?> entry : all.entrySet()) {
				CorePreferences.DEBUG("share:"+entry.getKey());
				if(entry.getKey().contains(key)){
					mPrefs.edit().remove(entry.getKey()).commit();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
