/*
 * Shows the broker's bank cards in a pull-to-refresh list with paging, and deletes a card after a
 * long-press confirmation. refreshData and getMoreData share one RefreshInfo: each sets its
 * refresh flag and then starts GetCardListTask, which reads the page and page size from it.
 * Merging results into the adapter is left to BaseListAsyncTask. A receiver registered in
 * preparedCreate and unregistered in onDestroy calls refreshData when AddCardActivity reports a
 * successful binding. The right header button opens AddCardActivity.
 */
package com.lanvano.assistant.ui.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.adapter.BaseListAdapter;
import cn.taldeno.core.bean.common.CommonResultInfo;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.inter.ConfirmDialogListener;
import cn.taldeno.core.task.BaseListAsyncTask;
import cn.taldeno.core.util.ActivityUtil;
import cn.taldeno.core.util.RefreshInfo;
import cn.taldeno.core.view.HeadNavigateView;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshBase;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshListView;

import com.lanvano.assistant.R;
import com.lanvano.assistant.api.HttpApi;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.model.CardInfo;
import com.lanvano.assistant.task.FYAsyncTask;
import com.lanvano.assistant.tools.CustomDialogUtil;
import com.lanvano.assistant.ui.user.adapter.CardAdapter;

import java.util.List;

public class CardListActivity extends BaseCommonActivity {

	private CardAdapter adapter;
	private PullToRefreshListView listView;
	private HeadNavigateView head_view;
	private View nodata_layout;
	/**
	 * Shared by the header-refresh and footer-load paths, and read inside onDoInBackgroup. The
	 * refresh flag tells the base task which kind of load it is.
	 */
	private RefreshInfo refreshInfo = new RefreshInfo();
	private TextView nodataTexView;

	BroadcastReceiver refreshDataReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			refreshData();
		}
	};

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_card_list);
		// Registered here rather than in onResume, so the broadcast is received while
		// AddCardActivity is on top. It must stay paired with the unregister in onDestroy.
		registerReceiver(refreshDataReceiver, new IntentFilter("com.fangya.action.refresh_card_list.sell"));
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

		head_view.getBtn_right().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CardListActivity.this, AddCardActivity.class);
				startActivity(intent);
			}
		});

		listView = (PullToRefreshListView) findViewById(R.id.list);
		nodata_layout = findViewById(R.id.nodata_layout);
		nodataTexView = (TextView) nodata_layout.findViewById(R.id.tv_nodata);
		adapter = new CardAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onFooterRefresh() {
				getMoreData();
			}

			@Override
			public void onHeaderRefresh() {
				refreshData();
			}
		});

		// Returns true to consume the long press, so it does not also count as a normal click.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Captured as final for the dialog callback, and later removed from the adapter
				// list as this same object.
				final CardInfo data = (CardInfo) adapter.getItem(position);
				CustomDialogUtil.showCustomerDialog(CardListActivity.this, R.string.title_prompt,
						R.string.msg_delete_prompt, R.string.text_apply_submit, R.string.dialog_button_cancel,
						new ConfirmDialogListener() {

							@Override
							public void onPositive(DialogInterface dialog) {
								new RemoveCardTask(CardListActivity.this, data).execute();
								dialog.dismiss();
							}

							@Override
							public void onNegative(DialogInterface dialog) {
								dialog.dismiss();
							}
						});
				return true;
			}
		});
	}

	/**
	 * Header path: marks the load as a refresh before starting a new task.
	 */
	private void refreshData() {
		refreshInfo.refresh = true;
		new GetCardListTask(this, listView, refreshInfo, adapter).execute();
	}

	/**
	 * Footer path: clears the flag so the base task treats the load as the next page.
	 */
	private void getMoreData() {
		refreshInfo.refresh = false;
		new GetCardListTask(this, listView, refreshInfo, adapter).execute();
	}

	@Override
	protected void initData() {
		// The first load uses the refresh path, so an empty result shows the no-data view.
		refreshData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in preparedCreate.
		unregisterReceiver(refreshDataReceiver);
	}

	private void showNodataView() {
		nodata_layout.setVisibility(View.VISIBLE);
		nodataTexView.setText(R.string.text_no_card);
	}

	class GetCardListTask extends BaseListAsyncTask<CardInfo> {

		public GetCardListTask(Context context, PullToRefreshListView listView, RefreshInfo listRefresh,
				@SuppressWarnings("rawtypes") BaseListAdapter adapter) {
			super(context, listView, listRefresh, adapter);

		}

		@Override
		public List<CardInfo> onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
				HttpParseException {

			return ((HttpApi) ((FyApplication) mApplication).getApi()).getCardList(refreshInfo.page,
					refreshInfo.getAvgpage());
		}

		@Override
		protected void onAfterRefresh(List<CardInfo> v) {
			super.onAfterRefresh(v);
			// A null or empty refresh result shows the "no card" view; any data hides it.
			if (v == null || v.isEmpty()) {
				showNodataView();
			} else {
				nodata_layout.setVisibility(View.GONE);
			}
		}
	}

	class RemoveCardTask extends FYAsyncTask<CommonResultInfo> {

		private CardInfo data;

		public RemoveCardTask(Context context, CardInfo data) {
			super(context, R.string.msg_delete_loading);

			this.data = data;
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo r) {
			if (r != null) {
				// A result of 1 means the server deleted the card. The row is then removed locally
				// without refetching, and the server message is shown in either case.
				if (1 == r.getResult()) {
					adapter.getList().remove(data);
					adapter.notifyDataSetChanged();
					// Removing the last card shows the empty view again.
					if(adapter.isEmpty()){
						nodata_layout.setVisibility(View.VISIBLE);
					}
				}
				ActivityUtil.showToast(context, r.getMsg());
			} else {
				ActivityUtil.showToast(context, R.string.text_http_request_error);
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// Deletes by the card's id; the adapter is only touched afterwards, on the main
			// thread.
			return ((FyApplication) mApplication).getApi().delCard(data.getId());
		}

	}

}
