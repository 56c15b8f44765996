/*
 * Maps cursor rows onto bean fields by reflection: field names are matched to column names, and
 * each value is converted according to the field's declared type.
 */
package cn.taldeno.core.bean;

import android.database.Cursor;

import cn.taldeno.core.constant.CorePreferences;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Bean base: readFromCursor fills the fields (of the class and its bean superclasses) from the
 * cursor columns of the same name; fields without a column keep their value.
 */
public class BaseBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public void readFromCursor(Cursor cursor) {
		// Walks from the runtime class up to, but not including, BaseBean, so subclass fields are
		// filled and BaseBean's own are skipped.
		for (Class<?> c = getClass(); c != BaseBean.class && c != null; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int index = cursor.getColumnIndex(f.getName());
				if (index < 0 || Modifier.isStatic(f.getModifiers())) {
					continue;
				}
				try {
					f.setAccessible(true);
					Class<?> t = f.getType();
					// A SQL NULL clears boxed and String fields; primitive fields fall through to
					// their typed getter instead.
					if (cursor.isNull(index) && !t.isPrimitive()) {
						f.set(this, null);
					} else if (t == int.class || t == Integer.class) {
						f.set(this, cursor.getInt(index));
					} else if (t == long.class || t == Long.class) {
						f.set(this, cursor.getLong(index));
					} else if (t == String.class) {
						f.set(this, cursor.getString(index));
					} else if (t == double.class || t == Double.class) {
						f.set(this, cursor.getDouble(index));
					} else if (t == float.class || t == Float.class) {
						f.set(this, cursor.getFloat(index));
					} else if (t == short.class || t == Short.class) {
						f.set(this, cursor.getShort(index));
					} else if (t == boolean.class || t == Boolean.class) {
						// Booleans are stored as integers, so any non-zero value is true.
						f.set(this, cursor.getInt(index) != 0);
					} else if (t == byte[].class) {
						f.set(this, cursor.getBlob(index));
					}
				} catch (IllegalAccessException e) {
					// An access failure is logged and the loop moves on to the next field; fields
					// of unlisted types are left unchanged.
					CorePreferences.ERROR(e);
				}
			}
		}
	}
}
