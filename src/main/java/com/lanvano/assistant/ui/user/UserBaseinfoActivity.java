/*
 * Shows the logged-in broker's profile and lets them replace the avatar, sending the other rows to
 * their own screens. fillUserData copies the user held by the application into the views, both on
 * first load and whenever the refresh broadcast arrives. The avatar path goes from camera or
 * album, to a crop into tempfileCrop, to UpdateUserInfoTask, which uploads that file. On success
 * the task stores the new user and sends the same broadcast action the receiver listens for, so
 * the screen redraws itself. The receiver is registered in preparedCreate and removed in
 * onDestroy.
 */
package com.lanvano.assistant.ui.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.inter.ConfirmDialogListener;
import cn.taldeno.core.task.CommonAsyncTask;
import cn.taldeno.core.util.ActivityUtil;
import cn.taldeno.core.util.FileUtil;
import cn.taldeno.core.util.IntentUtil;
import cn.taldeno.core.view.HeadNavigateView;

import com.lanvano.assistant.R;
import com.lanvano.assistant.api.HttpApi;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.constant.ActionCode;
import com.lanvano.assistant.constant.AppArrays;
import com.lanvano.assistant.model.Broker;
import com.lanvano.assistant.model.LoginResultInfo;
import com.lanvano.assistant.tools.CustomDialogUtil;
import com.lanvano.assistant.ui.im.IMUserInfoActivity;
import com.lanvano.assistant.ui.me.MyqrcodeActivity;
import com.lanvano.assistant.ui.view.CircularImage;

import java.io.File;

import org.apache.commons.lang.StringUtils;

