/*
 * Shows one house, fetched by the id extra, and lets the user act on it. preparedCreate reads the
 * id and registers a receiver for the refresh action. initData starts HouseDetailTask, which calls
 * getHouseDetail and, on result 1, stores the parsed House and calls showHouse to fill the title,
 * prices, address, picture pager and floor plan rows. The refresh broadcast reruns the same task.
 * Address taps and the register button act only once house is set; until then they start another
 * load instead. onDestroy releases the receiver.
 */
package com.lanvano.assistant.ui.house;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.bean.common.CommonResultInfo;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.util.ActivityUtil;
import cn.taldeno.core.util.ViewUtil;
import cn.taldeno.core.view.HeadNavigateView;
import cn.taldeno.core.view.scaleablescrollview.HeaderScaleController;
import cn.taldeno.core.view.scaleablescrollview.HeaderScaleScrollView;

import com.alibaba.fastjson.JSON;
import com.lanvano.assistant.R;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.constant.ActionCode;
import com.lanvano.assistant.model.House;
import com.lanvano.assistant.model.HouseTypeInfo;
import com.lanvano.assistant.task.FYAsyncTask;
import com.lanvano.assistant.ui.custom.HouseRegCustomerActivity;
import com.lanvano.assistant.ui.house.adapter.HousePicAdapter;
import com.lanvano.assistant.ui.house.adapter.HouseTypeAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One house (extra "id"): its pictures in a scaling header, price, brokerage and address (tap to
 * navigate), floor plans, parameters and reporting customers to it.
 */
public class HouseDetailActvity extends BaseCommonActivity {

	/**
	 * Read from the launching intent's "id" extra and passed as it stands to getHouseDetail on
	 * every load; getStringExtra gives null when the extra is absent.
	 */
	private String id;
	/**
	 * Null until the first load returns result 1; a later successful load, such as one set off by
	 * the refresh broadcast, replaces it.
	 */
	private House house;
	private HeadNavigateView head_view;
	private HeaderScaleController controller;
	private ViewPager pic_pager;
	private TextView tv_price, tv_brokerage, tv_address;
	private LinearLayout type_list;
	/**
	 * Serves only as a row factory: showHouse calls its getView directly and adds the rows to
	 * type_list, so it is never attached to a list view.
	 */
	private HouseTypeAdapter typeAdapter;

	/**
	 * Any ACTION_HOUSE_DETAIL_REFRESH broadcast reloads the house and redraws every view through
	 * showHouse.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			new HouseDetailTask().execute();
		}
	};

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_house_detail);
		id = getIntent().getStringExtra("id");
		// Paired with unregisterReceiver in onDestroy, so each creation registers once and each
		// destruction releases it.
		registerReceiver(receiver, new IntentFilter(ActionCode.ACTION_HOUSE_DETAIL_REFRESH));
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pic_pager = (ViewPager) findViewById(R.id.pic_pager);
		controller = (HeaderScaleController) findViewById(R.id.header_controller);
		// The header height is 200 dp, converted to pixels with the application's display metrics.
		controller.setHeader(pic_pager, (HeaderScaleScrollView) findViewById(R.id.scroll_view),
				findViewById(R.id.container), ViewUtil.dip2pix(mApplication.getMetrics(), 200));
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_brokerage = (TextView) findViewById(R.id.tv_brokerage);
		tv_address = (TextView) findViewById(R.id.tv_address);
		type_list = (LinearLayout) findViewById(R.id.type_list);
		typeAdapter = new HouseTypeAdapter(this);
		tv_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before the house has loaded, a tap starts a reload instead of navigating.
				if (loaded()) {
					navigate();
				}
			}
		});
		findViewById(R.id.bt_param).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HouseDetailActvity.this, HouseParameterActivity.class);
				intent.putExtra(HouseParameterActivity.INTENT_HOUSE, house);
				startActivity(intent);
			}
		});
		findViewById(R.id.bt_reg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// As with the address, a tap before loading only starts a reload.
				if (!loaded()) {
					return;
				}
				Intent intent = new Intent(HouseDetailActvity.this, HouseRegCustomerActivity.class);
				intent.putExtra(HouseRegCustomerActivity.INTENT_HOUSE, house);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void initData() {
		new HouseDetailTask().execute();
	}

	/** Whether the house has loaded; when it has not, loads it again, which toasts why it fails. */
	private boolean loaded() {
		// The load is asynchronous, so right after a reload starts house is still null and this
		// returns false; the user must tap again once the result arrives.
		if (house == null) {
			initData();
		}
		return house != null;
	}

