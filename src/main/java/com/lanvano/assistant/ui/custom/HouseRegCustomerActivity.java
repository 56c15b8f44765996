/*
 * Shows a pageable, searchable list of clients for one house passed in the intent, and lets the
 * user tick clients and submit them against that house. Check changes reported through the
 * adapter's listener are stored in checkCustomerDatas, which drives the count label and the add
 * button. The add button joins the checked client ids and hands them, with the house's pid, to an
 * add task. Searching, pulling down, pulling up and a broadcast each start an HKClientTask, which
 * reads the shared keyWord, house and refreshInfo fields to request a page and then toggles the
 * empty view. A separate entry opens PreAddCustomerActivity with the same house and closes this
 * screen.
 */
package com.lanvano.assistant.ui.custom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseListActivity;
import cn.taldeno.core.adapter.BaseListAdapter;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.task.BaseListAsyncTask;
import cn.taldeno.core.util.RefreshInfo;
import cn.taldeno.core.util.ViewUtil;
import cn.taldeno.core.view.HeadNavigateView;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshBase;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshListView;

import com.lanvano.assistant.R;
import com.lanvano.assistant.api.HttpApi;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.model.Client;
import com.lanvano.assistant.model.House;
import com.lanvano.assistant.task.AddCustomerHouseTask;
import com.lanvano.assistant.ui.custom.adapter.RegCustomerAdapter;

import java.util.List;

