/*
 * Lets the user choose how to add a client: pick a phone contact or open a web form. Picking
 * starts the system contact picker. The result handler reads the contact's display name and id,
 * scans that contact's phone rows for the first non-empty number and filters it. It then forwards
 * the name, the number, the incoming house and the source tag to CustomerAddOrEditActivity. The
 * manual path opens a web page keyed by the current user's id. Both paths finish this screen after
 * starting the next one.
 */
package com.lanvano.assistant.ui.custom;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.util.TextUtil;

import com.lanvano.assistant.R;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.constant.Links;
import com.lanvano.assistant.model.House;
import com.lanvano.assistant.ui.web.CustomerWebActivity;
import com.lanvano.assistant.ui.web.HouseWebActivity;

public class PreAddCustomerActivity extends BaseCommonActivity implements
		View.OnClickListener {

	/**
	 * 传入的房源数据
	 */
	public static final String INTENT_HOUSE = "house";

	private LinearLayout add_cancel;

	// 跳转来源
	private String operate_from;
	private House house;

	private FyApplication mApp;

	/**
	 * Request code matched in onActivityResult to recognise the picker's reply.
	 */
	private final int REQUEST_CONTACT = 1;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_pre_add_customer);
		// Source tag passed on unchanged to the edit screen; it is null when the caller sets none,
		// as HouseRegCustomerActivity does.
		operate_from = getIntent().getStringExtra("operate_from");
		mApp = (FyApplication) mApplication;
	}

	@Override
	protected void initView() {
		add_cancel = (LinearLayout) findViewById(R.id.add_cancel);
		add_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.add_bg_contact).setOnClickListener(this);
		findViewById(R.id.add_by_hand).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		if (getIntent() != null) {
			// The house may be null when the caller sends none; it is forwarded as is.
			house = (House) getIntent().getSerializableExtra(INTENT_HOUSE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful pick that carries a contact URI is handled; a cancel or any other
		// request goes straight to super.
		if (requestCode == REQUEST_CONTACT && resultCode == RESULT_OK
				&& data != null && data.getData() != null) {
			data.getData();
			ContentResolver reContentResolverol = getContentResolver();
			Uri contactData = data.getData();
			@SuppressWarnings("deprecation")
			Cursor cursor = managedQuery(contactData, null, null, null, null);
			String name = null;
			String contactId = null, phoneNumber = null;
			// An empty cursor leaves contactId null, which leads to the failure toast below.
			if (cursor.moveToFirst()) {
				// 得到联系人名称
				name = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				// 得到联系人ID
				contactId = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Contacts._ID));
			}
			// 获取联系人手机号，可能存在多个
			if (!TextUtils.isEmpty(contactId)) {
				Cursor phone = reContentResolverol.query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID
								+ " = " + contactId, null, null);
				// Stops at the first non-empty number, so for a contact with several numbers only
				// the earliest returned is used; with none, phoneNumber stays null and the edit
				// screen receives null.
				while (phone.moveToNext()) {
					// 取出手机号码
					phoneNumber = phone
							.getString(phone
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					if (!TextUtils.isEmpty(phoneNumber)) {
						phoneNumber = TextUtil.filterMobile(phoneNumber);
						break;
					}
				}
				phone.close();
				Intent intent = new Intent();
				intent.setClass(this, CustomerAddOrEditActivity.class);
				intent.putExtra("operate_from", operate_from);
				intent.putExtra("c_name", name);
				intent.putExtra("c_phone", phoneNumber);
				intent.putExtra("add_house_item", house);
				startActivity(intent);
				// Finishing after forwarding keeps this chooser out of the back stack.
				finish();// 关闭该activity
			} else {
				showToast("获取联系人信息失败");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_bg_contact:
			startContact();
			break;
		case R.id.add_by_hand:
			Intent intent = new Intent(this, CustomerWebActivity.class);
			intent.putExtra(HouseWebActivity.INTENT_TITLE, "报备客户");
			// The page address carries the logged-in user's id from the application as brokerId.
			intent.putExtra(HouseWebActivity.INTENT_URL,
					Links.TOUCH_BASE_URL + "/familyTopWeb/app/broker/customerAdd.do?brokerId="
							+ mApp.getUser_2().getUserId());
			intent.putExtra(HouseWebActivity.INTENT_NO_SHARE, true);
			intent.putExtra(HouseWebActivity.INTENT_NO_TOOLBAR, true);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 打开系统联系人
	 */
	private void startContact() {
		// Opens the picker on the contacts URI; its reply arrives in onActivityResult under
		// REQUEST_CONTACT.
		Intent i = new Intent("android.intent.action.PICK",
				ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(i, REQUEST_CONTACT);
	}
}
