/*
 * A popup list that drops below an anchor view. setData fills the item list and the adapter with
 * the items' names in the same order, so the position of a tapped row picks the matching
 * SelectItem, which is handed to the callback.
 */
package com.lanvano.assistant.ui.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanvano.assistant.model.SelectItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down list under an anchor view; a tap hands the chosen item to the callback and closes.
 */
public class SelectPopWindow extends PopupWindow {

	private List<SelectItem> data = new ArrayList<SelectItem>();
	private ArrayAdapter<String> adapter;

	public SelectPopWindow(Activity activity, final SelectCallback callback) {
		super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ListView listView = new ListView(activity);
		adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		listView.setBackgroundColor(Color.WHITE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The popup is dismissed before the callback runs, so the callback sees it already
				// closed.
				dismiss();
				callback.onSelected(data.get(position));
			}
		});
		setContentView(listView);
		// Being focusable and outside-touchable, with a background set, lets a touch outside the
		// list close the popup.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public void setData(List<SelectItem> list) {
		// The list is kept as given, not copied, so rows match items only while the caller leaves
		// that list unchanged.
		data = list;
		adapter.clear();
		for (SelectItem item : list) {
			adapter.add(item.getName());
		}
	}

	public void show(View anchor) {
		showAsDropDown(anchor);
	}

	public interface SelectCallback {
		void onSelected(SelectItem item);
	}
}