public class UserBaseinfoActivity extends BaseCommonActivity implements
		OnClickListener {
	private HeadNavigateView head_view;
	private FyApplication mApp;
	/**
	 * Snapshot of the application's user, replaced on every fillUserData call.
	 */
	private Broker user;

	private CircularImage headView;
	private TextView tv_realname,tv_id,tv_mobile, tv_nickname, tv_gender,tv_agent,tv_experience;
	private String tempfilePotopath;
	private String tempfileCroppath;
	/**
	 * Camera output target and crop source for camera shots; it is set in initData, so the photo
	 * flow needs initData to have run first.
	 */
	private File tempfilePhoto;
	/**
	 * Crop output for both the camera and album paths, and the file UpdateUserInfoTask uploads.
	 */
	private File tempfileCrop;
	
	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver in preparedCreate; without it the receiver outlives the
		// activity and Android reports a leaked receiver.
		unregisterReceiver(refresh_receiver);
		super.onDestroy();
	}

	/**
	 * Re-reads the user on each refresh broadcast, including the one UpdateUserInfoTask sends
	 * after a successful upload.
	 */
	private BroadcastReceiver refresh_receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			fillUserData();
		}
	};

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_me_baseinfo);
		mApp = (FyApplication) mApplication;
		// This action string must match the one sent in UpdateUserInfoTask, or a new avatar does
		// not show until the screen is reopened.
		registerReceiver(refresh_receiver, new IntentFilter(
				"com.fangya.action.refresh_user.sell"));
	}

	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Nothing here waits for the editor's result, so its changes reach this screen only
		// through the refresh broadcast or a later fillUserData.
		head_view.getBtn_right().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserBaseinfoActivity.this,EditUserActivity.class);
				startActivity(intent);
			}
		});
		headView = (CircularImage) findViewById(R.id.head);
		tv_realname = (TextView) findViewById(R.id.tv_realname);
		tv_id = (TextView) findViewById(R.id.tv_id);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_gender = (TextView) findViewById(R.id.tv_gender);
		tv_agent = (TextView) findViewById(R.id.tv_agent);
		tv_experience = (TextView) findViewById(R.id.tv_experience);
		findViewById(R.id.layout_avatar).setOnClickListener(this);
		findViewById(R.id.layout_nickname).setOnClickListener(this);
		findViewById(R.id.layout_mobile).setOnClickListener(this);
		findViewById(R.id.layout_changepassword).setOnClickListener(this);
		findViewById(R.id.layout_agent).setOnClickListener(this);
		findViewById(R.id.layout_experience).setOnClickListener(this);
		findViewById(R.id.layout_my_vcard).setOnClickListener(this);
		findViewById(R.id.layout_qrcode).setOnClickListener(this);
	}

	protected void initData() {
		// Fixed file names under the app temp directory, so each new photo and crop overwrites the
		// previous one.
		tempfilePotopath = CorePreferences.getAppTmpSDPath() + "/photo.jpg";
		tempfilePhoto = new File(tempfilePotopath);
		tempfileCroppath = CorePreferences.getAppTmpSDPath() + "/photo_crop.jpg";
		tempfileCrop = new File(tempfileCroppath);
		
		// Must come after initView, since fillUserData writes into the views found there.
		fillUserData();
	}

	public void fillUserData() {
		// Reads the application's user on every call, so after mApp.setUser the next call shows
		// the new values.
		user = mApp.getUser_2();
		tv_realname.setText(user.getName());
		tv_id.setText(user.getUserId().toString());
		tv_mobile.setText(user.getUsername());
		tv_nickname.setText(user.getName());
		// StringUtils.isEmpty treats both null and "" as empty, so either shows the placeholder
		// text.
		tv_gender.setText(StringUtils.isEmpty(user.getSex()) ? "未知"
				: user.getSex());
		// An empty store shows a prompt to bind one; otherwise the store name is shown.
		if (StringUtils.isEmpty(user.getStore())) {
			tv_agent.setText("去绑定门店");
		}else{
			tv_agent.setText(user.getStore());
		}
		// With no picture URL the default drawable is set directly rather than going through
		// setImage.
		if (!TextUtils.isEmpty(user.getPic2())) {
			setImage(headView, user.getPic2(), R.drawable.header_user_default,
					4);
		} else {
			headView.setImageResource(R.drawable.header_user_default);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_avatar:
			// The camera choice writes into tempfilePhoto; the album choice returns a content URI
			// that onActivityResult resolves.
			ActivityUtil.showPhotoChooseDialog(this, new ActivityUtil.PhotoDialogOnChooseListener() {
				@Override
				public void choosePhoto(DialogInterface dialog) {
					startActivityForResult(IntentUtil.getCameraIntent(tempfilePhoto),ActionCode.PHOTO_CAMERA);
				}

				@Override
				public void chooseAlbum(DialogInterface dialog) {
					startActivityForResult(IntentUtil.getAlbumIntent(),ActionCode.PHOTO_ALBUM);
				}
			});
			break;
		case R.id.layout_my_vcard:
			// intent is declared in this case and reused by later ones, because a switch block is
			// one scope; moving this case below them would break compilation.
			Intent intent = new Intent(this,IMUserInfoActivity.class);
			// The profile screen gets the user id under the extra key intent_fopenid.
			intent.putExtra("intent_fopenid", mApp.getUser_2().getUserId());
			startActivity(intent);
			break;
		case R.id.layout_qrcode:
			 intent = new Intent(this,MyqrcodeActivity.class);
			 startActivity(intent);
			 break;
		case R.id.layout_agent:
			// Confirming dials AppArrays.default_tel; cancelling does nothing.
			CustomDialogUtil.showCustomerDialog(this, "提醒","联系云舍客服修改所属门店？" , "联系", "取消", new ConfirmDialogListener() {
				@Override
				public void onPositive(DialogInterface dialog) {
					startActivity(IntentUtil.getCallIntent(AppArrays.default_tel));
				}
				@Override
				public void onNegative(DialogInterface dialog) {
				}
			});
			break;
		case R.id.layout_experience:
			intent = new Intent(this,ExperienceActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_mobile:
			intent = new Intent(this,ResetMobileActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_changepassword:
			intent = new Intent(this,ResetPwdActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Camera writes straight into tempfilePhoto, so it needs no result intent. Album and
	 * crop are handled only when data is non-null. Both sources are cropped with the same
	 * arguments into tempfileCrop.
	 */
	@Override protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode != Activity.RESULT_OK) return;
		if(Activity.RESULT_OK != resultCode) return;
		if (requestCode == ActionCode.PHOTO_CAMERA) {
			// The crop comes back to this same method with request code PHOTO_RESULT.
			startActivityForResult(IntentUtil.startPhotoZoom(Uri.fromFile(tempfilePhoto), Uri.fromFile(tempfileCrop), 1, 1, -1, -1), ActionCode.PHOTO_RESULT);
		}else if(null != data){
			if (requestCode == ActionCode.PHOTO_ALBUM) {
				// Turns the album URI into a file path; a null path ends the flow with no message.
				String gallery =FileUtil.getPath(this, data.getData());
				if (gallery == null) return;
				File source = new File(gallery);
				startActivityForResult(IntentUtil.startPhotoZoom(Uri.fromFile(source), Uri.fromFile(tempfileCrop), 1, 1, -1, -1), ActionCode.PHOTO_RESULT);
			}
			// Runs when the crop returns; the upload reads tempfileCrop, not the returned intent.
			if (requestCode == ActionCode.PHOTO_RESULT) {
				UpdateUserInfoTask updateTask = new UpdateUserInfoTask(this,R.string.msg_edit_loading);
				updateTask.execute();
			}
		}
	}
	
	
	/**
	 * Uploads the cropped avatar and, on success, stores the returned user and broadcasts a
	 * refresh.
	 */
	private class UpdateUserInfoTask extends
			CommonAsyncTask<LoginResultInfo> {
		public UpdateUserInfoTask(Context context, int resid) {
			super(context, resid);
		}

		@Override
		public void onAfterDoInBackgroup(LoginResultInfo result) {
			// Only errcode "0" counts as success; any other code shows the server's errmsg.
			if ("0".equals(result.getErrcode())) {
				try {
					mApp.setUser(result.getData());
					showToast(R.string.text_update_success);
					Intent intent = new Intent(
							"com.fangya.action.refresh_user.sell");
					// Fires refresh_receiver, which calls fillUserData with the user just stored.
					sendBroadcast(intent);
				} catch (Exception e) {
					// A failure while storing or notifying is logged instead of crashing the
					// screen.
					CorePreferences.ERROR(e);
				}
			} else {
				showToast(result.getErrmsg());
			}
		}

		@Override
		public LoginResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			return ((HttpApi) mApp.getApi()).updateUserAvatar(tempfileCrop);
		}
	}
}
