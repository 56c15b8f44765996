/*
 * Builds beans from JSON objects through reflection. copy creates the bean, then for each key set
 * tries a setter chosen by findSetter and rank, or else a field found by findField. convert shapes
 * the value for the chosen target and calls copy again for nested objects and their elements.
 * Failures reach the caller as ReflectException.
 */
package cn.taldeno.core.reflect;

import cn.taldeno.core.json.JSONArray;
import cn.taldeno.core.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Builds beans from JSON by name: each key goes to the setter set&lt;Key&gt; (the one whose
 * parameter suits the value best when there are several) or else to the field of that name, in
 * the class or its superclasses. Values are converted to the target type: numbers and booleans
 * from numbers or text, text from anything (an object or array as its JSON), nested beans from
 * objects, and List&lt;X&gt; or X[] from arrays. Keys without a target and JSON nulls are left
 * out.
 */
public class ReflectUtil {

	/**
	 * Needs a no-argument constructor of any visibility; a non-static inner class has none and
	 * fails here.
	 */
	public static <T> T copy(Class<T> clazz, JSONObject json) throws ReflectException {
		T bean;
		try {
			Constructor<T> c = clazz.getDeclaredConstructor();
			c.setAccessible(true);
			bean = c.newInstance();
		} catch (Exception e) {
			throw new ReflectException("cannot create " + clazz.getName(), e);
		}
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = json.opt(key);
			// opt gives null for a missing key; JSON null is skipped too, so the bean keeps its
			// default value.
			if (value == null || value == JSONObject.NULL) {
				continue;
			}
			try {
				set(bean, key, value);
			} catch (ReflectException e) {
				// A ReflectException from a nested copy passes through unchanged, so it names the
				// innermost failure.
				throw e;
			} catch (Exception e) {
				throw new ReflectException("cannot set " + clazz.getName() + "." + key, e);
			}
		}
		return bean;
	}

	private static void set(Object bean, String key, Object value) throws Exception {
		// A setter wins over a field; a key with neither is ignored without error.
		Method setter = findSetter(bean.getClass(), key, value);
		if (setter != null) {
			setter.setAccessible(true);
			// The generic parameter type is passed on so that a List<X> setter can convert its
			// elements to X.
			setter.invoke(bean, convert(value, setter.getParameterTypes()[0], setter.getGenericParameterTypes()[0]));
			return;
		}
		Field field = findField(bean.getClass(), key);
		if (field != null) {
			field.setAccessible(true);
			field.set(bean, convert(value, field.getType(), field.getGenericType()));
		}
	}

	private static Method findSetter(Class<?> clazz, String key, Object value) {
		// Key "userName" gives "setUserName"; an empty key makes charAt throw, and copy wraps
		// that.
		String name = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
		Method best = null;
		int bestRank = -1;
		// Subclasses are scanned before superclasses, and only a strictly higher rank replaces the
		// pick, so on a tie the subclass setter wins.
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterTypes().length == 1
						&& !Modifier.isStatic(m.getModifiers())) {
					int rank = rank(m.getParameterTypes()[0], value);
					// bestRank starts at -1, so any setter with the right name is taken, even one
					// ranked 0.
					if (rank > bestRank) {
						best = m;
						bestRank = rank;
					}
				}
			}
		}
		return best;
	}

	/** How well a JSON value suits a parameter type: 2 same kind, 1 convertible, 0 barely. */
	private static int rank(Class<?> type, Object value) {
		boolean number = value instanceof Number;
		// E.g. setAge(int) and setAge(String): the number 12 picks int (2 over 1), the text "12"
		// picks String.
		if (number && (isNumber(type))) {
			return 2;
		}
		if (value instanceof String && type == String.class) {
			return 2;
		}
		if (value instanceof Boolean && (type == boolean.class || type == Boolean.class)) {
			return 2;
		}
		if (value instanceof JSONArray && (List.class.isAssignableFrom(type) || type.isArray())) {
			return 2;
		}
		if (value instanceof JSONObject && !type.isPrimitive() && type != String.class
				&& !isNumber(type) && !List.class.isAssignableFrom(type)) {
			return 2;
		}
		// A String parameter can take any value through toString, so it ranks above other types.
		return type == String.class ? 1 : 0;
	}

	/**
	 * Number.class covers the boxed types and any other Number subclass.
	 */
	private static boolean isNumber(Class<?> type) {
		return type == int.class || type == long.class || type == double.class || type == float.class
				|| type == short.class || type == byte.class || Number.class.isAssignableFrom(type);
	}

	private static Field findField(Class<?> clazz, String key) {
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(key);
				// A static or final field is passed over, and the search goes on to the
				// superclass.
				if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
					return f;
				}
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		return null;
	}

	private static Object convert(Object value, Class<?> type, Type generic) throws Exception {
		if (type == String.class || type == Object.class) {
			// An Object target also gets text, so a nested object becomes its JSON string.
			return value.toString();
		}
		if (type == int.class || type == Integer.class) {
			// Text is parsed as a double and then truncated: "3.7" gives 3. Short and byte use a
			// strict parse, where "3.7" throws.
			return value instanceof Number ? ((Number) value).intValue() : (int) Double.parseDouble(text(value));
		}
		if (type == long.class || type == Long.class) {
			return value instanceof Number ? ((Number) value).longValue() : (long) Double.parseDouble(text(value));
		}
		if (type == double.class || type == Double.class) {
			return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(text(value));
		}
		if (type == float.class || type == Float.class) {
			return value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(text(value));
		}
		if (type == short.class || type == Short.class) {
			return value instanceof Number ? ((Number) value).shortValue() : Short.parseShort(text(value));
		}
		if (type == byte.class || type == Byte.class) {
			return value instanceof Number ? ((Number) value).byteValue() : Byte.parseByte(text(value));
		}
		if (type == boolean.class || type == Boolean.class) {
			if (value instanceof Boolean) {
				return value;
			}
			String s = text(value);
			// Only "true" in any case, or "1", gives true; "yes" or "0" give false.
			return "true".equalsIgnoreCase(s) || "1".equals(s);
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			if (type.isArray()) {
				Object result = Array.newInstance(type.getComponentType(), array.length());
				for (int i = 0; i < array.length(); i++) {
					// A null element leaves the array slot at its default value (null, 0 or
					// false).
					if (array.get(i) != JSONObject.NULL) {
						// The component class is passed as its own generic type, so a List inside
						// an array gets raw elements.
						Array.set(result, i, convert(array.get(i), type.getComponentType(), type.getComponentType()));
					}
				}
				return result;
			}
			if (List.class.isAssignableFrom(type)) {
				Class<?> item = Object.class;
				if (generic instanceof ParameterizedType) {
					Type arg = ((ParameterizedType) generic).getActualTypeArguments()[0];
					// A wildcard or type-variable argument leaves item as Object, and elements are
					// kept as raw JSON values.
					if (arg instanceof Class) {
						item = (Class<?>) arg;
					}
				}
				List<Object> list = new ArrayList<Object>();
				for (int i = 0; i < array.length(); i++) {
					Object v = array.get(i);
					list.add(v == JSONObject.NULL ? null : item == Object.class ? v : convert(v, item, item));
				}
				return list;
			}
		}
		if (value instanceof JSONObject) {
			// The declared type is built through copy, so an interface or abstract type fails with
			// a ReflectException.
			return copy(type, (JSONObject) value);
		}
		// Any other pair is accepted only if the value already has the target type.
		if (type.isInstance(value)) {
			return value;
		}
		// copy wraps this in a ReflectException naming the class and key.
		throw new IllegalArgumentException("cannot turn " + value + " into " + type.getName());
	}

	private static String text(Object value) {
		String s = value.toString().trim();
		// Blank text reads as "0", so number fields get zero and boolean fields get false.
		return s.length() == 0 ? "0" : s;
	}
}
