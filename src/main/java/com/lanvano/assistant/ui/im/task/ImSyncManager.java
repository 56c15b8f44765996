/*
 * Keeps a single manager that starts a background sync of friends and groups, guarded by a flag so
 * that no new sync starts while one is marked running. The task reads the account's last sync time
 * from the local database and asks the API for changes. For each friend or group change it deletes
 * the local record, then saves it again unless the action is "delete". It stores the newest change
 * time and broadcasts intents when done.
 */
package com.lanvano.assistant.ui.im.task;

import android.content.Context;
import android.content.Intent;

import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.task.CommonAsyncTask;
import cn.taldeno.im.client.db.IMDBService;

import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.ui.im.model.FriendSync;
import com.lanvano.assistant.ui.im.model.GroupSync;
import com.lanvano.assistant.ui.im.model.SyncModel;

public class ImSyncManager {

    /**
     * Created once, on the first getInstance call.
     */
    private static ImSyncManager instance;
    /**
     * Set in onPreExecute and cleared on completion or error; startSyncTask starts nothing while
     * it is true.
     */
    private boolean isSync=false;
    /**
     * Static and overwritten by every getInstance call, so the task uses the account id passed
     * most recently at the moment its background work reads it.
     */
    private static long openid;
    private ImSyncManager(){

    }

    public static ImSyncManager getInstance(long topenid) {
        if(instance==null){
            synchronized (ImSyncManager.class) {
                if(instance==null){
                    instance = new ImSyncManager();
                }
            }
        }
        openid = topenid;
        return instance;
    }

    /**
     * Does nothing when a sync is already flagged as running.
     */
    public void startSyncTask(Context context){
        CorePreferences.ERROR("isSync:" + isSync);
        if(!isSync){
            new ImSyncTask(context).execute();
        }
    }

	class ImSyncTask extends CommonAsyncTask<Integer>{
		
		public ImSyncTask(Context context) {
			super(context);
		}
		
		/**
		 * Clearing the flag on error lets a later startSyncTask call start a new sync.
		 */
		@Override
		protected void commonDealError() {
			super.commonDealError();
			isSync=false;
		}

		@Override
		public void onAfterDoInBackgroup(Integer r) {
			isSync=false;
			Intent intent = new Intent("com.fangya.action.im_sync_task_complete.sell");
			context.sendBroadcast(intent);
		}

		@Override
		protected void onPostExecute(Object result) {
			isSync=false;
			Intent intent = new Intent("com.fangya.action.refresh_im_user.sell");
			context.sendBroadcast(intent);
			Intent intent2 = new Intent("com.fangya.action.refresh_im_group.sell");
			context.sendBroadcast(intent2);
			super.onPostExecute(result);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isSync=true;
		}

		@Override
		public Integer onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
			// Database and network errors are logged, not thrown, so this always returns 1.
			try {
                IMDBService dbService = IMDBService.getDBService(context);
                // The stored time for this account is passed to syncIMData, so the API is asked
                // relative to the previous sync.
                long synctime = dbService.getLastSynctime(openid);
                SyncModel sync = ((FyApplication) mApplication).getApi().syncIMData(synctime);
                // Starting from synctime means the stored time never moves backward. For example,
                // with synctime 100 and change times 120 and 90, last ends at 120.
                long last = synctime;
                if (sync.getFriend_feed() != null)
                for (FriendSync feed : sync.getFriend_feed()) {
                    // Deleting before saving makes "add" and "update" both act as a replace; a
                    // "delete" action only removes the record.
                    dbService.deleteUser(feed.getFinfo(), openid);
                    if (!"delete".equals(feed.getAction())) {
                        dbService.saveUser(feed.getFinfo(), openid);
                    }
                    last = Math.max(last, feed.getDateline());
                }
                if (sync.getMtag_feed() != null)
                for (GroupSync feed : sync.getMtag_feed()) {
                    dbService.deleteGroup(feed.getTaginfo(), openid);
                    if (!"delete".equals(feed.getAction())) {
                        dbService.saveGroup(feed.getTaginfo(), openid);
                    }
                    last = Math.max(last, feed.getDateline());
                }
                // The time is written only when a newer change arrived; the middle argument tells
                // updateLastSynctime whether an earlier time was already stored.
                if (last > synctime) {
                    dbService.updateLastSynctime(last, synctime > 0, openid);
                }
           } catch (Exception e) {
               CorePreferences.ERROR("", e);
           }
			

			return 1;
		}
	}
	
}