public class HouseRegCustomerActivity extends BaseListActivity implements
		View.OnClickListener {
	/**
	 * 传入的房源数据
	 */
	public static final String INTENT_HOUSE = "house";

	private HeadNavigateView head_view;
	private PullToRefreshListView clientList;
	private RegCustomerAdapter adapter;
	/**
	 * 搜索
	 */
	private EditText searchEditText;
	private ImageView clearView;
	private Button searchButton;
	private String keyWord;
	private View nodata_layout;
	private TextView nodataTexView;

	private FyApplication mApp;
	private Context context;

	/**
	 * Paging state shared by every HKClientTask; its refresh flag is set before each task, true
	 * for a reload and false for a next page, and its page size is set by initData and search.
	 */
	private RefreshInfo refreshInfo = new RefreshInfo();

	private House house;
	/**
	 * Clients currently checked in the adapter, null until the adapter first reports a change;
	 * setAddView and the add button read it.
	 */
	private List<Client> checkCustomerDatas;
	private TextView tv_house_name, tv_reg_num;// 房源名称 、 报备数
	private Button bt_add;
	private View add_house_layout;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_house_reg_customer);
		context = this;

		// Registered here and unregistered in onDestroy so the pair stays balanced; each matching
		// broadcast reloads the list from the first page.
		registerReceiver(receiver, new IntentFilter(
				"com.fangya.action.refresh_customer.sell"));
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		clientList = (PullToRefreshListView) findViewById(R.id.client_list);
		nodata_layout = findViewById(R.id.nodata_layout);
		nodataTexView = (TextView) nodata_layout.findViewById(R.id.tv_nodata);

		// On every change the listener replaces checkCustomerDatas with the adapter's list, then
		// refreshes the count and the button state.
		adapter = new RegCustomerAdapter(context,
				new RegCustomerAdapter.CheckDataChangeListener() {
					@Override
					public void onChange(List<Client> checkCustomer) {
						checkCustomerDatas = checkCustomer;
						setAddView();
					}
				});
		clientList.setAdapter(adapter);
		clientList.setOnRefreshListener(refreshListener);

		searchEditText = (EditText) findViewById(R.id.search_input);
		clearView = (ImageView) findViewById(R.id.clear);
		searchButton = (Button) findViewById(R.id.search);
		clearView.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		searchEditText.addTextChangedListener(textWatcher);
		searchEditText.setOnEditorActionListener(editorActionListener);

		tv_house_name = (TextView) findViewById(R.id.tv_house_name);
		tv_reg_num = (TextView) findViewById(R.id.tv_reg_num);
		bt_add = (Button) findViewById(R.id.bt_add);
		bt_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds a comma-separated id list with no trailing comma, so ids 7, 9 and 12 give
				// "7,9,12". The loop needs a non-null list, which holds because setAddView enables
				// the button only when at least one client is checked.
				StringBuffer cids = new StringBuffer();
				for (int i = 0; i < checkCustomerDatas.size(); i++) {
					Client customer = checkCustomerDatas.get(i);
					cids.append(customer.getC_id());
					if (i < checkCustomerDatas.size() - 1)
						cids.append(",");
				}
				new AddCustomerHouseTask(HouseRegCustomerActivity.this,
						R.string.text_loading_add_house, house.getPid(),
						cids.toString()).execute();
			}
		});

		add_house_layout = findViewById(R.id.add_house_layout);
		add_house_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the same house along so the next screen can attach a new client to it;
				// finishing means back does not return here.
				Intent intent = new Intent(HouseRegCustomerActivity.this,
						PreAddCustomerActivity.class);
				intent.putExtra(INTENT_HOUSE, house);
				startActivity(intent);
				finish();
			}
		});

	}

	/**
	 * Keeps the label and button in step with the checked clients: with one or more checked, the
	 * label shows that count and the button is enabled with the normal background; with a null or
	 * empty list, the label shows 0 and the button is disabled and grey.
	 */
	public void setAddView() {
		if (checkCustomerDatas != null && checkCustomerDatas.size() > 0) {
			tv_reg_num.setText(getResources().getString(
					R.string.text_reg_customer_num, checkCustomerDatas.size()));
			bt_add.setEnabled(true);
			ViewUtil.setViewBackground(bt_add, R.drawable.bt_common);
		} else {
			tv_reg_num.setText(getResources().getString(
					R.string.text_reg_customer_num, 0));
			bt_add.setEnabled(false);
			ViewUtil.setViewBackground(bt_add, R.drawable.bt_common_gray);
		}
	}

	@Override
	protected void initData() {
		mApp = (FyApplication) mApplication;

		// The house extra is required: its name fills the header, and its pid is used by every
		// list request and by the add task.
		house = (House) getIntent().getSerializableExtra(INTENT_HOUSE);
		tv_house_name.setText(house.getName());
		// Runs before any check change so the button starts disabled and the label shows 0.
		setAddView();

		refreshInfo.setAvgpage(20);
		refreshData();
	}

	/**
	 * refreshData and getMoreData differ only in the refresh flag; each starts a new task with the
	 * shared refreshInfo and adapter.
	 */
	private void refreshData() {
		refreshInfo.refresh = true;
		new HKClientTask(context, clientList, refreshInfo, adapter).execute();
	}

	private void getMoreData() {
		refreshInfo.refresh = false;
		new HKClientTask(context, clientList, refreshInfo, adapter).execute();
	}

	/**
	 * 下拉刷新 / 上拉加载更多
	 */
	private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onHeaderRefresh() {
			refreshData();
		}

		@Override
		public void onFooterRefresh() {
			getMoreData();
		}
	};

	@Override
	protected void clean() {
		if (adapter != null)
			adapter.clear();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear:
			// The clear icon shows only for non-empty text, so emptying it here also triggers
			// afterTextChanged, which calls search as well.
			searchEditText.setText("");
			search();
			break;
		case R.id.search:
			search();
			break;
		default:
			break;
		}
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void afterTextChanged(Editable arg0) {
			// Empty text hides both buttons and reloads the unfiltered list at once. Non-empty
			// text only shows the buttons, so a filtered search waits for a tap or the keyboard
			// action.
			if (TextUtils.isEmpty(searchEditText.getText().toString())) {
				clearView.setVisibility(View.GONE);
				searchButton.setVisibility(View.GONE);
				search();
			} else {
				clearView.setVisibility(View.VISIBLE);
				searchButton.setVisibility(View.VISIBLE);
			}
		}
	};

	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView textView, int actionId,
				KeyEvent event) {
			// The event may be null for IME actions, hence the null check; returning true consumes
			// the action.
			if (actionId == EditorInfo.IME_ACTION_SEND
					|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				search();
				return true;
			}
			return false;
		}
	};

	/**
	 * The trimmed text becomes keyWord, read by HKClientTask in the background. An empty keyword
	 * pages by 20, while any keyword asks for Integer.MAX_VALUE per page so all matches come in
	 * one request.
	 */
	private void search() {
		keyWord = searchEditText.getText().toString().trim();
		if (TextUtils.isEmpty(keyWord)) {
			refreshInfo.setAvgpage(20);
		} else {
			refreshInfo.setAvgpage(Integer.MAX_VALUE);
		}

		refreshData();
		hideKeyboard();
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
	}

	/**
	 * The message depends on whether a keyword is active, so a search with no matches reads
	 * differently from having no clients at all.
	 */
	private void showNodataView() {
		if (TextUtils.isEmpty(keyWord)) {
			nodataTexView.setText(R.string.text_no_customer);
		} else {
			nodataTexView.setText(R.string.text_no_search_customer);
		}
	}

	class HKClientTask extends BaseListAsyncTask<Client> {
		public HKClientTask(Context context, PullToRefreshListView listView,
				RefreshInfo listRefresh, BaseListAdapter adapter) {
			super(context, listView, listRefresh, adapter);
		}

		@Override
		public List<Client> onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// Requests one page of clients for the current keyword and house pid, passing an empty
			// string as the second argument; the page number and size come from refreshInfo.
			return ((HttpApi) ((FyApplication) mApplication).getApi())
					.getCustomerList(keyWord, "", house.getPid(),
							refreshInfo.page, refreshInfo.getAvgpage());
		}

		@Override
		protected void onAfterRefresh(List<Client> v) {
			super.onAfterRefresh(v);
			if (v != null && v.isEmpty() == false) {
				nodata_layout.setVisibility(View.GONE);
			} else {
				nodata_layout.setVisibility(View.VISIBLE);
				showNodataView();
			}
		}

		@Override
		protected void onNetworkUnavailable() {
			super.onNetworkUnavailable();
			// On failure the empty view appears only if the adapter holds nothing, so rows already
			// shown stay visible.
			if (adapter.getCount() > 0) {
				nodata_layout.setVisibility(View.GONE);
			} else {
				nodata_layout.setVisibility(View.VISIBLE);
				showNodataView();
			}
		}

		@Override
		protected void onHttpRequestError() {
			super.onHttpRequestError();
			// Same rule as for a missing network.
			if (adapter.getCount() > 0) {
				nodata_layout.setVisibility(View.GONE);
			} else {
				nodata_layout.setVisibility(View.VISIBLE);
				showNodataView();
			}
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshData();
		};
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
