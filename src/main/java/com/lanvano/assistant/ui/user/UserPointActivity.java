/*
 * Shows the user's point records in a pull-to-refresh list, filtered by a radio group that stores
 * -1, 1 or 2 in the type field and then reloads. refreshData and getMoreData set the shared
 * refreshInfo's refresh flag and start a GetPointListTask. That task passes type straight to
 * getPointList along with the page values, and its after-refresh step toggles the no-data
 * placeholder. The header's right button opens a web page, and the two totals are read once from
 * the application's cached user.
 */
package com.lanvano.assistant.ui.user;

import android.content.Context;
import android.content.Intent;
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
import com.lanvano.assistant.constant.Links;
import com.lanvano.assistant.model.Point;
import com.lanvano.assistant.model.PointTotalInfo;
import com.lanvano.assistant.ui.user.adapter.UserPointAdapter;
import com.lanvano.assistant.ui.web.CommonWebActivity;

import java.util.List;

/**
 * 积分明细
 *
 */
public class UserPointActivity extends BaseCommonActivity {
    private HeadNavigateView head_view;
    private RadioGroup radioGroup;
    private TextView tv_allpoint, tv_time_point;
    private PullToRefreshListView listView;
    private UserPointAdapter adapter;
    private RefreshInfo refreshInfo = new RefreshInfo();
    /**
     * -1 is the value the all option stores, so the first load from initData sends the same filter
     * as choosing that option.
     */
    private int type = -1;
    private View nodata_layout;
    private TextView nodataTexView;

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_point);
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
        // Opens CommonWebActivity with the title 积分规则, the Links.POINT address and the no-toolbar
        // flag set to true.
        head_view.getBtn_right().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserPointActivity.this, CommonWebActivity.class);
                intent.putExtra(CommonWebActivity.INTENT_TITLE, "积分规则");
                intent.putExtra(CommonWebActivity.INTENT_URL, Links.POINT);
                intent.putExtra(CommonWebActivity.INTENT_NO_TOOLBAR, true);
                startActivity(intent);
            }
        });
        // 积分类型筛选
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the type field changes before the reload; the adapter is not given the
                // filter here. A checked id not listed here leaves type as it was.
                switch (checkedId) {
                    case R.id.radioTypeAll:
                        type = -1;
                        refreshData();
                        break;
                    case R.id.radioTypeIn:
                        type = 1;
                        refreshData();
                        break;
                    case R.id.radioTypeOut:
                        type = 2;
                        refreshData();
                        break;
                }

            }
        });
        listView = (PullToRefreshListView) findViewById(R.id.list);
        nodata_layout = findViewById(R.id.nodata_layout);
        nodataTexView = (TextView) nodata_layout.findViewById(R.id.tv_nodata);
        adapter = new UserPointAdapter(this);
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
        tv_allpoint = (TextView) findViewById(R.id.tv_allpoint);
        tv_time_point = (TextView) findViewById(R.id.tv_time_point);
        // Read once when the view is built, so refreshing the list does not change these totals.
        // Joining each total with an empty string hands setText its text form.
        PointTotalInfo point = ((FyApplication) mApplication).getUser_2().getPointinfo();
        tv_allpoint.setText(point.getTotalpoint() + "");
        tv_time_point.setText(point.getTotalusablepoint() + "");
    }

    /**
     * Marks the shared RefreshInfo as a fresh load, then starts a new task with it. getMoreData
     * differs only in setting refresh to false.
     */
    private void refreshData() {
        refreshInfo.refresh = true;
        new GetPointListTask(this, listView, refreshInfo, adapter).execute();
    }

    // 获取更多数据
    private void getMoreData() {
        refreshInfo.refresh = false;
        new GetPointListTask(this, listView, refreshInfo, adapter).execute();

    }

    @Override
    protected void initData() {
        refreshData();
    }

    /**
     * Reads type and refreshInfo from the activity at the moment onDoInBackgroup runs, so each
     * request uses the filter current at that time.
     */
    class GetPointListTask extends BaseListAsyncTask<Point> {

        public GetPointListTask(Context context, PullToRefreshListView listView, RefreshInfo listRefresh,
                                BaseListAdapter adapter) {
            super(context, listView, listRefresh, adapter);
        }

        @Override
        public List<Point> onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
            // No branching is needed here, because type already holds the value sent to
            // getPointList, alongside refreshInfo.page and getAvgpage().
            return ((HttpApi) ((FyApplication) mApplication).getApi()).getPointList(type, refreshInfo.page,
                    refreshInfo.getAvgpage());

        }

        @Override
        protected void onAfterRefresh(List<Point> v) {
            super.onAfterRefresh(v);
            // A null or empty result shows the placeholder once the base class has handled the
            // list, and any rows hide it.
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
        // Only type 2 has its own literal message, while -1 and 1 share the text_no_point string
        // resource.
        if (type == 2) {
            nodataTexView.setText("您还没有任何积分支出哦!");
        } else {
            nodataTexView.setText(R.string.text_no_point);
        }
    }
}
