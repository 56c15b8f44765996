/*
 * Lets a broker submit identity verification by choosing a brand, then a store of that brand,
 * attaching an ID photo from the camera or gallery, and sending all three to the server. On start
 * it copies any saved picture URL, brand and store from the application's user into the form,
 * downloading the picture on a worker thread and passing the bitmap to the main thread through
 * handler. DictionaryTask and StoreTask fill dicList and storeList before the wheel dialogs read
 * them by index. The choices in agentCode and storeId and the photo in mPhotoFile are what
 * ValidateTask sends; the camera path is kept across activity recreation through the saved
 * instance state.
 */
package com.lanvano.assistant.ui.me;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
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
import com.lanvano.assistant.model.Dictionary;
import com.lanvano.assistant.model.StoreApp;
import com.lanvano.assistant.tools.CustomDialogUtil;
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

public class ValidateActivity extends BaseCommonActivity{
	private Button agentBut;
	private Button storeBut;
	private Button submitBut;
	private ImageButton idUploadBut;
	private HeadNavigateView head_view;
	/**
	 * Replaced only by a non-empty DictionaryTask result, so an empty reply leaves any earlier
	 * list in place.
	 */
	private List<Dictionary> dicList;
	private List<StoreApp> storeList;
	private Broker user;
	/**
	 * agentCode and storeId hold the selection that submit checks and ValidateTask sends; storeId
	 * is cleared whenever a different brand is picked, so a store never stays paired with another
	 * brand's code.
	 */
	private String agentCode;
	private Integer storeId;
	private FyApplication mApp;
	private SelectPicPopupWindow menuWindow;
	/**
	 * Request codes that let onActivityResult tell a gallery pick from a camera shot.
	 */
	public static final int PHOTO_RESULT = 9999;
	public static final int CAMERA_RESULT = 8888;
	/**
	 * Stays null until a photo is taken or picked, even when the user's existing picture is shown
	 * from picUrl.
	 */
	private File mPhotoFile;
	
	private String picUrl;
	
	
	 /**
	  * Built with the looper of the thread that constructs the activity, so handleMessage runs on
	  * the main thread; the bitmap may be null when the download failed, and the click listener
	  * set here is the same popup opener initView installs.
	  */
	 private Handler handler = new Handler() {
         @Override
         public void handleMessage(Message msg) {
             Bitmap bmap = (Bitmap) msg.obj;
             idUploadBut.setImageBitmap(bmap);
             idUploadBut.setOnClickListener(new OnClickListener(){
         		@Override
 				public void onClick(View v) {
 					// 实例化SelectPicPopupWindow
 					menuWindow = new SelectPicPopupWindow(ValidateActivity.this, itemsOnClick);
 					// 显示窗口
 					menuWindow.showAtLocation((View) findViewById(R.id.ct_val_user),
 							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
 				}
         	});
         }
     };
     
     /**
      * Kept off the main thread because returnBitMap connects and reads synchronously.
      */
     Runnable getBitRun = new Runnable() {
 		
 		@Override
 		public void run() {
 			returnBitMap();
 		}
 	};
	
	/**
	 * The camera path is restored here so that a camera result arriving after the activity was
	 * recreated still finds mPhotoFile.
	 */
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		mApp = (FyApplication) mApplication;
		user = mApp.getUser_2();
		setContentView(R.layout.activity_validate_user);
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
		// Null is stored when no photo was chosen; preparedCreate checks for it before building
		// the File.
		outState.putString("photo_path", mPhotoFile != null ? mPhotoFile.getAbsolutePath() : null);
	}

	@Override
	protected void initData() {
		// With no user the form stays blank, and submit stops on the missing brand.
		if(user!=null){
			picUrl = user.getPic1();
			if(picUrl!=null&&!"".equals(picUrl)){
				// Enabling submit here lets a user whose picture is already on the server resubmit
				// without a new photo; the image itself arrives later through handler.
				new Thread(getBitRun).start();
				submitBut.setEnabled(true);
			}
			// Once the status equals the approved-status text, the submit button is removed from
			// the layout entirely.
			if(user.getStatus().equals("审核通过")){
				submitBut.setVisibility(View.GONE);
			}
			agentCode = user.getAgencyId();
			// The store id arrives as text and is parsed with Integer.valueOf, so "12" becomes 12;
			// a null id leaves storeId null and submit asks for a store.
			storeId = user.getStoreId()==null?null:Integer.valueOf(user.getStoreId());
			if(user.getAgency()!=null&&!"".equals(user.getAgency())){
				agentBut.setText(user.getAgency());
			}
			if(user.getStore()!=null&&!"".equals(user.getStore())){
				storeBut.setText(user.getStore());
				// The dark text colour marks the button as holding a real choice rather than the
				// hint.
				storeBut.setTextColor(Color.parseColor("#333333"));
			}
		}
	}
	
