/*
 * Lists every city CityManager holds, by name. On a tap it stores the chosen city's getCity_py
 * value in the application, broadcasts a city-change action and closes. When started with isFirst
 * set to 1, it also opens the login screen before closing.
 */
package com.lanvano.assistant.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.taldeno.core.activity.BaseCommonActivity;

import com.lanvano.assistant.LoginActivity;
import com.lanvano.assistant.R;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.model.CityInfo;
import com.lanvano.assistant.tools.CityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市：城市来自CityManager，选中后保存并广播CHANGE_CITY。
 * 首次使用(isFirst=1)时选完进入登录。
 */
public class CityChangeActivity extends BaseCommonActivity {
	/**
	 * Kept so a tapped position maps back to its CityInfo. The names are built in the same order,
	 * so row i is cities.get(i).
	 */
	private List<CityInfo> cities;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_city_change);
	}

	@Override
	protected void initView() {
		CityManager cm = CityManager.getInstance();
		// Runs before getCities, so any loading it does is finished before the list is read.
		cm.ensureCityDataLoaded();
		cities = cm.getCities();
		List<String> names = new ArrayList<String>();
		for (CityInfo city : cities) {
			names.add(city.getCity_name());
		}
		ListView list = (ListView) findViewById(R.id.city_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((FyApplication) mApplication).setCity(cities.get(position).getCity_py());
				sendBroadcast(new Intent("com.fangya.action.CHANGE_CITY.sell"));
				// A missing extra reads as 0, so only an explicit 1 leads on to login; either way
				// the screen finishes.
				if (getIntent().getIntExtra("isFirst", 0) == 1) {
					startActivity(new Intent(CityChangeActivity.this, LoginActivity.class));
				}
				finish();
			}
		});
	}

	@Override
	protected void initData() {
	}
}
