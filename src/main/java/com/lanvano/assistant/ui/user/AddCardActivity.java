/*
 * Lets the signed-in broker choose a bank card image from the camera or gallery, preview it, and
 * upload it to bind the card. When the screen opens, the broker's stored card image URL is
 * downloaded on a plain background thread, and the Handler shows the result on the main thread.
 * The chosen image lives in mPhotoFile. It is set before the camera starts or from the gallery
 * result, and its path is kept in saved state under "photo_path". UploadTask sends mPhotoFile with
 * the user id and then reloads the broker into the application. When errcode is "0" it disables
 * the bind button and broadcasts the refresh action that CardListActivity registers for.
 */
package com.lanvano.assistant.ui.user;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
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
import android.widget.ImageButton;
import android.widget.ImageView;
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

import com.lanvano.assistant.R;
import com.lanvano.assistant.api.HttpApi;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.model.Broker;
import com.lanvano.assistant.model.CommonResultInfo;
import com.lanvano.assistant.ui.me.SelectPicPopupWindow;
import com.lanvano.assistant.ui.me.ShowPicPopupWindow;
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

public class AddCardActivity extends BaseCommonActivity {
	private FyApplication mApp;

	private HeadNavigateView head_view;
	private ImageButton bt_add;
	private Button bt_binding;
	private TextView cardName;
	/**
	 * The file that UploadTask uploads. For the camera it is named before launch so the camera can
	 * write into it; for the gallery it comes from the MediaStore DATA column.
	 */
	private File mPhotoFile;// 保存拍照后的图片

	/**
	 * Request codes that let onActivityResult tell a gallery pick from a camera shot.
	 */
	public static final int PHOTO_RESULT = 9999;
	public static final int CAMERA_RESULT = 8888;
	ImageView cardImage;
	private String mPhotoPath;
	SelectPicPopupWindow menuWindow;
	ShowPicPopupWindow shwoPWindow;

	Broker user;
	private String picUrl;
	Runnable getBitRun = new Runnable() {

		@Override
		public void run() {
			returnBitMap();
		}
	};

