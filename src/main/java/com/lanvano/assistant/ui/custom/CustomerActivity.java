package com.lanvano.assistant.ui.custom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.adapter.BaseListAdapter;
import cn.taldeno.core.bean.common.CommonResultInfo;
import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.inter.ConfirmDialogListener;
import cn.taldeno.core.task.BaseListAsyncTask;
import cn.taldeno.core.util.ActivityUtil;
import cn.taldeno.core.util.RefreshInfo;
import cn.taldeno.core.util.ViewUtil;
import cn.taldeno.core.view.HeadNavigateView;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshBase;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshListView;

import com.lanvano.assistant.R;
import com.lanvano.assistant.api.HttpApi;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.constant.Status;
import com.lanvano.assistant.model.Client;
import com.lanvano.assistant.model.SelectItem;
import com.lanvano.assistant.task.FYAsyncTask;
import com.lanvano.assistant.tools.CustomDialogUtil;
import com.lanvano.assistant.ui.alarm.AlarmDBService;
import com.lanvano.assistant.ui.alarm.AlarmListActivity;
import com.lanvano.assistant.ui.custom.adapter.CustomerAdapter;
import com.lanvano.assistant.ui.view.SelectPopWindow;

import java.util.LinkedList;
import java.util.List;

/**
 * Customer list with keyword search, a status filter chosen from the title bar, paged
 * pull-to-refresh loading, long-press removal and an unread alarm badge.
 */
public class CustomerActivity extends BaseCommonActivity implements View.OnClickListener {
    /**
     * Int extra holding a Status value used to preset the status filter.
     */
    public static final String INTENT_KEY_STATUS = "filter_customer_status";

    private Context context;
    private HeadNavigateView head_view;
    private TextView tv_message_count;
    private Button bt_alarm;
    private FyApplication mApp;
    private int filter_coustomer_status;
    private PullToRefreshListView clientList;
    private View nodata_layout;
    private TextView nodataTexView;
    private RefreshInfo refreshInfo = new RefreshInfo();

    private EditText searchEditText;
    private ImageView clearView;
    private Button searchButton;
    private String keyWord;
    private SelectPopWindow popWindow;
    private SelectItem selectItem;
    private List<SelectItem> selectList;

