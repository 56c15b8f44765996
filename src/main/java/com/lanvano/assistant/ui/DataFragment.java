/*
 * Shows the signed-in user's profile page inside a pull-to-refresh scroll view: name, agency and
 * store, avatar, and three performance counts. Each tapped row is sent on to another screen. Every
 * path reads the cached user from the application object's getUser_2(). When it is null, the page
 * shows its logged-out layout, and the gated rows open login or show a please-log-in toast. Server
 * data flows from refreshData's two background requests into fillUserView and fillView. A receiver
 * registered in preparedCreate and removed in onDestroy redraws the page whenever the refresh
 * action is sent, including by this fragment's own logout.
 */
package com.lanvano.assistant.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonFragment;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.inter.ConfirmDialogListener;
import cn.taldeno.core.util.ResourceUtil;
import cn.taldeno.core.view.HeadNavigateView;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshBase;
import cn.taldeno.core.view.pulltorefresh.PulltoRefreshScrollView;
import cn.taldeno.im.client.IMManager;
import cn.taldeno.im.client.dto.UserDto;

import com.lanvano.assistant.LoginActivity;
import com.lanvano.assistant.R;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.constant.Links;
import com.lanvano.assistant.model.Broker;
import com.lanvano.assistant.model.LoginResultInfo;
import com.lanvano.assistant.model.StatisticPerformance;
import com.lanvano.assistant.task.FYAsyncTask;
import com.lanvano.assistant.tools.CustomDialogUtil;
import com.lanvano.assistant.ui.house.AblumFullScreenActivity;
import com.lanvano.assistant.ui.me.SettingActivity;
import com.lanvano.assistant.ui.me.ShareAppActivity;
import com.lanvano.assistant.ui.me.ValidateActivity;
import com.lanvano.assistant.ui.user.AddCardActivity;
import com.lanvano.assistant.ui.user.ResetPwdActivity;
import com.lanvano.assistant.ui.user.TeamActivity;
import com.lanvano.assistant.ui.user.UserCashActivity;
import com.lanvano.assistant.ui.user.UserInfoActivity;
import com.lanvano.assistant.ui.user.UserLevelActivity;
import com.lanvano.assistant.ui.user.UserMoneyActivity;
import com.lanvano.assistant.ui.user.UserPointActivity;
import com.lanvano.assistant.ui.view.CircularImage;
import com.lanvano.assistant.ui.web.CommonWebActivity;

import java.util.ArrayList;
import java.util.List;

