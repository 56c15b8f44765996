/*
 * Shows the detail parameters of one House passed in the launching intent under INTENT_HOUSE.
 * initView binds the header and fifteen TextViews, then initData reads the House and fillView
 * copies each of its fields into the matching view. An empty or null field is shown as the same
 * placeholder text, so once a House is present no view keeps its layout default.
 */
package com.lanvano.assistant.ui.house;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.view.HeadNavigateView;

import com.lanvano.assistant.R;
import com.lanvano.assistant.model.House;

public class HouseParameterActivity extends BaseCommonActivity {

	/**
	 * Extra key under which the caller must put a serialized House.
	 */
	public static final String INTENT_HOUSE = "house";

	private HeadNavigateView head_view;

	private TextView openTime; // 开盘时间
	private TextView propertyType; // 物业类型
	private TextView buildType; // 建筑类型
	private TextView totalHouseholds; // 总户数
	private TextView plotRatio; // 容积率
	private TextView greenRate; // 绿化率
	private TextView parkingNum; // 停车数
	private TextView fitment; // 装修情况
	private TextView developers; // 开发商
	private TextView propertyCompany; // 物业公司
	private TextView propertyFee; // 物管费

	private TextView text_staytime; // 交房时间
	private TextView text_area; // 面积
	private TextView text_propertylife; // 产权年限
	private TextView text_license; // 预售证号

	private House house;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		// Supplies the layout holding every view id bound in initView.
		setContentView(R.layout.activity_house_param);
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.setTvTitleText(R.string.title_house_param);
		// The left header button closes the screen.
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		openTime = (TextView) findViewById(R.id.text_open_time);
		propertyType = (TextView) findViewById(R.id.text_property_type);
		buildType = (TextView) findViewById(R.id.text_build_type);
		totalHouseholds = (TextView) findViewById(R.id.text_total_households);
		plotRatio = (TextView) findViewById(R.id.text_plot_ratio);
		greenRate = (TextView) findViewById(R.id.text_green_rate);
		parkingNum = (TextView) findViewById(R.id.text_park_num);
		fitment = (TextView) findViewById(R.id.text_fitment_condition);
		developers = (TextView) findViewById(R.id.text_developers);
		propertyCompany = (TextView) findViewById(R.id.text_property_company);
		propertyFee = (TextView) findViewById(R.id.text_property_fee);
		
		text_staytime = (TextView) findViewById(R.id.text_staytime);
		text_area = (TextView) findViewById(R.id.text_area);
		text_propertylife = (TextView) findViewById(R.id.text_propertylife);
		text_license = (TextView) findViewById(R.id.text_license);
	}

	@Override
	protected void initData() {
		// If the extra is missing, fillView is skipped and the views keep what the layout defines.
		house = (House) getIntent().getSerializableExtra(INTENT_HOUSE);
		if (house != null) {
			fillView();
		}
	}

	/**
	 * Called only with house set. Each block uses TextUtils.isEmpty, which treats null and an
	 * empty string alike, so a null open time and an empty one both show the placeholder.
	 */
	private void fillView() {
		if (!TextUtils.isEmpty(house.getOpentime())) {
			openTime.setText(house.getOpentime());
		} else {
			openTime.setText("待定");
		}

		if (!TextUtils.isEmpty(house.getHousetype())) {
			propertyType.setText(house.getHousetype());
		} else {
			propertyType.setText("待定");
		}

		if (!TextUtils.isEmpty(house.getBuildingtype())) {
			buildType.setText(house.getBuildingtype());
		} else {
			buildType.setText("待定");
		}

		// The household count is shown exactly as the House holds it, with no number formatting,
		// like the other fields.
		if (!TextUtils.isEmpty(house.getHomenum())) {
			totalHouseholds.setText(house.getHomenum());
		} else {
			totalHouseholds.setText("待定");
		}

		if (!TextUtils.isEmpty(house.getVolume())) {
			plotRatio.setText(house.getVolume());
		} else {
			plotRatio.setText("待定");
		}

		if (!TextUtils.isEmpty(house.getGreen())) {
			greenRate.setText(house.getGreen());
		} else {
			greenRate.setText("待定");
		}

		if (!TextUtils.isEmpty(house.getCarnum())) {
			parkingNum.setText(house.getCarnum());
		} else {
			parkingNum.setText("待定");
		}

		if (!TextUtils.isEmpty(house.getFitment())) {
			fitment.setText(house.getFitment());
		} else {
			fitment.setText("待定");
		}

		if (!TextUtils.isEmpty(house.getKfs())) {
			developers.setText(house.getKfs());
		} else {
			developers.setText("待定");
		}

		if (!TextUtils.isEmpty(house.getPropertymc())) {
			propertyCompany.setText(house.getPropertymc());
		} else {
			propertyCompany.setText("待定");
		}

		if (!TextUtils.isEmpty(house.getPropertyfees())) {
			propertyFee.setText(house.getPropertyfees());
		} else {
			propertyFee.setText("待定");
		}
		
		// The last four values go to the text_ views bound at the end of initView, following the
		// same placeholder rule.
		if (!TextUtils.isEmpty(house.getStaytime())) {
			text_staytime.setText(house.getStaytime());
		} else {
			text_staytime.setText("待定");
		}
		
		if (!TextUtils.isEmpty(house.getArea())) {
			text_area.setText(house.getArea());
		} else {
			text_area.setText("待定");
		}
		
		if (!TextUtils.isEmpty(house.getPropertylife())) {
			text_propertylife.setText(house.getPropertylife());
		} else {
			text_propertylife.setText("待定");
		}
		
		if (!TextUtils.isEmpty(house.getLicense())) {
			text_license.setText(house.getLicense());
		} else {
			text_license.setText("待定");
		}

	}
}
