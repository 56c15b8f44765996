package com.lanvano.assistant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.taldeno.core.action.ActionTag;
import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.anim.AnimBean;
import cn.taldeno.core.inter.ConfirmDialogListener;
import cn.taldeno.core.task.UpgradeTask;
import cn.taldeno.im.client.IMManager;
import cn.taldeno.im.client.db.IMDBService;

import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.task.GetLocationCityTask;
import com.lanvano.assistant.tools.CustomDialogUtil;
import com.lanvano.assistant.ui.DataFragment;
import com.lanvano.assistant.ui.custom.CustomerFragment;
import com.lanvano.assistant.ui.im.task.ImSyncManager;
import com.lanvano.assistant.ui.me.SettingFragment;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.HashMap;
import java.util.Map;

public class MenuActivity extends BaseCommonActivity{
	
    public static final String INTENT_TAB = "tab";
    public static final String ACTION_LOGIN = "ACTION_LOGIN";
    
    private LayoutInflater mLayoutInflater;
    
    private FragmentTabHost mTabHost;
    private long mExitTime;
    private FyApplication mApp;
    private Class[] tabIntens ;
    private final int[] tabTitles=new int[]{ R.string.tab_data, R.string.tab_customer, R.string.tab_setting };
    private final int[] tadIcons=new int[]{R.drawable.tab_data, R.drawable.tab_customer, R.drawable.tab_setting  };
    private LayoutInflater inflater;
    private String currentTag;
	/**
	 * Holds the tab tag sent with ACTION_LOGIN. The switch waits for the next onResume, so a
	 * broadcast that arrives while this activity is in the background still takes effect.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String tab=intent.getStringExtra("tab");
			if(tab!=null)currentTag=tab;
		}
	};
	private BroadcastReceiver imSyncReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mApp.getUser_2() != null) {
				long opneid = mApp.getUser_2().getUserId();
				ImSyncManager.getInstance(opneid).startSyncTask(MenuActivity.this);
			}
		}
	};
	private BroadcastReceiver imMessageUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setMessageUI();
		}
	};
	private void setMessageUI(){
		if (mApp.getUser_2() != null) {
			int unread = IMDBService.getDBService(thisInstance)
					.getUnreadMessageCount(IMManager.getIMManager().getPullAccount().getUsername());
			// The unread badge sits on tab "2". Counts above 9 are capped in the text, so 12 shows
			// "9+".
			TextView tv_msg_count = messageCountViews.get("" + 2);
			if (unread > 0) {
				tv_msg_count.setVisibility(View.VISIBLE);
				tv_msg_count.setText(unread > 9 ? "9+" : "" + unread);
			} else {
				tv_msg_count.setVisibility(View.GONE);
			}
		}
	}
	private BroadcastReceiver userLogout_receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			TextView tv_msg_count = messageCountViews.get("" + 2);
			if(tv_msg_count!=null){
				tv_msg_count.setVisibility(View.GONE);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The pending tag is applied once and then cleared, so later resumes keep whatever tab the
		// user picked.
		if(!TextUtils.isEmpty(currentTag)){
			mTabHost.setCurrentTabByTag(currentTag);
			currentTag=null;
		}
	}

	@Override
    protected void preparedCreate(Bundle savedInstanceState) {
		// FLAG_TRANSLUCENT_STATUS exists from API 19, so the bar tinting is applied only there.
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();  
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
	        SystemBarTintManager tintManager = new SystemBarTintManager(this);  
	        tintManager.setStatusBarTintEnabled(true);
	        tintManager.setNavigationBarTintEnabled(true);
	        tintManager.setStatusBarTintResource(R.color.title_select);
		}  
        setContentView(R.layout.activity_main);
        
        mApp = (FyApplication)mApplication;
		inflater=LayoutInflater.from(this);
        initTabHost();
        
        // A launch that carries NOTIFICATION_DATA opens tab "2", but only when a user is logged
        // in.
        if(getIntent()!=null && getIntent().getSerializableExtra("NOTIFICATION_DATA")!=null){
        	if(mApp.getUser_2()!=null){
        		mTabHost.setCurrentTabByTag("2");
        	}
        }
		
        // Every receiver registered here is unregistered in onDestroy. Keep the two lists matched,
        // because unregisterReceiver throws for a receiver that was never registered.
        registerReceiver(receiver, new IntentFilter(ACTION_LOGIN));
        registerReceiver(userLogout_receiver, new IntentFilter("com.fangya.action.refresh_user.logout.sell"));
        registerReceiver(imSyncReceiver, new IntentFilter(IMManager.getIMManager().getCallbackSystAction()));
        registerReceiver(imMessageUpdateReceiver, new IntentFilter(IMManager.getIMManager().getCallbackBrocastActionOfMessageChange()));
		
        new UpgradeTask(this,true).execute();
        new GetLocationCityTask(this).execute();
        
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		unregisterReceiver(userLogout_receiver);
		unregisterReceiver(imSyncReceiver);
		unregisterReceiver(imMessageUpdateReceiver);
	}


	private void initTabHost() {
		tabIntens=new Class[]{ DataFragment.class, CustomerFragment.class, SettingFragment.class};
		mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		
		// tabTitles, tadIcons and tabIntens are read by the same index, so all three must have the
		// same length and order. Each tab's tag is its index as a string: "0", "1", "2".
		for(int i=0;i<tabTitles.length;i++){
			addTabs(i, tabTitles[i], tadIcons[i], tabIntens[i]);
		}
	}
	
	public void addTab(String tab, View view, Class intent){
		TabHost.TabSpec tabspec = mTabHost.newTabSpec(tab);
		tabspec.setIndicator(view);
		mTabHost.addTab(tabspec, intent, null);
	}
	private Map<String, TextView> messageCountViews = new HashMap<String, TextView>();
	private void addTabs(int tab, int titleId, int iconId, Class intent) {
		View view = inflater.inflate(R.layout.tab_item,null);
		ImageView iconView = (ImageView)view.findViewById(R.id.icon);
		TextView textView=(TextView) view.findViewById(R.id.text);
		iconView.setImageResource(iconId);
		textView.setText(titleId);
		// Badge views are stored under the same tag string as their tab. That is why lookups of
		// "2" find the third (SettingFragment) tab.
		messageCountViews.put(tab+"", (TextView)view.findViewById(R.id.tv_message_count));
		addTab(""+tab,view, intent);
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Two back presses within 2000 ms log out. The first press only shows a toast and
            // records the time. The second clears the user and broadcasts the logged-out action.
            // Back never reaches super here.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                showToast(R.string.app_exit);
                mExitTime = System.currentTimeMillis();
            } else {
                mApp.setUser(null);
                Intent intent = new Intent(ActionTag.INTENT_ACTION_LOGGED_OUT);
                sendBroadcast(intent);
            }
            break;
        default:
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * The positive button performs the same logout as a double back press. The negative button
     * only dismisses the dialog.
     */
    public void exitDialog(final Context context , int appid) {
        CustomDialogUtil.showCustomerDialog(context,appid,R.string.confirm_exit_info,R.string.dialog_button_exit,R.string.dialog_button_cancel , new ConfirmDialogListener() {

            @Override
            public void onPositive(DialogInterface dialog) {
                mApp.setUser(null);
                Intent intent = new Intent(ActionTag.INTENT_ACTION_LOGGED_OUT);
                context.sendBroadcast(intent);
            }

            @Override
            public void onNegative(DialogInterface dialog) {
                dialog.dismiss();
            }});
    }

	public void changeFragment(int index) {
		// The index follows the order used in initTabHost: 0 data, 1 customer, 2 setting.
		mTabHost.setCurrentTab(index);
	}

	@Override
	protected void initView() {
		
	}

	@Override
	protected void initData() {
		
	}

	@Override
	public AnimBean getFinishAnim() {
		return null;
	}
}
