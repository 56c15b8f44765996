/*
 * Shows the user's money records in a pull-to-refresh list, with a radio filter choosing all,
 * undone or cash records. Every load goes through refreshData or getMoreData, which set the shared
 * refreshInfo's refresh flag and start a GetMoneyListTask. That task reads the outer type field to
 * pick the API call, and its after-refresh step toggles the no-data placeholder. The adapter is
 * given the same type through setType, so rows are drawn in the matching layout. The two totals at
 * the top are read once from the application's cached user, and list loads never touch them.
 */
package com.lanvano.assistant.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.adapter.BaseListAdapter;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.task.BaseListAsyncTask;
import cn.taldeno.core.util.RefreshInfo;
import cn.taldeno.core.view.HeadNavigateView;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshBase;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshListView;

import com.lanvano.assistant.R;
import com.lanvano.assistant.api.HttpApi;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.model.Money;
import com.lanvano.assistant.model.MoneyTotalInfo;
import com.lanvano.assistant.ui.user.adapter.UserMoneyAdapter;

import java.util.List;

public class UserMoneyActivity extends BaseCommonActivity {
    private HeadNavigateView head_view;
    private RadioGroup radioGroup;
    private TextView tv_allmoney, tv_undone_money;
    private PullToRefreshListView listView;
    private UserMoneyAdapter adapter;
    private RefreshInfo refreshInfo = new RefreshInfo();
    /**
     * Starts at TYPE_ALL, the same default the adapter has, so the first load from initData asks
     * for all records and rows use the income layout.
     */
    private int type = UserMoneyAdapter.TYPE_ALL;
    private View nodata_layout;
    private TextView nodataTexView;

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_money);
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

        // 类型筛选
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch stores the filter and hands it to the adapter before reloading, so
                // the new rows are drawn in the right layout. A checked id not listed here leaves
                // everything unchanged.
                switch (checkedId) {
                    case R.id.radioTypeAll:
                        type = UserMoneyAdapter.TYPE_ALL;
                        adapter.setType(type);
                        refreshData();
                        break;
                    case R.id.radioTypeUndone:
                        type = UserMoneyAdapter.TYPE_UN_DONE;
                        adapter.setType(type);
                        refreshData();
                        break;
                    case R.id.radioTypeCash:
                        type = UserMoneyAdapter.TYPE_CASH;
                        adapter.setType(type);
                        refreshData();
                        break;
                }

            }
        });
        listView = (PullToRefreshListView) findViewById(R.id.list);
        nodata_layout = findViewById(R.id.nodata_layout);
        nodataTexView = (TextView) nodata_layout.findViewById(R.id.tv_nodata);
        adapter = new UserMoneyAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onHeaderRefresh() {
                refreshData();
            }

            @Override
            public void onFooterRefresh() {
                getMoreData();

            }
        });
        tv_allmoney = (TextView) findViewById(R.id.tv_allmoney);
        tv_undone_money = (TextView) findViewById(R.id.tv_undone_money);
        // The totals come from the user object cached on the application and are set only here, so
        // refreshing the list does not update them. Each total gets a 元 suffix, so 12.5 is shown
        // as 12.5元.
        MoneyTotalInfo salary = ((FyApplication) mApplication).getUser_2().getSalaryinfo();
        tv_allmoney.setText(salary.getTotalsalary() + "元");
        tv_undone_money.setText(salary.getWaitsalary() + "元");

    }

    /**
     * Sets refresh to true on the shared RefreshInfo before the task starts, because the base task
     * is given that same object and the request reads page from it.
     */
    private void refreshData() {
        refreshInfo.refresh = true;
        new GetMoneyListTask(this, listView, refreshInfo, adapter).execute();
    }

    // 获取更多数据
    private void getMoreData() {
        // Starts the same task as refreshData but with refresh set to false. The page it requests
        // is whatever refreshInfo.page holds at that moment.
        refreshInfo.refresh = false;
        new GetMoneyListTask(this, listView, refreshInfo, adapter).execute();

    }

    @Override
    protected void initData() {
        refreshData();
    }

    /**
     * Reads the outer type and refreshInfo fields when onDoInBackgroup runs, not when the task is
     * built, so a filter change made in between affects the request.
     */
    class GetMoneyListTask extends BaseListAsyncTask<Money> {

        public GetMoneyListTask(Context context, PullToRefreshListView listView, RefreshInfo listRefresh,
                                BaseListAdapter adapter) {
            super(context, listView, listRefresh, adapter);
        }

        @Override
        public List<Money> onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
            // TYPE_ALL calls getMoneyList with -1, TYPE_UN_DONE calls getMoneyList with 1, and
            // TYPE_CASH calls getCashList with the TYPE_CASH constant itself. Each call passes
            // refreshInfo.page and getAvgpage(), and any other type returns null.
            if (type == UserMoneyAdapter.TYPE_ALL) {
                return ((HttpApi) ((FyApplication) mApplication).getApi()).getMoneyList(-1, refreshInfo.page,
                        refreshInfo.getAvgpage());
            } else if (type == UserMoneyAdapter.TYPE_UN_DONE) {
                return ((HttpApi) ((FyApplication) mApplication).getApi()).getMoneyList(1, refreshInfo.page,
                        refreshInfo.getAvgpage());
            } else if (type == UserMoneyAdapter.TYPE_CASH) {
                return ((HttpApi) ((FyApplication) mApplication).getApi()).getCashList(UserMoneyAdapter.TYPE_CASH, refreshInfo.page,
                        refreshInfo.getAvgpage());
            }
            return null;
        }

        @Override
        protected void onAfterRefresh(List<Money> v) {
            super.onAfterRefresh(v);
            // Runs after the base class has handled the result. A null or empty list shows the
            // placeholder, and any rows hide it.
            if (v == null || v.isEmpty()) {
                showNodataView();
            } else {
                nodata_layout.setVisibility(View.GONE);
            }
        }
    }

    // 显示无数据
    private void showNodataView() {
        nodata_layout.setVisibility(View.VISIBLE);
        // Cash records get their own literal message, while TYPE_ALL and TYPE_UN_DONE share the
        // text_no_money string resource.
        if (type == UserMoneyAdapter.TYPE_CASH) {
            nodataTexView.setText("您还没有任何提现记录哦!");
        } else {
            nodataTexView.setText(R.string.text_no_money);
        }
    }
}