	private void showHouse() {
		head_view.setTvTitleText(house.getName());
		tv_price.setText(house.getPrice());
		tv_brokerage.setText(house.getBrokerage());
		tv_address.setText(house.getAddress());
		// A new adapter on every call, so a refresh replaces the pictures rather than adding to
		// the old ones.
		HousePicAdapter picAdapter = new HousePicAdapter(this, house, controller);
		if (house.getPhotoimpression() != null) {
			picAdapter.addAll(house.getPhotoimpression());
		}
		pic_pager.setAdapter(picAdapter);

		// A null floor plan list becomes empty, which leaves the loop unrun and type_list cleared.
		final List<HouseTypeInfo> types = house.getH_types() == null ? new ArrayList<HouseTypeInfo>() : house.getH_types();
		final ArrayList<String> urls = new ArrayList<String>();
		// The adapter and the layout are both emptied first so that a reload does not duplicate
		// rows.
		typeAdapter.clear();
		typeAdapter.addAll(types);
		type_list.removeAllViews();
		for (int i = 0; i < types.size(); i++) {
			// Every row listener shares this one url list; it is complete before any row can be
			// clicked, and index i matches the row's position.
			urls.add(types.get(i).getP_url());
			final int position = i;
			View row = typeAdapter.getView(i, null, type_list);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HouseDetailActvity.this, PicShowActivity.class);
					intent.putStringArrayListExtra(PicShowActivity.INTENT_PICS, urls);
					intent.putExtra(PicShowActivity.INTENT_POSITION, position);
					// The extra needs a Serializable; the empty fallback is an ArrayList, which is
					// one.
					intent.putExtra(PicShowActivity.INTENT_HOUSE_TYPE, (Serializable) types);
					startActivity(intent);
				}
			});
			type_list.addView(row);
		}
	}

	/**
	 * Offers the installed map apps that can drive from here to the house.
	 */
	private void navigate() {
		FyApplication mApp = (FyApplication) mApplication;
		// Without a known location the origin is passed as 0, 0.
		Location location = mApp.getLocation();
		final List<NavigationAppLauncher.App> apps = NavigationAppLauncher.findNavigationApps(this,
				location == null ? 0 : location.getLatitude(), location == null ? 0 : location.getLongitude(),
				house.getLat(), house.getLng(), mApp.getCityName(), house.getName());
		// No app: a toast. One app: it starts at once. More: a single-choice dialog of their
		// names, built in list order so the chosen index picks the same app.
		if (apps.isEmpty()) {
			showToast(R.string.text_no_navigation_app);
		} else if (apps.size() == 1) {
			startActivity(apps.get(0).getIntent());
		} else {
			String[] names = new String[apps.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = apps.get(i).getName();
			}
			ActivityUtil.showSingleChooseDialog(this, names, new ActivityUtil.ItemDialogOnChooseListener() {
				@Override
				public void onChoose(DialogInterface dialog, int which) {
					startActivity(apps.get(which).getIntent());
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the receiver registered in preparedCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Loads the house by id: onDoInBackgroup makes the API call, and onAfterDoInBackgroup gets its
	 * CommonResultInfo.
	 */
	class HouseDetailTask extends FYAsyncTask<CommonResultInfo> {

		public HouseDetailTask() {
			super(HouseDetailActvity.this, R.string.loading);
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo r) {
			// Null means no response and shows a generic request error; any result other than 1
			// shows the server's message and keeps the previous house.
			if (r == null) {
				ActivityUtil.showToast(context, R.string.text_http_request_error);
			} else if (r.getResult() != 1) {
				ActivityUtil.showToast(context, r.getMsg());
			} else {
				// From here loaded() returns true, so address and register taps act.
				house = JSON.parseObject(r.getData(), House.class);
				showHouse();
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			return ((FyApplication) mApplication).getApi().getHouseDetail(id);
		}
	}
}
