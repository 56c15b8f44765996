/*
 * Shows a web page in a WebView with a title bar, a bottom bar for back, forward and reload, and a
 * JavaScript bridge named "fangyajs". initData adds device, city, version, channel and, for a
 * logged-in user, user parameters to the intent URL and loads it. Each finished page hides the
 * progress dialog, refreshes the arrow buttons and asks the page's script for title and share
 * values, which are read back from the bridge 200 ms later to set the title and the share button.
 * Each back or forward step clears the bridge values first, so one page's share data is not mixed
 * with the next. Login and file-chooser requests leave through startActivityForResult and return
 * in onActivityResult, and closing the screen removes all WebView cookies.
 */
package com.lanvano.assistant.ui.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.util.IntentUtil;
import cn.taldeno.core.util.UrlUtil;
import cn.taldeno.core.view.HeadNavigateView;
import cn.taldeno.core.view.ObservableWebView;

import com.lanvano.assistant.LoginActivity;
import com.lanvano.assistant.R;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.ui.util.ShareOperation;
import com.lanvano.assistant.ui.view.CustomProgressDialog;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class HouseWebActivity extends BaseCommonActivity {
    /**
     * Keys of the intent extras read by this screen; INTENT_URL must be present, because initData
     * passes it to generateUrlWithSystemParam, which calls indexOf on it.
     */
    public static String INTENT_URL = "url";
    public static String INTENT_TITLE = "title";
    public static String INTENT_ORIGINAL_URL = "original_url";
    public static String INTENT_NO_SHARE = "no_share";
    public static String INTENT_NO_TOOLBAR = "no_toolbar";

    private ObservableWebView webView;
    private CustomProgressDialog dialogProgress;
    private HeadNavigateView head_view;
    /**
     * URL from the intent without the added parameters; shouldOverrideUrlLoading compares the host
     * of each link with it.
     */
    private String loadFile;
    /**
     * Last non-blank title the page reported, replaced by the share title when sharing is on; this
     * is the text handed to the share sheet.
     */
    private String page_title;

    /**
     * Title passed in the intent, used by showDefaultShare when the page gives no pageTitle.
     */
    private String o_page_title;
    /**
     * Share link used when the page's script gives no shareUrl.
     */
    private String original_url;

    private JavascriptInterface fangyajs;

    /**
     * Request codes that let onActivityResult tell the file chooser result apart from the login
     * result.
     */
    private final static int FILECHOOSER_RESULTCODE = 1;
    public final static int REQUEST_LOGIN_RESULTCODE = 2;
    /**
     * At most one pending upload callback of each kind; onActivityResult answers it and sets it
     * back to null.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mFilePathCallback;

    private View btn_back, btn_forward, btn_reload, bottom_tool;

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_web_house);
    }

    @Override
    protected void initView() {
        head_view = (HeadNavigateView) findViewById(R.id.head_view);
        // title default value
        if (!TextUtils.isEmpty(getIntent().getStringExtra(INTENT_TITLE))) {
            head_view.setTvTitleText(getIntent().getStringExtra(INTENT_TITLE));
        } else {
            head_view.setTvTitleText("网页");
        }

        // The left title button steps back in WebView history, clearing the bridge values and
        // showing the dialog until onPageFinished hides it; with no history it closes the screen.
        head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    dialogProgress.show();
                    fangyajs.clearValues();
                    webView.goBack(); // goBack()表示返回WebView的上一页面
                } else {
                    finish();
                }
            }
        });
        webView = (ObservableWebView) findViewById(R.id.webview);

        // Shown here and hidden only in onPageFinished, so it covers the first load.
        dialogProgress = new CustomProgressDialog(thisInstance, R.style.dialog);
        dialogProgress.show();
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);// 滚动条效果
        // 启用javascript
        webView.getSettings().setJavaScriptEnabled(true);
        // Lays the page out at its viewport width and zooms out so that the whole width fits the
        // screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A blank or whitespace-only title keeps page_title unchanged and falls back to
                // the intent title when one was given.
                if(!TextUtils.isEmpty(title) && !TextUtils.isEmpty(title.trim())){
                    page_title = title;
                    head_view.setTvTitleText(title);
                }else{
                    if (!TextUtils.isEmpty(getIntent().getStringExtra(INTENT_TITLE))) {
                        head_view.setTvTitleText(getIntent().getStringExtra(INTENT_TITLE));
                    }
                }
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // A chooser request still waiting is answered with null first, so the earlier
                // callback is closed before the new one replaces it.
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = filePathCallback;
                startActivityForResult(IntentUtil.getImageChooserIntent("完成操作需要使用"), FILECHOOSER_RESULTCODE);
                // Returning true tells WebView the chooser is handled; the callback is answered
                // later in onActivityResult.
                return true;
            }

            // These openFileChooser overloads carry no @Override because they are not public
            // WebChromeClient methods; older WebView versions find and call them by name.
            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType) {
                mUploadMessage = uploadMsg;
                startActivityForResult(IntentUtil.getImageChooserIntent("完成操作需要使用"), FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {

                mUploadMessage = uploadMsg;
                startActivityForResult(IntentUtil.getImageChooserIntent("完成操作需要使用"), FILECHOOSER_RESULTCODE);

            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                startActivityForResult(IntentUtil.getImageChooserIntent("完成操作需要使用"), FILECHOOSER_RESULTCODE);

            }

        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every load, including back, forward and reload, so the arrows and
                // share data follow the page now shown.
                dialogProgress.dismiss();
                refreshBackForwordBtnStatus();
                makeDefaultShare();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                CorePreferences.DEBUG("url:" + url);

                // Web links stay in the WebView only when they are not an installable file and
                // share a host with loadFile; links with other schemes go to the system as
                // intents.
                if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
                    if(!TextUtils.isEmpty(url)){
                        boolean fileInstalled = false;
                        try {
                            // A check that throws counts as no file, and the link then goes on to
                            // the host test.
                            fileInstalled = UrlUtil.isMIMEType(url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if(fileInstalled || !UrlUtil.isSameHost(url, loadFile)){
                            // A file to install, or another site's page: the system opens it, away from the bridge.
                            startActivity(IntentUtil.getUriIntent(HouseWebActivity.this, url));
                            return true;
                        }
                    }
                    // Same-host pages load here with the bridge values cleared, so
                    // makeDefaultShare reads only the new page's answers.
                    dialogProgress.show();
                    fangyajs.clearValues();
                    // The URL is loaded by hand and true is returned below, so WebView does not
                    // load it a second time.
                    view.loadUrl(url);
                } else {
                    try {
                        // A non-web link is parsed as an intent URI; CATEGORY_BROWSABLE and a null
                        // component leave the system to pick among activities that accept browser
                        // links.
                        Intent intent = Intent.parseUri(url,
                                Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        startActivity(intent);
                        return true;
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                        return false;
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        return true;
                    }
                }
                return true;
            }
        });
        webView.getSettings().setBuiltInZoomControls(true);
        // The bridge is created before any page loads, because the button handlers and page
        // callbacks all call clearValues on it.
        fangyajs = new JavascriptInterface(this, (FyApplication) mApplication);
        // Page script asks for login through fangyajs.app_Login; the outcome goes back to the page
        // as an appcallback call from onActivityResult.
        fangyajs.setOnLoginListener(new JavascriptInterface.OnLoginListener() {
            @Override
            public void onLogin() {
                Intent loginIntent = new Intent(HouseWebActivity.this, LoginActivity.class);
                startActivityForResult(loginIntent, REQUEST_LOGIN_RESULTCODE);
            }
        });
        // Visible to page script as window.fangyajs, the name that the script built in
        // makeDefaultShare tests for.
        webView.addJavascriptInterface(fangyajs, "fangyajs");// Java对象名

        // Android控制WebView后退前进
        bottom_tool = findViewById(R.id.bottom_tool);
        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (webView.canGoBack()) {
                    dialogProgress.show();
                    fangyajs.clearValues();
                    webView.goBack(); // goBack()表示返回WebView的上一页面
                }

            }
        });
        btn_forward = findViewById(R.id.btn_forward);
        btn_forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (webView.canGoForward()) {
                    dialogProgress.show();
                    fangyajs.clearValues();
                    webView.goForward();//goForward()表示在WebView中前进一页
                }

            }
        });
        btn_reload = findViewById(R.id.btn_reload);
        btn_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Unlike back and forward, reload leaves the bridge values in place;
                // makeDefaultShare overwrites each key the page answers again.
                dialogProgress.show();
                webView.reload();
            }
        });
        // Run once here so both arrows start disabled before any history exists.
        refreshBackForwordBtnStatus();

        if (getIntent().getBooleanExtra(INTENT_NO_TOOLBAR, false)) {
            bottom_tool.setVisibility(View.GONE);
        }

        // 设置键盘不覆盖webview
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    }

    /**
     * Enables each arrow to match the WebView history; called at start and after every finished
     * page.
     */
    private void refreshBackForwordBtnStatus() {
        if (webView.canGoBack()) {
            btn_back.setEnabled(true);
        } else {
            btn_back.setEnabled(false);
        }

        if (webView.canGoForward()) {
            btn_forward.setEnabled(true);
        } else {
            btn_forward.setEnabled(false);
        }
    }

    @Override
    protected void initData() {
        // The share button stays hidden until showDefaultShare finds sharing turned on.
        head_view.getBtn_right().setVisibility(View.GONE);

        loadFile = getIntent().getStringExtra(INTENT_URL);

        original_url = getIntent().getStringExtra(INTENT_ORIGINAL_URL);
        o_page_title = getIntent().getStringExtra(HouseWebActivity.INTENT_TITLE);

        String url = generateUrlWithSystemParam(this, loadFile);

        CorePreferences.DEBUG(INTENT_URL + ":" + url);
        webView.loadUrl(url);
    }

    /**
     * 获取默认的分享方法
     */
    private void makeDefaultShare() {
        CorePreferences.DEBUG("Getting share info from js.");
        // Each page_ function has to be defined by the page; the block runs only when the bridge
        // object exists, and setValue stores each answer in the bridge map.
        String jsStr = "javascript:if (window.fangyajs) {"
                + "    window.fangyajs.setValue('pageTitle', page_getTitle());"// /页面唯一标题/
                + "    window.fangyajs.setValue('isShare', page_isShare());"// /是否启用分享/
                + "    window.fangyajs.setValue('shareTitle', page_getShareTitle());"// 分享标题
                + "    window.fangyajs.setValue('shareUrl', page_getShareUrl());" // 分享链接
                + "    window.fangyajs.setValue('shareImg', page_getShareImg());" // 分享图片
                + "    window.fangyajs.setValue('shareDesc', page_getShareDesc());" // 分享描述
                + "}";
        webView.loadUrl(jsStr);
        // The page answers through the bridge while the screen goes on, and its values are
        // read 200 ms later.
        webView.postDelayed(new Runnable() {
            public void run() {
                showDefaultShare();
            }
        }, 200);
    }

    /**
     * Reads what the page stored through setValue; a key the page never set, or one cleared by
     * navigation, gives null.
     */
    private void showDefaultShare() {
        String pageTitle = fangyajs.getValue("pageTitle");
        String isShare = fangyajs.getValue("isShare");
        String shareTitle = fangyajs.getValue("shareTitle");
        String shareUrl = fangyajs.getValue("shareUrl");
        String shareImg = fangyajs.getValue("shareImg");
        String shareDesc = fangyajs.getValue("shareDesc");

        // Title order: the page's pageTitle, then the intent title; with neither, the title bar
        // keeps its current text.
        if(!StringUtils.isEmpty(pageTitle)){
            head_view.setTvTitleText(pageTitle);
        }else{
            if (!TextUtils.isEmpty(o_page_title)) {
                head_view.setTvTitleText(o_page_title);
            }
        }

        CorePreferences.DEBUG("Share info from js: " + shareTitle + ", " + shareUrl + ", " + shareImg + ", " + shareDesc);
        // A missing shareUrl falls back to the original URL from the intent, which may itself be
        // null.
        if (TextUtils.isEmpty(shareUrl)) {
            shareUrl = this.original_url;
        }

        // The share button appears only when the page gives a shareTitle, answers exactly the
        // string "true" for isShare, and the intent did not set INTENT_NO_SHARE; for example
        // isShare "1" hides it.
        if (!TextUtils.isEmpty(shareTitle) && "true".equals(isShare) && !getIntent().getBooleanExtra(INTENT_NO_SHARE, false)) {
            this.page_title = shareTitle;
            head_view.getBtn_right().setVisibility(View.VISIBLE);
            View contentView = findViewById(android.R.id.content);
            // The share text is the share title followed directly by the description with no
            // separator; a null description or image becomes an empty string.
            ShareOperation.shareMessage(this, contentView,
                    "买房啊，卖房啊，找'房呀'",
                    page_title + (shareDesc == null ? "" : shareDesc),
                    shareImg == null ? "" : shareImg,
                    shareUrl, head_view.getBtn_right(), mApplication, null);
        } else {
            head_view.getBtn_right().setVisibility(View.GONE);
        }
    }

    /**
     * 获取系统URL参数过来<BR>
     */
    public static String generateUrlWithSystemParam(Context context, String orgUrlStr) {
        // The context is either an Activity, whose Application is used, or must itself be the
        // FyApplication; any other Context fails the cast.
        FyApplication app = null;
        if (context instanceof Activity) {
            app = (FyApplication) ((Activity) context).getApplication();
        } else {
            app = (FyApplication) context;
        }

        // Fixed order: device, city, version, client flag, app key and channel, then user id and
        // phone only when a user is logged in.
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        olist.add(new BasicNameValuePair("deviceid", app.getDeviceId_2()));
        olist.add(new BasicNameValuePair("city", app.getCityKey()));
        olist.add(new BasicNameValuePair("v", app.getVersion()));
        olist.add(new BasicNameValuePair("fangyaclient", "1"));
        olist.add(new BasicNameValuePair("appkey", "android"));
        olist.add(new BasicNameValuePair("app_channel", CorePreferences.getInstance(
                app).getCoreConfig().getAnalyseChannel()));

        if (app.getUser_2() != null) {
            olist.add(new BasicNameValuePair("uid", app.getUser_2().getUserId().toString()));
            olist.add(new BasicNameValuePair("phone", app.getUser_2().getUsername()));
        }

        // Example: "a/b" gets "?deviceid=...", while "a/b?x=1" gets "&deviceid=..."; only the
        // added pairs are URL-encoded as UTF-8, and the original URL is kept as is.
        if (orgUrlStr.indexOf("?") == -1) {
            return (orgUrlStr + "?" + URLEncodedUtils.format(olist, "UTF-8"));
        } else {
            return (orgUrlStr + "&" + URLEncodedUtils.format(olist, "UTF-8"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The page's appcallback function receives "app_Login" and true only for RESULT_OK; a
        // cancel or any other result code gives false.
        if (requestCode == REQUEST_LOGIN_RESULTCODE) {
            Boolean isLoginSuccess = false;
            CorePreferences.DEBUG("Login callback");
            if (resultCode == RESULT_OK) {
                isLoginSuccess = true;
            }

            webView.loadUrl("javascript:appcallback(\"app_Login\"," + isLoginSuccess + ")");
        }

        // Usually only one of the two callbacks is set, depending on which chooser entry WebView
        // used; parseResult turns a cancel into null.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(
                        WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                mFilePathCallback = null;
            }
            if (null == mUploadMessage) {
                return;
            }
            Uri result = null;
            // A cancelled pick or missing data still answers the old-style callback, with null, so
            // the page is not left waiting.
            if (data != null && resultCode == RESULT_OK) {
                result = data.getData();
            }
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back walks WebView history first and leaves the screen only when there is none.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            dialogProgress.show();
            fangyajs.clearValues();
            webView.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    public void finish() {
        // Every cookie the WebView holds is removed on each close, not only this site's;
        // CookieSyncManager is created before use, and sync writes the removal out.
        super.finish();
        removeCookie(this);
    }

    @SuppressWarnings("deprecation")
    private void removeCookie(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

}
