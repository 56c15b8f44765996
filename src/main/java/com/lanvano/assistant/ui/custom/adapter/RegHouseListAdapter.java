/*
 * Lists houses by name using the keysearch_item layout, holding the name view in a ViewHolder set
 * as the row's tag so recycled rows skip the lookup.
 */
package com.lanvano.assistant.ui.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.taldeno.core.adapter.BaseCacheListAdapter;

import com.lanvano.assistant.R;
import com.lanvano.assistant.model.House;

public class RegHouseListAdapter<T> extends BaseCacheListAdapter<T> {

	private LayoutInflater inflater;

	public RegHouseListAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.keysearch_item, null);
			holder.t_name = (TextView) convertView.findViewById(R.id.h_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Although the adapter is generic, every item is cast to House here, so an item of any
		// other type throws ClassCastException when its row is bound.
		House hkHouse = (House)getItem(position);
		holder.t_name.setText(hkHouse.getName());
		return convertView;
	}
	
	private class ViewHolder {
		private TextView t_name;
	}
	
}