	/**
	 * Blocks on the network, so it must only be called from getBitRun's thread. A bad URL posts
	 * nothing.
	 */
	public void returnBitMap(){ 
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
            // decodeStream returns null when the bytes are not a decodable image.
            bitmap = BitmapFactory.decodeStream(is); 
            is.close(); 
        } catch (IOException e) { 
                e.printStackTrace(); 
        } 
        // Also reached after an IOException, in which case a null bitmap is posted.
        Message msg = new Message();
        msg.obj = bitmap;
        handler.sendMessage(msg);
   } 

	
	@Override
	protected void initView() {
		// The picture button opens SelectPicPopupWindow anchored at the bottom centre of the
		// ct_val_user view, and the popup's buttons are handled by itemsOnClick.
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		idUploadBut = (ImageButton) findViewById(R.id.id_upload);
		agentBut = (Button) findViewById(R.id.sel_agent);
		storeBut = (Button) findViewById(R.id.sel_store);
		submitBut = (Button) findViewById(R.id.bt_add);
		head_view.getBtn_left().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ValidateActivity.this.finish();
			}
		});
		
		idUploadBut.setOnClickListener(new OnClickListener(){
    		@Override
			public void onClick(View v) {
				// 实例化SelectPicPopupWindow
				menuWindow = new SelectPicPopupWindow(ValidateActivity.this, itemsOnClick);
				// 显示窗口
				menuWindow.showAtLocation((View) findViewById(R.id.ct_val_user),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
    	});
		
		agentBut.setOnClickListener(new OnClickListener(){
    		@Override
			public void onClick(View v) {
				choiceAgent();
			}
    	});
		
		storeBut.setOnClickListener(new OnClickListener(){
    		@Override
			public void onClick(View v) {
				choiceStore();
			}
    	});
		
		submitBut.setOnClickListener(new OnClickListener(){
    		@Override
			public void onClick(View v) {
				submit();
			}
    	});
	}
	/**
	 * Checks the selection before any network call: a null or empty brand code, or a store id that
	 * is null or 0, shows a toast and returns. The photo is not checked here.
	 */
	private void submit(){
		if(agentCode==null||"".equals(agentCode)){
			showToast("请选择品牌");
			return;
		}
		if(storeId==null||storeId==0){
			showToast("请选择门店");
			return;
		}
		new ValidateTask(ValidateActivity.this).execute();
	}
	/**
	 * 选择品牌
	 */
	private void choiceAgent(){
		// Each tap fetches the brand list from the server again; the dialog opens only when the
		// reply is non-empty.
		new DictionaryTask(ValidateActivity.this,"AGENT").execute();
	}

	/**
	 * Shown by DictionaryTask once it has stored dicList.
	 */
	private void showAgentList(){
		if(dicList==null||dicList.size()<=0) return;
		
		String[] list = new String[dicList.size()];
		for(int i=0;i<dicList.size();i++){
			list[i]=dicList.get(i).getMeaning();
		}
		ArrayWheelAdapter<String> wheelAdapter = new ArrayWheelAdapter<String>(this,
				list);
		CustomDialogUtil.showCustomerWhellDialog(ValidateActivity.this, wheelAdapter,
				"选择品牌", "确定", "取消",
				new CustomDialogUtil.ConfirmWheelDialogListener() {
					@Override
					public void onPositive(DialogInterface dialog, int indx) {
						// -1 means nothing was selected; the dialog is closed either way.
						if (indx != -1) {
							String name = dicList.get(indx).getMeaning();
							agentBut.setText(name);
							
							String newAgentCode = dicList.get(indx).getCode();
							// Picking a different brand drops the old store and restores the hint;
							// for example, switching from code A to B sets storeId to null, so
							// submit asks for a new store. Re-picking the same brand keeps the
							// store.
							if(!newAgentCode.equals(agentCode)){
								storeId = null;
								storeBut.setText(R.string.txt_vali_hip5);
							}
							agentCode = newAgentCode;
							// The store button becomes usable once a brand exists, since StoreTask
							// queries stores by agentCode.
							storeBut.setEnabled(true);
							storeBut.setTextColor(Color.parseColor("#333333"));
						}
						dialog.cancel();
					}

					@Override
					public void onNegative(DialogInterface dialog) {
					}
				});
	}
	/**
	 * 选择门店
	 */
	private void choiceStore(){
		new StoreTask(ValidateActivity.this,agentCode).execute();
	}

	/**
	 * Shown by StoreTask once it has stored storeList, as showAgentList is.
	 */
	private void showStoreList(){
		if(storeList==null||storeList.size()<=0) return;
		
		String[] list = new String[storeList.size()];
		for(int i=0;i<storeList.size();i++){
			list[i]=storeList.get(i).getName();
		}
		ArrayWheelAdapter<String> wheelAdapter = new ArrayWheelAdapter<String>(this,
				list);
		CustomDialogUtil.showCustomerWhellDialog(ValidateActivity.this, wheelAdapter,
				"选择门店", "确定", "取消",
				new CustomDialogUtil.ConfirmWheelDialogListener() {
					@Override
					public void onPositive(DialogInterface dialog, int indx) {
						if (indx != -1) {
							String name = storeList.get(indx).getName();
							storeBut.setText(name);
							// The server's store id is kept, not the wheel index, so submit's 0
							// check applies to that id.
							storeId = storeList.get(indx).getId();
						}
						dialog.cancel();
					}

					@Override
					public void onNegative(DialogInterface dialog) {
					}
				});
	}
	
	private String mPhotoPath;// 拍照后图片的临时存放路径
	
	/**
	 * The name is IMG_ followed by the local time as yyyyMMdd_HHmmss and .jpg, so two shots within
	 * the same second map to the same path.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
	
	/**
	 * 查询代理商列表
	 */
	class DictionaryTask extends CommonAsyncTask<List<Dictionary>> {
		/**
		 * Dictionary category sent to getDictionaryConfig; choiceAgent passes AGENT.
		 */
		private String sort;
		public DictionaryTask(Context context,String sort) {
			super(context);
			this.sort = sort;
		}

		@Override
		public void onAfterDoInBackgroup(List<Dictionary> result) {
			// A null or empty list shows a toast and leaves dicList unchanged, so no dialog opens.
			if (result == null||result.size()==0) {
				ActivityUtil.showToast(ValidateActivity.this, "品牌不存在!");
				return;
			}
			dicList = result;
			showAgentList();
		}

		@Override
		public List<Dictionary> onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			List<Dictionary> res = ((HttpApi) mApp.getApi()).getDictionaryConfig(sort);
			return res;
		}
	}

	/**
	 * 查询某个代理商门店信息
	 */
	class StoreTask extends CommonAsyncTask<List<StoreApp>> {
		private String agentcode;
		public StoreTask(Context context,String agentcode) {
			super(context);
			this.agentcode = agentcode;
		}

		@Override
		public void onAfterDoInBackgroup(List<StoreApp> result) {
			if (result == null||result.size()==0) {
				ActivityUtil.showToast(ValidateActivity.this, "门店不存在!");
				return;
			}
			storeList = result;
			showStoreList();
		}

		@Override
		public List<StoreApp> onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			List<StoreApp> res = ((HttpApi) mApp.getApi()).getStoreConfig(agentcode);
			return res;
		}
	}
	
	/**
	 * Uploads the photo with the brand and store, then fetches the broker record again and stores
	 * it in the application, and reports success only for error code "0".
	 */
	class ValidateTask extends CommonAsyncTask<CommonResultInfo> {
		CustomProgressDialog dialog = null;
		public ValidateTask(Context context) {
			super(context);
			dialog = new CustomProgressDialog(context,R.style.dialog);
			loadingresid=R.string.txt_vali_hip6;
			initLoadDialog(loadingresid);
		}

		/**
		 * If the owning activity is already finishing, loadingresid is zeroed and no loading
		 * dialog is attached; otherwise the custom progress dialog gets the text and is passed to
		 * setLoadingDialog.
		 */
		private void initLoadDialog(int resid) {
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
		public void onAfterDoInBackgroup(CommonResultInfo result) {
			if (result == null) {
				ActivityUtil.showToast(ValidateActivity.this, "提交认证失败!");
				return;
			}
			// Errcode "0" is success; any other code, like a null result, is a failure.
			if("0".equals(result.getErrcode()))
				showToast("提交认证成功!");
			else
				ActivityUtil.showToast(ValidateActivity.this, "提交认证失败!");
		}

		@Override
		public CommonResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// agentCode, storeId and mPhotoFile are read from the activity when this line runs, so
			// they reflect the form at that moment rather than at execute time.
			CommonResultInfo res = ((HttpApi) mApp.getApi()).validateUser(mPhotoFile, agentCode, user.getUserId().toString(), storeId);
			//提交认证结束后更新用户信息
			try {
				Broker user = ((HttpApi) mApp.getApi()).getBrokerInfo(ValidateActivity.this.user.getUserId().toString());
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
	 * Handles both popup buttons; the popup is dismissed first, whichever button was tapped.
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				String status = Environment.getExternalStorageState();
				// The camera output goes to a pic directory on external storage, so mounted media
				// is required; otherwise a long toast is shown and no camera starts.
				if (status.equals(Environment.MEDIA_MOUNTED)) { //判断是否有SD卡
					//启动相机
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					
					String localTempImgDir = "pic";
					File dir = 
							new File(Environment.getExternalStorageDirectory() + "/" + localTempImgDir);
							//保存图片的路径
					if (!dir.exists()) //判断文件存在，不存在则创建 
						dir.mkdirs();
					// The path is fixed before the camera starts because the camera writes to
					// EXTRA_OUTPUT, and onActivityResult reads the shot from mPhotoFile, not from
					// the returned intent.
					mPhotoPath = dir + "/" + getPhotoFileName();// 照片的命名
					mPhotoFile = new File(mPhotoPath);
					Uri uri = Uri.fromFile(mPhotoFile);
					intent.putExtra("orientation", 0);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(intent, CAMERA_RESULT);// 启动相机
					
				} else {
					Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.btn_pick_photo:
				//打开文件夹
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Uri uri = null;// 图片对应的Uri
		// A cancelled or failed result only reaches super.
		if (resultCode == RESULT_OK) {
			try {
				if (requestCode == PHOTO_RESULT) {			
					uri = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };   
					//这里arr[]里面，为数据库对应的列名，自己测试得出data对应的是原本的路径。   
					Cursor actualimagecursor = managedQuery(uri,proj,null,null, null);  
					// managedQuery ties the cursor to the activity; a null or empty cursor becomes
					// FileNotFoundException, so the catch below skips the preview.
					if (actualimagecursor == null || !actualimagecursor.moveToFirst()) {
						throw new FileNotFoundException(String.valueOf(uri));
					}
					// A provider without the column (cloud, downloads) gives no path.
					int actual_image_column_index = actualimagecursor.  
					getColumnIndex(MediaStore.Images.Media.DATA);  
					String img_path = actual_image_column_index < 0 ? null : actualimagecursor.getString(actual_image_column_index);  
					if (img_path == null) {
						throw new FileNotFoundException(String.valueOf(uri));
					}
					// This gallery file is what gets uploaded, while the preview below still
					// decodes from the URI.
					mPhotoFile = new File(img_path);
				} else if (requestCode == CAMERA_RESULT) {
					//保存图片到相册，以方便查看
					String url = MediaStore.Images.Media.insertImage(getContentResolver(),mPhotoFile.getAbsolutePath(), null, null);
					// insertImage copies the shot into the gallery and returns its content URI
					// string, or null, in which case the preview falls back to the file URI; it
					// throws FileNotFoundException if the camera left no file.
					uri = url != null ? Uri.parse(url) : Uri.fromFile(mPhotoFile);
				}
				ContentResolver cr = getContentResolver();
				// Enabling submit only after the preview decodes means a fresh photo can then be
				// sent.
				Bitmap bitmap = ImageUtil.decodeUri(cr, uri);
				idUploadBut.setImageBitmap(bitmap);	
				submitBut.setEnabled(true);
			} catch (FileNotFoundException e) {
				// Any FileNotFoundException from the gallery lookup or insertImage leaves the
				// preview and the submit button as they were.
				e.printStackTrace();
			}
		}
		// Passed on for every request code and result, so the base activity also sees each result.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