    private CustomerAdapter adapter;

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshData();
        }
    };
    /**
     * 刷新消息
     */
    private BroadcastReceiver refreshMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setMessageUI();
        }
    };

    private SelectPopWindow.SelectCallback selectCallback = new SelectPopWindow.SelectCallback() {

        @Override
        public void onSelected(SelectItem item) {
            // Choosing a filter updates the title and reloads at once, keeping the current
            // keyword.
            head_view.getTv_center().setText(item.getName());
            selectItem = item;
            search();
        }
    };

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_customer);
        context = this;
        // The first receiver reloads the customer list. The second updates the unread alarm badge.
        // Both stay registered until onDestroy.
        registerReceiver(receiver, new IntentFilter("com.fangya.action.refresh_customer.sell"));
        registerReceiver(refreshMessageReceiver, new IntentFilter("com.fangya.action.refresh_menu_message_count.sell"));
        // This defaults to 0 when the extra is absent. Only the three statuses handled in initData
        // preset a filter; any other value leaves "all" selected.
        filter_coustomer_status = getIntent().getIntExtra(INTENT_KEY_STATUS, 0);
    }

    @Override
    protected void initView() {
        head_view = (HeadNavigateView) findViewById(R.id.head_view);
        bt_alarm = (Button) findViewById(R.id.bt_alarm);

        head_view.getBtn_right().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PreAddCustomerActivity.class);
                startActivity(intent);
            }
        });
        head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        bt_alarm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context, AlarmListActivity.class);
                startActivity(intent);
            }
        });

        TextView titleView = head_view.getTv_center();
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_client_search, 0);
        titleView.setCompoundDrawablePadding(ViewUtil.dip2pix(mApplication.getMetrics(), 5));

        titleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // popWindow is null until initData has built the filter list.
                if (popWindow != null) {
                    popWindow.show(head_view);
                }
            }
        });
        tv_message_count = (TextView) findViewById(R.id.tv_message_count);
        clientList = (PullToRefreshListView) findViewById(R.id.client_list);
        nodata_layout = findViewById(R.id.nodata_layout);
        nodataTexView = (TextView) nodata_layout.findViewById(R.id.tv_nodata);

        adapter = new CustomerAdapter(context);
        clientList.setAdapter(adapter);
        clientList.setOnRefreshListener(refreshListener);
        clientList.setOnItemClickListener(itemClickListener);
        clientList.setOnItemLongClickListener(longClickListener);

        searchEditText = (EditText) findViewById(R.id.search_input);
        clearView = (ImageView) findViewById(R.id.clear);
        searchButton = (Button) findViewById(R.id.search);

        clearView.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchEditText.addTextChangedListener(textWatcher);
        searchEditText.setOnEditorActionListener(editorActionListener);
    }

    @Override
    protected void initData() {
        // This must run before the status checks below. It sets selectItem to the "all" entry,
        // with an empty key, and builds popWindow. The checks then override selectItem for the
        // three preset statuses.
        initSelectedList();
        mApp = (FyApplication) mApplication;
        // 按传入的客户状态预设筛选条件
        if (filter_coustomer_status == Status.STATUS_REG) {
            selectItem = new SelectItem(Status.STATUS_REG + "", Status.getStatusDesc(Status.STATUS_REG));
        }
        else if (filter_coustomer_status == Status.STATUS_DATE_VALITE) {
            selectItem =
                    new SelectItem(Status.STATUS_DATE_VALITE + "", Status.getStatusDesc(Status.STATUS_DATE_VALITE));
        }
        else if (filter_coustomer_status == Status.STATUS_PRE_BUY_VALIDATE) {
            selectItem =
                    new SelectItem(Status.STATUS_PRE_BUY_VALIDATE + "",
                            Status.getStatusDesc(Status.STATUS_PRE_BUY_VALIDATE));
        }
        if (selectItem != null) {
            head_view.getTv_center().setText(selectItem.getName());

        }

        // The default page size is 20. search() switches it to Integer.MAX_VALUE while a filter is
        // active.
        refreshInfo.setAvgpage(20);
        refreshData();
    }

    private void refreshData() {
        // Both loads share refreshInfo. The task reads the refresh flag, page and page size from
        // it.
        refreshInfo.refresh = true;
        new HKClientTask(context, clientList, refreshInfo, adapter).execute();
    }

    private void getMoreData() {
        refreshInfo.refresh = false;
        new HKClientTask(context, clientList, refreshInfo, adapter).execute();
    }

    @Override
    protected void clean() {
        if (adapter != null) {
            adapter.clear();
        }
    }

    private void initSelectedList() {
        selectList = new LinkedList<SelectItem>();
        // Index 0 with an empty key means no status filter. The explicit indices fix the order
        // shown in the popup.
        selectList.add(0, new SelectItem("", "所有"));

        selectList.add(1, new SelectItem(Status.STATUS_REG + "", Status.getStatusDesc(Status.STATUS_REG)));
        selectList.add(2, new SelectItem(Status.STATUS_DATE + "", Status.getStatusDesc(Status.STATUS_DATE)));
        selectList.add(3, new SelectItem(Status.STATUS_DATE_REG + "", Status.getStatusDesc(Status.STATUS_DATE_REG)));
        selectList.add(4, new SelectItem(Status.STATUS_DATE_VALITE + "", Status.getStatusDesc(Status.STATUS_DATE_VALITE)));
        selectList.add(5, new SelectItem(Status.STATUS_PRE_BUY_VALIDATE + "", Status
                .getStatusDesc(Status.STATUS_PRE_BUY_VALIDATE)));
        selectList.add(6,
                new SelectItem(Status.STATUS_BUY_VALIDATE + "", Status.getStatusDesc(Status.STATUS_BUY_VALIDATE)));
        selectList.add(7,
                new SelectItem(Status.STATUS_DONE_VALIDATE + "", Status.getStatusDesc(Status.STATUS_DONE_VALIDATE)));
        selectList.add(8, new SelectItem(Status.STATUS_UN_REG + "", Status.getStatusDesc(Status.STATUS_UN_REG)));
        selectList.add(9,
                new SelectItem(Status.STATUS_INVALIDATE + "", Status.getStatusDesc(Status.STATUS_INVALIDATE)));
        selectList.add(10, new SelectItem(Status.STATUS_APPLY + "", Status.getStatusDesc(Status.STATUS_APPLY)));
        selectItem = selectList.get(0);

        popWindow = new SelectPopWindow(this, selectCallback);
        popWindow.setData(selectList);

    }

    // 刷新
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

    /**
     * 查看客户详细信息
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            Intent intent = new Intent(context, CustomerDetailActivity.class);
            // The detail screen receives the customer id under the "client_id" extra.
            intent.putExtra("client_id", ((Client) adapter.getItem(position)).getC_id());
            startActivity(intent);

        }
    };

    private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
            final Client client = (Client) adapter.getItem(pos);
            CustomDialogUtil.showCustomerDialog(context, R.string.title_prompt, R.string.msg_delete_prompt,
                    R.string.text_apply_submit, R.string.dialog_button_cancel, new ConfirmDialogListener() {

                        @Override
                        public void onPositive(DialogInterface dialog) {
                            // The client captured at long-press time is the one removed, even if
                            // the list reloads meanwhile.
                            new RemoveCustomerTask(context, client).execute();
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegative(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
            // Returning true consumes the long press, so the item click that opens the detail
            // screen does not also fire.
            return true;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.clear:
            // setText("") also fires afterTextChanged, which itself calls search() because the
            // text is now empty.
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
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty box hides the clear and search buttons and reruns search() at once.
            // Deleting the last character therefore drops the keyword filter without pressing
            // search.
            if (TextUtils.isEmpty(searchEditText.getText().toString())) {
                clearView.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
                search();
            }
            else {
                clearView.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.VISIBLE);
            }
        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // Key code 66 is KeyEvent.KEYCODE_ENTER. A hardware Enter searches just like the IME
            // send action. Other actions return false so the default handling still applies.
            if ((actionId == EditorInfo.IME_ACTION_SEND) || ((event != null) && (event.getKeyCode() == 66))) {
                search();
                handled = true;
            }
            return handled;
        }
    };

    /**
     * Any keyword or status filter asks for one page of Integer.MAX_VALUE rows, so all matches
     * load at once. With both empty, the list pages 20 rows at a time. selectItem must be non-null
     * here.
     */
    private void search() {
        keyWord = searchEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(keyWord) || !TextUtils.isEmpty(selectItem.getKey())) {
            refreshInfo.setAvgpage(Integer.MAX_VALUE);
        }
        else {
            refreshInfo.setAvgpage(20);
        }

        refreshData();
        hideKeyboard();
    }

    /**
     * 隐藏虚拟键盘
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    class HKClientTask extends BaseListAsyncTask<Client> {

        public HKClientTask(Context context, PullToRefreshListView listView, RefreshInfo refresh, BaseListAdapter adapter) {
            super(context, listView, refresh, adapter);
        }

        @Override
        public List<Client> onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
            // keyWord and selectItem are read when the task runs, not when it is created. A filter
            // change made before it runs changes this query.
            return ((HttpApi) ((FyApplication) mApplication).getApi()).getCustomerList(keyWord, selectItem.getKey(), "",
                    refreshInfo.page, refreshInfo.getAvgpage());
        }

        @Override
        protected void onAfterRefresh(List<Client> result) {
            super.onAfterRefresh(result);
            // A null or empty page shows the placeholder. Its text depends on whether a filter is
            // active.
            if (result == null || result.isEmpty()) {
                nodata_layout.setVisibility(View.VISIBLE);
                showNodataView();
            }
            else {
                nodata_layout.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onNetworkUnavailable() {
            super.onNetworkUnavailable();
            // The rows already on screen are kept after a failed load. The placeholder appears
            // only when the list is empty.
            if (adapter.getCount() > 0) {
                nodata_layout.setVisibility(View.GONE);
            }
            else {
                nodata_layout.setVisibility(View.VISIBLE);
                showNodataView();
            }
        }

        @Override
        protected void onHttpRequestError() {
            super.onHttpRequestError();
            if (adapter.getCount() > 0) {
                nodata_layout.setVisibility(View.GONE);
            }
            else {
                nodata_layout.setVisibility(View.VISIBLE);
                showNodataView();
            }
        }
    }

    private void showNodataView() {
        // The "no customers" text is used only when neither a keyword nor a status filter is set.
        // Any filter gives the "no search results" text.
        if (TextUtils.isEmpty(keyWord) && TextUtils.isEmpty(selectItem.getKey())) {
            nodataTexView.setText(R.string.text_no_customer);
        }
        else {
            nodataTexView.setText(R.string.text_no_search_customer);
        }

    }

    @Override
    protected void onDestroy() {
        // Both receivers are registered in preparedCreate and must be unregistered here.
        // Unregistering a receiver that is not registered throws IllegalArgumentException.
        unregisterReceiver(receiver);
        unregisterReceiver(refreshMessageReceiver); // 消息
        super.onDestroy();
    }

    /********************************* 标记删除相关 ***********************************/
    class RemoveCustomerTask extends FYAsyncTask<CommonResultInfo> {
        private Client client;

        public RemoveCustomerTask(Context context, Client client) {
            super(context, R.string.msg_delete_loading);
            this.client = client;
        }

        @Override
        public void onAfterDoInBackgroup(CommonResultInfo result) {
            if (result != null) {
                // A result of 1 means the server removed the customer. The row is then dropped
                // locally instead of reloading the list. The server message is shown whether the
                // removal succeeded or not.
                if (1 == result.getResult()) {
                    // Removal relies on the list holding this same Client instance, or on Client
                    // equality.
                    adapter.getList().remove(client);
                    adapter.notifyDataSetChanged();
                    // After the last row is removed the placeholder is shown, but its text is not
                    // refreshed.
                    if (adapter.isEmpty()) {
                        nodata_layout.setVisibility(View.VISIBLE);
                    }
                }
                ActivityUtil.showToast(context, result.getMsg());
            }
            else {
                // A null result means no usable response came back.
                ActivityUtil.showToast(context, R.string.text_http_request_error);
            }
        }

        @Override
        public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
                HttpParseException {
            return ((HttpApi) mApp.getApi()).removeCustomer(mApp.getUser_2().getUserId().toString(), client.getC_id());

        }
    }

    /*
     * 设置消息UI
     */
    private void setMessageUI() {
        // No badge update is made without a logged-in user. A count of 0 hides the badge, and a
        // positive count shows the number.
        if (mApp.getUser_2() != null) {
            int alarm = AlarmDBService.getDBService(this).getUnreadAlarm(mApp.getUser_2().getUserId().toString());
            CorePreferences.ERROR("alram" + alarm);
            if (alarm > 0) {
                tv_message_count.setVisibility(View.VISIBLE);
                tv_message_count.setText(alarm + "");
            }
            else {
                tv_message_count.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The badge is recounted on every resume, since alarms may be read on other screens.
        setMessageUI();
    }
}