public class DataFragment extends BaseCommonFragment implements
        View.OnClickListener {
    /**
     * Request codes whose results onActivityResult handles: REQ_SELECT_ONE brings back one UserDto
     * and REQ_SELECT_MANY a list of them, both under the select_result extra.
     */
    public static final int REQ_SELECT_MANY = 2;
    public static final int REQ_SELECT_ONE = 1;
    private TextView FXT_mobile;
    /**
     * Never assigned, so it keeps the int default of 0, which stays distinct from the select codes
     * 1 and 2 when onActivityResult branches on the request code.
     */
    private int REQUEST_LOGIN;
    /**
     * Root of the inflated content_me layout, added as the scroll view's only child; most rows are
     * looked up through it rather than through the fragment root.
     */
    private LinearLayout contentView;
    private CircularImage headView;
    private HeadNavigateView head_view;
    private ImageView icon_call_me;
    private View info_layout;
    private View layout_account;
    private View layout_integal;
    private View layout_level;
    private View logout;
    private FyApplication mApp;
    private TextView my_card;
    private TextView my_message;
    private TextView name;
    private TextView reset_pwd;
    private PulltoRefreshScrollView scrollView;
    private TextView share_app;
    private TextView tv_account;
    private TextView tv_company_positiotn;
    private TextView tv_integral;
    private TextView tv_level;
    private ImageView tv_login;

    /**
     * Runs on every broadcast of the refresh action registered in preparedCreate, so the page
     * follows login, logout and profile edits made on other screens.
     */
    private BroadcastReceiver refresh_receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Broker user = DataFragment.this.mApp.getUser_2();
            // An intent whose from extra is EditExperienceActivity triggers a full server
            // re-fetch; any other sender only redraws from the cached user.
            if ((intent != null)
                    && ("EditExperienceActivity".equals(intent
                    .getStringExtra("from")))) {
                DataFragment.this.refreshData();
                return;
            }
            // Logout clears the user before sending this action, so this branch is the one that
            // resets the page after logout.
            if (user == null) {
                DataFragment.this.clearUserView();
                return;
            }
            DataFragment.this.fillUserView();
        }
    };

    /**
     * Pairs with the registration in preparedCreate so the receiver does not outlive the fragment.
     */
    public void onDestroy() {
        unregisterReceiver(this.refresh_receiver);
        super.onDestroy();
    }

    /**
     * Returns the layout id for the base class to use, and registers the receiver for the rest of
     * the fragment's life until onDestroy.
     */
    protected int preparedCreate(Bundle savedInstanceState) {
        this.mApp = ((FyApplication) this.mApplication);
        registerReceiver(this.refresh_receiver, new IntentFilter(
                "com.fangya.action.refresh_user.sell"));
        return R.layout.activity_me;
    }

    /**
     * Looks up the views and points every listed row's click at this fragment, so onClick switches
     * on the view id; the header's right button opens settings on its own listener.
     */
    protected void initView() {
        this.head_view = ((HeadNavigateView) findViewById(R.id.head_view));
        this.head_view.getBtn_right().setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(DataFragment.this
                                .getActivity(), SettingActivity.class);
                        DataFragment.this.startActivity(intent);
                    }
                });
        this.scrollView = ((PulltoRefreshScrollView) findViewById(R.id.scrollView));
        // Inflated with a null parent, so no parent layout params are applied; it is then attached
        // to the scroll view's inner view by hand.
        this.contentView = ((LinearLayout) LayoutInflater.from(
                getActivity()).inflate(R.layout.content_me, null));
        this.scrollView.getRefreshableView().addView(this.contentView);
        // Only the header pull is handled: pulling down re-runs refreshData, whose tasks end the
        // refresh state, while a footer pull does nothing.
        this.scrollView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
                    public void onFooterRefresh() {
                    }

                    public void onHeaderRefresh() {
                        DataFragment.this.refreshData();
                    }
                });
        this.info_layout = this.contentView.findViewById(R.id.info_layout);
        this.headView = ((CircularImage) findViewById(R.id.head));
        this.headView.setOnClickListener(this);
        this.name = ((TextView) findViewById(R.id.name));
        this.tv_company_positiotn = ((TextView) findViewById(R.id.tv_company_positiotn));
        this.tv_login = ((ImageView) findViewById(R.id.tv_login));
        this.layout_account = this.contentView.findViewById(R.id.layout_account);
        this.tv_account = ((TextView) this.contentView.findViewById(R.id.tv_account));
        this.layout_integal = this.contentView.findViewById(R.id.layout_integal);
        this.tv_integral = ((TextView) this.contentView.findViewById(R.id.tv_integral));
        this.layout_level = this.contentView.findViewById(R.id.layout_level);
        this.tv_level = ((TextView) this.contentView.findViewById(R.id.tv_level));
        this.my_card = ((TextView) this.contentView.findViewById(R.id.my_card));
        this.reset_pwd = ((TextView) this.contentView.findViewById(R.id.reset_pwd));
        this.my_message = ((TextView) this.contentView.findViewById(R.id.my_message));
        this.logout = this.contentView.findViewById(R.id.logout);
        this.icon_call_me = ((ImageView) this.contentView.findViewById(R.id.icon_call_me));
        this.FXT_mobile = ((TextView) this.contentView.findViewById(R.id.FXT_mobile));
        this.share_app = ((TextView) this.contentView.findViewById(R.id.share_app));
        this.info_layout.setOnClickListener(this);
        this.tv_login.setOnClickListener(this);
        this.layout_account.setOnClickListener(this);
        this.layout_integal.setOnClickListener(this);
        this.layout_level.setOnClickListener(this);
        this.my_card.setOnClickListener(this);
        this.reset_pwd.setOnClickListener(this);
        this.my_message.setOnClickListener(this);
        this.logout.setOnClickListener(this);
        this.icon_call_me.setOnClickListener(this);
        this.share_app.setOnClickListener(this);
        this.contentView.findViewById(R.id.my_team).setOnClickListener(this);
        this.contentView.findViewById(R.id.my_cash).setOnClickListener(this);
        this.contentView.findViewById(R.id.rank_list).setOnClickListener(this);
        this.contentView.findViewById(R.id.game_center).setOnClickListener(this);
    }

    /**
     * With a cached user the first refreshData loads server data; with none it only ends the pull
     * state.
     */
    protected void initData() {
        this.mApp = ((FyApplication) this.mApplication);
        refreshData();
    }

    /**
     * Redraws from the cached user on every resume without a network call, so coming back from the
     * login or edit screens shows whatever the application object now holds.
     */
    public void onResume() {
        super.onResume();
        if (this.mApp.getUser_2() == null) {
            clearUserView();
            return;
        }
        fillUserView();
    }

    /**
     * With a cached user, starts two independent background requests. One fetches the user record,
     * which replaces the cached user and redraws the profile, and the other fetches the
     * performance figures for the three counts. Each calls onRefreshComplete when done, and either
     * may finish first.
     */
    private void refreshData() {
        Broker user = this.mApp.getUser_2();
        if (user != null) {
            new FYAsyncTask<LoginResultInfo>(getActivity(),
                    R.string.text_loading) {
                public void onAfterDoInBackgroup(LoginResultInfo result) {
                    if (result != null) {
                        // An errcode of "0" marks success. Any other code toasts the server's
                        // errmsg and keeps the old cached user, and a null result toasts the
                        // network-error text.
                        if ("0".equals(result.getErrcode())) {
                            FyApplication app = (FyApplication) mApplication;
                            app.setUser(result.getData());
                            DataFragment.this.fillUserView();
                        } else {
                            DataFragment.this.showToast(result.getErrmsg());
                        }
                    } else
                        DataFragment.this.showToast(R.string.net_error);

                    // Runs on success, on server error and on a null result alike, so the pull
                    // state is ended on every outcome of this request.
                    DataFragment.this.scrollView.onRefreshComplete();
                }

                public LoginResultInfo onDoInBackgroup()
                        throws NetworkUnavailableException, HtppApiException,
                        HttpParseException {
                    // The user id is read again on the background thread rather than taken from
                    // the user checked before the task started.
                    return ((FyApplication) mApplication).getApi()
                            .getUserInfo(
                                    ((FyApplication) mApplication)
                                            .getUser_2().getUserId());
                }
            }.execute();
            // Runs alongside the user request, not after it, so the counts may fill before or
            // after the profile text.
            new FYAsyncTask<StatisticPerformance>(getActivity(), R.string.text_loading) {

                public void onAfterDoInBackgroup(StatisticPerformance result) {
                    // A null result leaves the three counts as they were and shows no message,
                    // unlike the user request.
                    if (result != null)
                        DataFragment.this.fillView(result);
                    DataFragment.this.scrollView.onRefreshComplete();
                }

                public StatisticPerformance onDoInBackgroup()
                        throws NetworkUnavailableException, HtppApiException,
                        HttpParseException {
                    return ((FyApplication) mApplication).getApi()
                            .getPerformance();
                }
            }.execute();
        } else {
            // Nothing is fetched without a user, but the pull is still ended so a pull while
            // logged out finishes.
            this.scrollView.onRefreshComplete();
        }
    }

    /**
     * Needs a cached user, since it dereferences getUser_2() without a check; onResume and the
     * receiver test for null first. An empty name leaves the previous text. The subtitle joins
     * agency and store with a space: agency A and store S give "A S", store only gives " S",
     * agency only gives "A".
     */
    private void fillUserView() {
        Broker user = this.mApp.getUser_2();
        if (!TextUtils.isEmpty(user.getName()))
            this.name.setText(user.getName());
        String str = "";
        if (!TextUtils.isEmpty(user.getAgency()))
            str = user.getAgency();
        if (!TextUtils.isEmpty(user.getStore()))
            str = str + " " + user.getStore();
        this.tv_company_positiotn.setText(str);
        // Loads the avatar from the user's picture URL, falling back to the default header
        // drawable.
        setImage(this.headView, user.getPic2(),
                R.drawable.header_user_default, 4);
        // Restores the normal colour of the card and message rows and shows logout, the reverse of
        // what clearUserView does.
        this.tv_login.setVisibility(View.VISIBLE);
        this.my_card.setTextColor(ResourceUtil.getColor(getActivity(),
                R.color.title_normal));
        this.my_message.setTextColor(ResourceUtil.getColor(getActivity(),
                R.color.title_normal));
        this.logout.setVisibility(View.VISIBLE);
    }

    /**
     * Filing goes into the account slot, visit into the integral slot and turnover into the level
     * slot, so the view names do not say what the counts are.
     */
    public void fillView(StatisticPerformance sperf) {
        this.tv_account.setText(sperf.getFiling().toString());
        this.tv_integral.setText(sperf.getVisit().toString());
        this.tv_level.setText(sperf.getTurnover().toString());
    }

    /**
     * Logged-out layout: placeholder name text, empty subtitle, the user_logo image, zeroed
     * counts, greyed card and message rows, and hidden logout. tv_login stays visible in both
     * states, since onClick sends it to login or to the profile.
     */
    private void clearUserView() {
        this.name.setText("您还未登录");
        this.tv_company_positiotn.setText("");
        setImage(this.headView, null, R.drawable.user_logo, 4);
        this.tv_login.setVisibility(View.VISIBLE);
        this.tv_account.setText("0");
        this.tv_integral.setText("0");
        this.tv_level.setText("0");
        this.my_card.setTextColor(ResourceUtil.getColor(getActivity(),
                R.color.gay_6));
        this.my_message.setTextColor(ResourceUtil.getColor(getActivity(),
                R.color.gay_6));
        this.logout.setVisibility(View.GONE);
    }

    /**
     * Opens login for a result. onActivityResult matches REQUEST_LOGIN and calls refreshData
     * whatever the result code, so a cancelled login only ends the pull state.
     */
    private void needLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivityForResult(intent, this.REQUEST_LOGIN);
    }

    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.REQUEST_LOGIN) {
            refreshData();
        } else if (requestCode == REQ_SELECT_ONE) {
            // -1 is Activity.RESULT_OK; any other result, such as a cancel, is ignored.
            if (resultCode == -1) {
                UserDto userDto = (UserDto) data
                        .getSerializableExtra("select_result");
                // The single selection arrives as a Serializable UserDto, and its username is
                // toasted.
                showToast(userDto.getUsername());
            }
        } else if (requestCode == REQ_SELECT_MANY) {
            if (resultCode == -1) {
                List userDtos = (List) data
                        .getSerializableExtra("select_result");
                // For many selections only the count is shown; for example, three picked users
                // toast "3".
                showToast(new StringBuilder(String.valueOf(userDtos.size()))
                        .toString());
            }
        }
    }

    /**
     * Reads the cached user once and routes by view id. The profile, login, account, integral and
     * level rows open login when logged out. The team, message, card, cash and reset-password rows
     * show a please-log-in toast instead. Share, rank list, game center, call and logout skip the
     * user check. The avatar does nothing when logged out.
     */
    public void onClick(View v) {
        Broker user = this.mApp.getUser_2();
        switch (v.getId()) {
            case R.id.head:
                if (user != null) {
                    // The full-screen album takes a list of picture URLs and a start index, so the
                    // single avatar is wrapped in a one-item list opened at position 0.
                    ArrayList<String> pics = new ArrayList<String>();
                    pics.add(user.getPic2());
                    Intent intent = new Intent(this.thisInstance,
                            AblumFullScreenActivity.class);
                    intent.putStringArrayListExtra("pic_list",
                            pics);
                    intent.putExtra("position", 0);
                    startActivity(intent);
                }
                return;
            case R.id.share_app:
                Intent shareIntent = new Intent(getActivity(),
                        ShareAppActivity.class);
                startActivity(shareIntent);
                return;
            case R.id.info_layout:
                if (user == null) {
                    needLogin();
                    return;
                }
                Intent infoIntent = new Intent(getActivity(),
                        UserInfoActivity.class);
                startActivity(infoIntent);
                return;
            case R.id.tv_login:
                if (user == null) {
                    needLogin();
                    return;
                }
                // Only reached with a non-null user, so this branch always opens the profile.
                if (user != null) {
                    Intent intent = new Intent(getActivity(),
                            UserInfoActivity.class);
                    startActivity(intent);
                    return;
                }
                return;
            case R.id.layout_account:
                if (user == null) {
                    needLogin();
                    return;
                }
                Intent moneyIntent = new Intent(getActivity(),
                        UserMoneyActivity.class);
                startActivity(moneyIntent);
                return;
            case R.id.layout_integal:
                if (user == null) {
                    needLogin();
                    return;
                }
                Intent pointIntent = new Intent(getActivity(),
                        UserPointActivity.class);
                startActivity(pointIntent);
                return;
            case R.id.layout_level:
                if (user == null) {
                    needLogin();
                    return;
                }
                Intent levelIntent = new Intent(getActivity()
                        , UserLevelActivity.class);
                startActivity(levelIntent);
                return;
            case R.id.rank_list: // 排行榜
                Intent RankActivity = new Intent(getActivity(),
                        CommonWebActivity.class);
                RankActivity.putExtra(
                        CommonWebActivity.INTENT_TITLE,
                        "排行榜");
                RankActivity
                        .putExtra(
                                CommonWebActivity.INTENT_URL,
                                Links.BRING);
                // Both no-share and no-toolbar extras are set true; the game center entry below
                // uses the same settings with its own title and link.
                RankActivity
                        .putExtra(CommonWebActivity.INTENT_NO_SHARE, true);
                RankActivity.putExtra(CommonWebActivity.INTENT_NO_TOOLBAR,
                        true);
                startActivity(RankActivity);
                return;
            case R.id.game_center: // 游戏中心
                Intent GameActivity = new Intent(getActivity(),
                        CommonWebActivity.class);
                GameActivity.putExtra(
                        CommonWebActivity.INTENT_TITLE,
                        "游戏中心");
                GameActivity
                        .putExtra(
                                CommonWebActivity.INTENT_URL,
                                Links.GAMES);
                GameActivity
                        .putExtra(CommonWebActivity.INTENT_NO_SHARE, true);
                GameActivity.putExtra(CommonWebActivity.INTENT_NO_TOOLBAR,
                        true);
                startActivity(GameActivity);
                return;
            case R.id.my_team:
                if (user != null) {
                    Intent intent = new Intent(getActivity(),
                            TeamActivity.class);
                    startActivity(intent);
                    return;
                }
                showToast("请先登录哦!");
                return;
            case R.id.my_message:
                if (user != null) {
                    Intent validIntent = new Intent(getActivity(),
                            ValidateActivity.class);
                    startActivity(validIntent);
                    return;
                }
                showToast("请先登录哦!");
                return;
            case R.id.my_card:
                if (user != null) {
                    Intent intent = new Intent(getActivity(),
                            AddCardActivity.class);
                    startActivity(intent);
                    return;
                }
                showToast("请先登录哦!");
                return;
            case R.id.my_cash:
                if (user != null) {
                    Intent intent = new Intent(getActivity(),
                            UserCashActivity.class);
                    startActivity(intent);
                    return;
                }
                showToast("请先登录哦!");
                return;
            case R.id.logout:
                // Nothing is cleared until the user confirms; a cancel leaves the session as it
                // is.
                CustomDialogUtil.showCustomerDialog(getActivity(),
                        R.string.title_prompt, R.string.title_logout_comfirm,
                        R.string.text_apply_submit, R.string.text_apply_cancel,
                        new ConfirmDialogListener() {
                            public void onNegative(DialogInterface dialog) {
                            }

                            // The user and id are cleared before both broadcasts go out, so receivers
                            // handling them run after the logged-out state is set. Only the
                            // password is blanked, so the saved username is kept.
                            public void onPositive(DialogInterface dialog) {
                                DataFragment.this.mApp.setUserPass(
                                        DataFragment.this.mApp.getUsername(), "");
                                DataFragment.this.mApp.setUser(null);
                                DataFragment.this.mApp.setUserId(null);
                                Intent refreshIntent = new Intent(
                                        "com.fangya.action.refresh_user.sell");
                                DataFragment.this.sendBroadcast(refreshIntent);
                                Intent logoutIntent = new Intent(
                                        "com.fangya.action.refresh_user.logout.sell");
                                DataFragment.this.sendBroadcast(logoutIntent);
                                // The page is reset directly as well, not only through the
                                // broadcast receiver. The pull service is then removed, and the IM
                                // client drops its account before disconnecting.
                                DataFragment.this.clearUserView();
                                DataFragment.this.mApp.removePullServiceManager();
                                IMManager.getIMManager().cleanAccount();
                                IMManager.getIMManager().disconnect();
                            }
                        });
                return;
            case R.id.icon_call_me:
                // The number comes from the FXT_mobile view's hint, not its text. ACTION_CALL
                // places the call directly instead of opening the dialer, and on Android it needs
                // the CALL_PHONE permission.
                String str = this.FXT_mobile.getHint().toString();
                Intent callIntent = new Intent();
                callIntent.setAction("android.intent.action.CALL");
                callIntent.addCategory("android.intent.category.DEFAULT");
                callIntent.setData(Uri.parse("tel:" + str));
                startActivity(callIntent);
                return;
            case R.id.reset_pwd:
                if (user != null) {
                    Intent intent = new Intent(getActivity(),
                            ResetPwdActivity.class);
                    startActivity(intent);
                    return;
                }
                showToast("请先登录哦!");
                return;
            default:

        }
    }
}
