/*
 * Adds delete-mode state to the cached list adapter: a show-delete flag, a check-all flag and a
 * map of check box states by position. The class only stores these values; reading and acting on
 * them is left to subclasses and callers.
 */
package cn.taldeno.core.adapter;

import android.content.Context;

import java.util.HashMap;

public abstract class BaseCanDelListAdapter<T> extends BaseCacheListAdapter<T> {
	protected boolean isShowDel = false;
	protected boolean isCheckAll = false;
	/**
	 * Keyed by Integer, with String values. getCheckBoxState returns this same map, not a copy, so
	 * changes made through it change the adapter's state.
	 */
	protected HashMap<Integer, String> checkBoxState = new HashMap<Integer, String>();

	public BaseCanDelListAdapter(Context context) {
		super(context);
	}

	public HashMap<Integer, String> getCheckBoxState() {
		return checkBoxState;
	}

	public boolean isCheckAll() {
		return isCheckAll;
	}

	public boolean isShowDel() {
		return isShowDel;
	}

	public void setCheckAll(boolean isCheckAll) {
		this.isCheckAll = isCheckAll;
	}

	public void setCheckBoxState(HashMap<Integer, String> checkBoxState) {
		this.checkBoxState = checkBoxState;
	}

	public void setShowDel(boolean isShowDel) {
		this.isShowDel = isShowDel;
	}
}
