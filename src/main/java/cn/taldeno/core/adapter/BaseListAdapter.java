package cn.taldeno.core.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter backed by a live list; subclasses only build the item views. No change
 * notification is sent by the list methods: callers call notifyDataSetChanged.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	protected final List<T> list;

	public BaseListAdapter(Context context) {
		list = new ArrayList<T>();
	}

	public boolean addAll(List<? extends T> list) {
		return this.list.addAll(list);
	}

	public void addItem(T item) {
		list.add(item);
	}

	public void clear() {
		list.clear();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<T> getList() {
		return list;
	}
}
