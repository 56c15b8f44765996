package cn.taldeno.core.util.store;

import java.io.Serializable;

/**
 * A bean kept in a stored list (SharedPreferencesUtil, CacheDBService) as JSON; isSame tells
 * whether two entries are the same item.
 */
public abstract class SharedPreferencesDTO<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	public abstract boolean isSame(T other);
}
