/*
 * Builds driving-directions intents for two external map apps and returns only the ones the device
 * can resolve. findNavigationApps calls each create method, then passes the result to
 * checkAppLaunchable, and keeps the App entries that pass, in a fixed order. A create method
 * returns null if building its intent throws. checkAppLaunchable treats a null App or a null
 * intent as not launchable, so a failed build just drops that entry. Callers get App holders that
 * pair a display label with the Intent to start.
 */
package com.lanvano.assistant.ui.house;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import cn.taldeno.core.constant.CorePreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * @Package com.lanvano.assistant.ui.house
 * @Description: 立即导航
 */
public class NavigationAppLauncher {

    public NavigationAppLauncher() {
    }

    /**
     * 查找APP
     *
     * @param context
     * @return
     */
    public static List<NavigationAppLauncher.App> findNavigationApps(Context context, double fromLat,
                                                                     double fromLng, double toLat, double toLng, String city, String toName) {
        // The list comes back empty when neither intent resolves, so callers must handle a list of
        // size zero.
        List<App> navigationApps = new ArrayList<App>();

        // 百度地图
        App baidu = createBaiduAppInfo(context, fromLat, fromLng, toLat, toLng, city, toName);
        // The first candidate is checked and added before the second, so when both resolve the
        // bdapp entry is at index 0.
        if (checkAppLaunchable(context, baidu)) {
            CorePreferences.DEBUG("Navigation app found: baidu");
            navigationApps.add(baidu);
        }

        // 高德地图
        App amap = createAmapAppInfo(context, fromLat, fromLng, toLat, toLng, city, toName);
        if (checkAppLaunchable(context, amap)) {
            CorePreferences.DEBUG("Navigation app found: amap");
            navigationApps.add(amap);
        }

        return navigationApps;
    }

    /**
     * 检测是否启用该app
     *
     * @param context
     * @param app
     * @return
     */
    public static boolean checkAppLaunchable(final Context context, App app) {
        // Asks the package manager for activities that match the intent, with flags 0, and returns
        // true only if at least one matches. Any exception is logged and gives false instead of
        // propagating.
        boolean launchable = false;
        if (app != null && app.intent != null) {
            try {
                PackageManager packageManager = context.getPackageManager();
                List<ResolveInfo> activities = packageManager.queryIntentActivities(
                        app.intent, 0);
                launchable = (activities != null && !activities.isEmpty());
            } catch (Exception e) {
                CorePreferences.ERROR("Failed to check app launch config.");
            }
        }
        return launchable;
    }

    public static App createBaiduAppInfo(final Context context, double fromLat, double fromLng,
                                          double toLat, double toLng, String city, String toName) {
        App app = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("intent://map/direction");
            sb.append("?origin=").append(fromLat).append(",").append(fromLng);
            sb.append("&destination=").append(toLat).append(",").append(toLng);
            sb.append("&mode=driving"); //驾车
            sb.append("&region=").append(city);
            sb.append("&output=html");
            sb.append("&src=" + CorePreferences.getInstance(context).getCoreConfig().getAppName());
            sb.append("#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");

            CorePreferences.DEBUG("Baidu uri: " + sb.toString());
            app = new App();
            app.name = "百度地图";
            // Parsing happens after the App is constructed, so a URISyntaxException here lands in
            // the catch below with a half-filled App.
            app.intent = Intent.getIntent(sb.toString());
        } catch (Exception e) {
            CorePreferences.ERROR("Failed to get baidu navigation intent.", e);
            // Resetting to null keeps a partly built App, one with no intent, from reaching the
            // caller.
            app = null;
        }
        return app;
    }

    public static App createAmapAppInfo(final Context context, double fromLat, double fromLng, double toLat,
                                         double toLng, String city, String toName) {
        App app = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("androidamap://navi");
            sb.append("?sourceApplication=" + CorePreferences.getInstance(context).getCoreConfig().getAppName());
            sb.append("&lat=").append(toLat);
            sb.append("&lon=").append(toLng);
            sb.append("&dev=").append(0);
            sb.append("&style=0");

            CorePreferences.DEBUG("Amap uri: " + sb.toString());
            app = new App();
            app.name = "高德地图";
            // The intent is made explicit with the DEFAULT category, a package and the data URI,
            // so the resolve check only matches that package's activities.
            app.intent = new Intent();
            app.intent.addCategory("android.intent.category.DEFAULT");
            app.intent.setPackage("com.autonavi.minimap");
            app.intent.setData(Uri.parse(sb.toString()));

        } catch (Exception e) {
            CorePreferences.ERROR("Failed to get amap navigation intent.", e);
            app = null;
        }
        return app;
    }

    /**
     * Holds a display label and the Intent to start. The outer class's builders write the private
     * fields directly, which Java allows for a nested class.
     */
    public static class App {
        private String name;
        private Intent intent;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Intent getIntent() {
            return intent;
        }

        public void setIntent(Intent intent) {
            this.intent = intent;
        }
    }

}
