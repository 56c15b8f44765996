/*
 * Lets the signed-in broker view and edit their profile. Fields are filled from the user held by
 * the application, and a background thread downloads the avatar and hands the bitmap to a
 * main-thread Handler. Sex and store are chosen from wheel dialogs; the store list is first
 * fetched by StoreTask for the user's agency code. Tapping the avatar opens a popup to take or
 * pick a photo. The resulting file is kept in mPhotoFile, survives recreation through the
 * saved-instance bundle, and is uploaded by EditTask with the other fields, after which the task
 * refetches the broker and stores it in the application.
 */
package com.lanvano.assistant.ui.user;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.image.ImageUtil;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.task.CommonAsyncTask;
import cn.taldeno.core.util.ActivityUtil;
import cn.taldeno.core.view.HeadNavigateView;
import cn.taldeno.core.view.wheel.widget.adapters.ArrayWheelAdapter;

import com.lanvano.assistant.R;
import com.lanvano.assistant.api.HttpApi;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.model.Broker;
import com.lanvano.assistant.model.CommonResultInfo;
import com.lanvano.assistant.model.StoreApp;
import com.lanvano.assistant.tools.CustomDialogUtil;
import com.lanvano.assistant.ui.me.SelectPicPopupWindow;
import com.lanvano.assistant.ui.view.CircularImage;
import com.lanvano.assistant.ui.view.CustomProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UserInfoActivity extends BaseCommonActivity {

	private HeadNavigateView head_view;
	//请求码
	public static final int PHOTO_RESULT = 9999;
	public static final int CAMERA_RESULT = 8888;
	// 拍照保存的绝对路径
	private String mPhotoPath;
	// 拍照保存的图片文件
	private File	mPhotoFile;

	private FyApplication		mApp;

	private EditText truename;
	private TextView sex;
	private TextView phone;
	private TextView store;
	/**
	 * Store id sent with the edit; it stays null when the user has no store and none is picked
	 * from the list.
	 */
	private Integer storeId;
	private ImageButton sexBut;
	private ImageButton storeBut;
	private Button addBut;
	private CircularImage headView;
	/**
	 * Agency id taken from the user, passed to StoreTask to fetch the stores offered in
	 * choiceStore.
	 */
	private String agentCode;
	private List<StoreApp> storeList;
	private String picUrl;
	/**
	 * Profile read from the application in preparedCreate; when it is null, initData leaves every
	 * field empty.
	 */
	private Broker user;

	//自定义的弹出框类
	private SelectPicPopupWindow menuWindow;

	/**
	 * Runs returnBitMap on a separate thread because it opens a network connection.
	 */
	Runnable	getBitRun	= new Runnable() {

								public void run() {
									returnBitMap();
								}
							};

	/**
	 * Built as a field on the main thread, so messages sent from the download thread are handled
	 * there and may touch headView; a message without a bitmap sets a null image.
	 */
	private Handler	handler	= new Handler() {
								@Override
								public void handleMessage(Message msg) {
									Bitmap bmap = (Bitmap) msg.obj;
									headView.setImageBitmap(bmap);
								}
							};

	protected void initData() {
		if (user != null) {
			truename.setText(user.getName());
			// Once the status equals this approval value, the real name can no longer be edited.
			if(user.getStatus().equals("审核通过")){
				truename.setEnabled(false);
			}
			phone.setText(user.getUsername());
			sex.setText(user.getSex());
			// A null or empty store name hides the store row and leaves storeId null.
			if (user.getStore() == null || "".equals(user.getStore())) {
				store.setVisibility(View.GONE);
			} else {
				storeId = Integer.valueOf(user.getStoreId());
				store.setText(user.getStore());
			}
			agentCode = user.getAgencyId();
			picUrl = user.getPic2();
			// The avatar download starts only when a picture URL is present.
			if (picUrl != null && !"".equals(picUrl)) {
				new Thread(getBitRun).start();
			}
		}
	}

	/**
	 * Opens the picture URL, decodes the stream into a bitmap and posts it to handler. A malformed
	 * URL sends an empty message, while a read failure leaves bitmap null and still posts it.
	 */
	public void returnBitMap() {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(picUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
			return;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Message msg = new Message();
		msg.obj = bitmap;
		handler.sendMessage(msg);
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		truename = (EditText) findViewById(R.id.user_realname);
		sex = (TextView) findViewById(R.id.user_sex);
		phone = (TextView) findViewById(R.id.user_phone);
		store = (TextView) findViewById(R.id.user_store);
		sexBut = (ImageButton) findViewById(R.id.user_sex_but);
		storeBut = (ImageButton) findViewById(R.id.user_store_but);
		addBut = (Button) findViewById(R.id.user_add_but);
		headView = (CircularImage) findViewById(R.id.iv_user);

		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		sexBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				choiceSex();
			}
		});

		storeBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				choiceStore();
			}
		});

		addBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editInfo();
			}
		});
		// Each tap builds a new popup wired to itemsOnClick and shows it at the bottom centre of
		// the root view ct_user_info.
		headView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				//实例化SelectPicPopupWindow
				menuWindow = new SelectPicPopupWindow(UserInfoActivity.this, itemsOnClick);
				//显示窗口
				menuWindow.showAtLocation((View) UserInfoActivity.this.findViewById(R.id.ct_user_info),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		
	}

	/**
	 * An empty real name only shows a toast; otherwise EditTask uploads the whole form.
	 */
	private void editInfo() {
		if(truename.getText() == null || truename.getText().toString().equals("")){
			showToast("请填写真实姓名");
		}else{
			new EditTask(this).execute();
		}
	}

	/**
	 * The chosen entry's text is written to the sex field, and EditTask sends that text as is.
	 */
	private void choiceSex() {
		final String list[] = {
				"男","女"
		};
		
		ArrayWheelAdapter<String> wheelAdapter = new ArrayWheelAdapter<String>(this, list);
		CustomDialogUtil.showCustomerWhellDialog(UserInfoActivity.this, wheelAdapter, "选择性别", "确定","取消",
				new CustomDialogUtil.ConfirmWheelDialogListener() {

					@Override
					public void onPositive(DialogInterface dialog, int indx) {
						// An index of -1 means nothing was selected, so the current value is kept;
						// the dialog closes either way.
						if (indx == -1) {
						} else {
							String name = list[indx];
							sex.setText(name);
						}
						dialog.cancel();
					}

					@Override
					public void onNegative(DialogInterface dialog) {

					}
				});
	}

	/**
	 * The task started here fills storeList and shows the list only when it completes.
	 */
	private void choiceStore() {
		new StoreTask(this, agentCode).execute();
	}

	/**
	 * Names are copied into an array in storeList order, so a wheel index such as 2 maps back to
	 * storeList.get(2) for both name and id. A null or empty list returns without showing a
	 * dialog.
	 */
	private void showStoreList() {
		if(storeList == null || storeList.size()<=0){
			return;
		}
		final String list[] = new String[storeList.size()];
		for (int i=0;i<storeList.size();i++) {
			list[i] = storeList.get(i).getName();
		}
		
		ArrayWheelAdapter<String> wheelAdapter = new ArrayWheelAdapter<String>(this, list);
		CustomDialogUtil.showCustomerWhellDialog(UserInfoActivity.this, wheelAdapter, "选择门店", "确定","取消",
				new CustomDialogUtil.ConfirmWheelDialogListener() {

					@Override
					public void onPositive(DialogInterface dialog, int indx) {
						if (indx == -1) {
						} else {
							String name = storeList.get(indx).getName();
							store.setText(name);
							storeId =  storeList.get(indx).getId();
						}
						dialog.cancel();
					}

					@Override
					public void onNegative(DialogInterface dialog) {

					}
				});
	}

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		mApp = (FyApplication) mApplication;
		user = mApp.getUser_2();
		setContentView(R.layout.activity_user_info);
		// Restores the camera target file, so a photo taken before the activity was recreated can
		// still be read in onActivityResult.
		if (savedInstanceState != null) {
			mPhotoPath = savedInstanceState.getString("photo_path");
			if (mPhotoPath != null) {
				mPhotoFile = new File(mPhotoPath);
			}
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the camera output path so it survives the activity being destroyed while the
		// camera app is in front.
		outState.putString("photo_path", mPhotoFile != null ? mPhotoFile.getAbsolutePath() : null);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Uri mPhotoUri = null;
		// A cancelled result changes nothing. A FileNotFoundException from either branch is
		// printed and leaves the avatar as it was.
		if (resultCode == RESULT_OK) {
			try {
				if (requestCode == PHOTO_RESULT) {
					mPhotoUri = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };
					// Looks up the picked content Uri's file path through the media store DATA
					// column; no row is treated as a missing file.
					Cursor cursor = managedQuery(mPhotoUri, proj, null, null, null);
					if (cursor == null || !cursor.moveToFirst()) {
						throw new FileNotFoundException(String.valueOf(mPhotoUri));
					}
					// A provider without the column (cloud, downloads) gives no path.
					int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					String path = column_index < 0 ? null : cursor.getString(column_index);
					if (path == null) {
						showToast("请选择本地图片");
						throw new FileNotFoundException(String.valueOf(mPhotoUri));
					}
					// mPhotoFile now points at the picked image, so EditTask uploads it.
					mPhotoFile = new File(path);
				} else if (requestCode == CAMERA_RESULT) {
					// The camera wrote into mPhotoFile, which was set before launching. Inserting
					// it into the media store yields a content Uri string for the preview, or the
					// file's own Uri when the insert fails.
					String inserted = MediaStore.Images.Media.insertImage(getContentResolver(),
							mPhotoFile.getAbsolutePath(), null, null);
					mPhotoUri = inserted != null ? Uri.parse(inserted) : Uri.fromFile(mPhotoFile);
				}

				ContentResolver cr = this.getContentResolver();
				// 將Bitmap 設定到ImageView
				Bitmap bitmap = ImageUtil.decodeUri(cr, mPhotoUri);
				headView.setImageBitmap(bitmap);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Uploads the edited profile while a progress dialog is shown, then reports success or failure
	 * as a toast.
	 */
	class EditTask extends CommonAsyncTask<CommonResultInfo> {

		CustomProgressDialog	dialog	= new CustomProgressDialog(context, R.style.dialog);

		public EditTask(Context context) {
			super(context);
			loadingresid = R.string.txt_user_submit;
			initLoadDialog(loadingresid);
		}

		private void initLoadDialog(int resid) {

			// A finishing activity clears loadingresid and attaches no dialog.
			if (context instanceof Activity) {
				if (((Activity) context).isFinishing()) {
					loadingresid = resid = 0;
				}
			}
			if (resid != 0) {
				dialog.setResId(resid);
				setLoadingDialog(dialog);
			}
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo r) {
			if (r != null) {
				// An errcode of "0" means success. Any other errcode, like a null result, shows
				// the failure toast.
				if ("0".equals(r.getErrcode())) {
					showToast("用户信息修改成功!");
				} else {
					ActivityUtil.showToast(UserInfoActivity.this, "用户信息修改失败!");
				}
			} else {
				ActivityUtil.showToast(UserInfoActivity.this, "用户信息修改失败!");
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
				HttpParseException {

			// The form fields are read here on the background thread. A failure of the edit call
			// propagates out of the task, but a failure to refetch the broker afterwards is only
			// printed, so the edit result is still returned.
			CommonResultInfo res = ((HttpApi) mApp.getApi()).editUser(mPhotoFile, user.getUserId()
					.toString(), storeId, sex.getText().toString(), truename.getText().toString());
			try {
				// This local shadows the field, which is why the id comes from the qualified
				// UserInfoActivity.this.user.
				Broker user = ((HttpApi) mApp.getApi()).getBrokerInfo(UserInfoActivity.this.user.getUserId()
						.toString());
				mApp.setUser(user);
			} catch (HtppApiException e) {
				e.printStackTrace();
			} catch (NetworkUnavailableException e) {
				e.printStackTrace();
			} catch (HttpParseException e) {
				e.printStackTrace();
			}
			return res;
		}

	}

	/**
	 * Fetches the stores for the agency code given at construction. A null or empty result shows a
	 * not-found toast; otherwise the list is stored and the picker opened.
	 */
	class StoreTask extends CommonAsyncTask<List<StoreApp>> {

		private String	agentcode;

		public StoreTask(Context context, String agentcode) {
			super(context);
			this.agentcode = agentcode;
		}

		@Override
		public void onAfterDoInBackgroup(List<StoreApp> r) {
			if (r == null || r.size() == 0) {
				ActivityUtil.showToast(UserInfoActivity.this, "门店不存在!");
			} else {
				storeList = r;
				showStoreList();
			}
		}

		@Override
		public List<StoreApp> onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			List<StoreApp> res = ((HttpApi) mApp.getApi()).getStoreConfig(agentcode);
			return res;
		}

	}

	/**
	 * Builds the camera file name from the current time. The quoted IMG is literal, giving names
	 * of the form IMG_yyyyMMdd_HHmmss.jpg, so two photos taken in the same second get the same
	 * name.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
	
	
	//为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener(){
		public void onClick(View v) {
			// The popup is dismissed before the choice is handled.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:

				// The camera writes to a file in a pic directory on external storage, so that
				// storage must be mounted.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					String localTempImgDir = "pic";
					File dir = new File(Environment.getExternalStorageDirectory() + "/" + localTempImgDir);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					// mPhotoFile is set before launch because the camera is told to write to this
					// file, and onActivityResult reads it for CAMERA_RESULT.
					mPhotoPath = dir + "/" + getPhotoFileName();
					mPhotoFile = new File(mPhotoPath);
					Uri u = Uri.fromFile(mPhotoFile);
					intent.putExtra("orientation", 0);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
					startActivityForResult(intent, CAMERA_RESULT);
				} else {
					Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
				}

				break;
			case R.id.btn_pick_photo:

				// Requests any image content; onActivityResult resolves the returned Uri to a file
				// path.
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, PHOTO_RESULT);
				break;
			default:
				break;
			}
			
		}
	};

}