	/**
	 * Built without a Looper argument, so it is bound to the thread that creates the activity, and
	 * the view updates below run there. msg.obj is null when the download or decode failed, which
	 * leaves the image view empty.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			final Bitmap bmap = (Bitmap) msg.obj;
			cardImage.setImageBitmap(bmap);
			cardImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					shwoPWindow = new ShowPicPopupWindow(AddCardActivity.this, null, bmap);
					shwoPWindow.showAtLocation((View) findViewById(R.id.ct_card), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			});
		};
	};

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		mApp = (FyApplication) mApplication;
		setContentView(R.layout.activity_add_card);
		user = mApp.getUser_2();
		// Restores the camera target after recreation, so a result arriving in a fresh instance
		// still knows which file the camera wrote.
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
		// Stores null when nothing has been chosen yet, so the restore in preparedCreate leaves
		// mPhotoFile null.
		outState.putString("photo_path", mPhotoFile != null ? mPhotoFile.getAbsolutePath() : null);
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

		bt_add = (ImageButton) findViewById(R.id.ic_camera);
		bt_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				menuWindow = new SelectPicPopupWindow(AddCardActivity.this, itemsOnClick);
				menuWindow.showAtLocation((View) findViewById(R.id.ct_card), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			}
		});
		bt_binding = (Button) findViewById(R.id.bt_add);
		bt_binding.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				binding(user.getUserId().toString());
			}
		});
		cardName = (TextView) findViewById(R.id.et_name);
		cardImage = (ImageView) findViewById(R.id.id_card);
		// Pre-fills the name, and starts the download only for a non-empty stored URL.
		if (user != null) {
			cardName.setText(user.getName());
			picUrl = user.getPic3();
			if (picUrl != null && !"".equals(picUrl)) {
				// load the stored card image off the main thread
				new Thread(getBitRun).start();
			}
		}

	}

	/**
	 * Handles the two buttons of SelectPicPopupWindow, closing the menu first.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				// The camera path needs mounted external storage because the photo is written
				// under its "pic" folder. Otherwise a toast asks for an SD card and nothing
				// starts.
				String status = Environment.getExternalStorageState();
				if (status.equals(Environment.MEDIA_MOUNTED)) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					String localTempImgDir = "pic";
					File dir = new File(Environment.getExternalStorageDirectory() + "/" + localTempImgDir);
					if (!dir.exists())
						dir.mkdirs();
					// The name is "IMG_" plus yyyyMMdd_HHmmss plus ".jpg", so two shots in the
					// same second share one file name.
					mPhotoPath = dir + "/" + getPhotoFileName();
					mPhotoFile = new File(mPhotoPath);
					Uri u = Uri.fromFile(mPhotoFile);
					intent.putExtra("orientation", 0);
					// With EXTRA_OUTPUT the camera writes the full image to mPhotoFile, which is
					// why onActivityResult never reads the returned Intent for CAMERA_RESULT.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
					startActivityForResult(intent, CAMERA_RESULT);
				} else {
					Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.btn_pick_photo:
				// The picker returns a content Uri, which onActivityResult maps back to a file
				// path.
				Intent i = new Intent();
				i.setType("image/*");
				i.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(i, PHOTO_RESULT);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs on the getBitRun thread. A malformed URL returns without posting, so the view stays as
	 * it is. An IOException still posts a message, with a null bitmap.
	 */
	public void returnBitMap() {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(picUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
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

	/**
	 * The upload and the broker reload run in UploadTask, away from the main thread.
	 */
	private void binding(String userId) {
		new UploadTask(this, userId).execute();
	}

	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quotes make IMG a literal prefix rather than pattern letters.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results skip all handling and go straight to super.
		if (resultCode == RESULT_OK) {
			try {
				Uri uri = null;
				if (requestCode == PHOTO_RESULT) {
					uri = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };
					// Queries only the DATA column. A missing row or missing path throws
					// FileNotFoundException, which the catch below turns into a no-op: the old
					// preview and button state stay.
					Cursor cursor = managedQuery(uri, proj, null, null, null);
					if (cursor == null || !cursor.moveToFirst()) {
						throw new FileNotFoundException(String.valueOf(uri));
					}
					// A provider without the column (cloud, downloads) gives no path.
					int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					String path = column_index < 0 ? null : cursor.getString(column_index);
					if (path == null) {
						throw new FileNotFoundException(String.valueOf(uri));
					}
					// A gallery pick replaces any earlier camera file as the upload source.
					mPhotoFile = new File(path);
				} else if (requestCode == CAMERA_RESULT) {
					// The camera file is also added to MediaStore. The returned Uri, or the file's
					// own Uri when the insert fails, is only used to decode the preview, while
					// mPhotoFile still names the file that is uploaded.
					String inserted = MediaStore.Images.Media.insertImage(getContentResolver(),
							mPhotoFile.getAbsolutePath(), null, null);
					uri = inserted != null ? Uri.parse(inserted) : Uri.fromFile(mPhotoFile);
				}
				ContentResolver cr = this.getContentResolver();
				// decodeUri can throw FileNotFoundException. In that case the bind button is not
				// enabled and the previous preview stays.
				final Bitmap bitmap = ImageUtil.decodeUri(cr, uri);
				cardImage = (ImageView) findViewById(R.id.id_card);
				cardImage.setImageBitmap(bitmap);
				// The bind button is enabled only once an image has been decoded; UploadTask
				// disables it again after a successful binding.
				bt_binding.setEnabled(true);
				cardImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						shwoPWindow = new ShowPicPopupWindow(AddCardActivity.this, null, bitmap);
						shwoPWindow.showAtLocation((View) findViewById(R.id.ct_card), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					}
				});
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void initData() {

	}

	class UploadTask extends CommonAsyncTask<CommonResultInfo> {

		/**
		 * Field initializers run after super(context), so the inherited context is already set
		 * when the dialog is built.
		 */
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.dialog);
		private String userid;

		public UploadTask(Context context, String userid) {
			super(context);
			this.loadingresid = R.string.msg_binding_card;
			initLoadDialog(loadingresid);
			this.userid = userid;
		}

		/**
		 * If the activity is finishing, the resource id is zeroed and no loading dialog is
		 * attached.
		 */
		private void initLoadDialog(int resid) {
			if (context instanceof Activity && ((Activity) context).isFinishing()) {
				loadingresid = resid = 0;
			}
			if (resid != 0) {
				dialog.setResId(resid);
				setLoadingDialog(dialog);
			}
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo r) {
			// A non-"0" errcode shows nothing; only a null result shows the failure toast.
			if (r != null) {
				if ("0".equals(r.getErrcode())) {
					bt_binding.setEnabled(false);
					AddCardActivity.this.showToast("绑定银行卡成功!");
					sendBroadcast(new Intent("com.fangya.action.refresh_card_list.sell"));
				}
			} else {
				ActivityUtil.showToast(AddCardActivity.this, "绑定银行卡失败!");
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// Exceptions from bindingCard reach the base task. Errors from the broker reload that
			// follows are only printed, so the upload result is still returned.
			CommonResultInfo res = ((HttpApi) mApp.getApi()).bindingCard(mPhotoFile, userid);
			try {
				Broker user2 = ((HttpApi) mApp.getApi()).getBrokerInfo(user.getUserId().toString());
				mApp.setUser(user2);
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
}
