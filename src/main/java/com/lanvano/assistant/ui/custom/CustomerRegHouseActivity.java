/*
 * Lets the user pick a house to report customers to. HouseListTask fetches the first 20 houses
 * matching the search keyword into the list. Tapping one starts AddCustomerHouseTask with that
 * house's pid and the client ids string passed in. The list reloads only when search is pressed or
 * the screen opens.
 */
package com.lanvano.assistant.ui.custom;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.view.HeadNavigateView;

import com.lanvano.assistant.R;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.model.House;
import com.lanvano.assistant.task.AddCustomerHouseTask;
import com.lanvano.assistant.task.FYAsyncTask;
import com.lanvano.assistant.ui.custom.adapter.RegHouseListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reports the customer(s) of extra "client_ids" to a house picked from the searched house list.
 */
public class CustomerRegHouseActivity extends BaseCommonActivity {

	public static final String INTENT_CLIENT_IDS = "client_ids";

	/**
	 * Passed to the add task unchanged; this screen does not split or check it.
	 */
	private String clientIds;
	private EditText searchEditText;
	private View nodataView;
	private RegHouseListAdapter<House> adapter;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_customer_reg_house);
		clientIds = getIntent().getStringExtra(INTENT_CLIENT_IDS);
	}

	@Override
	protected void initView() {
		HeadNavigateView head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		searchEditText = (EditText) findViewById(R.id.search_input);
		nodataView = findViewById(R.id.tv_nodata);
		adapter = new RegHouseListAdapter<House>(this);
		ListView listView = (ListView) findViewById(R.id.house_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each tap starts its own task; this screen neither closes nor disables the list
				// here.
				new AddCustomerHouseTask(CustomerRegHouseActivity.this, R.string.text_loading_add_house,
						adapter.getItem(position).getPid(), clientIds).execute();
			}
		});
		findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new HouseListTask().execute();
			}
		});
	}

	@Override
	protected void initData() {
		// The first load uses the search field's current text as its keyword.
		new HouseListTask().execute();
	}

	class HouseListTask extends FYAsyncTask<List<House>> {
		private Map<String, String> params = new HashMap<String, String>();

		public HouseListTask() {
			super(CustomerRegHouseActivity.this, R.string.loading);
			// The keyword is read here on the UI thread when the task is built. The search text at
			// click time is therefore the one sent, and later edits do not affect a running
			// request.
			params.put("keyword", searchEditText.getText().toString().trim());
		}

		@Override
		public void onAfterDoInBackgroup(List<House> result) {
			adapter.clear();
			// A null result is treated as an empty list, which shows the no-data view.
			if (result != null) {
				adapter.addAll(result);
			}
			adapter.notifyDataSetChanged();
			nodataView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
		}

		@Override
		public List<House> onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// Page 1 with 20 items; later pages are never requested here.
			return ((FyApplication) mApplication).getApi().getSimpleHouseList(params, 1, 20);
		}
	}
}
