/*
 * Abstract application base that builds shared services once at process start and hands them out
 * through getters. onCreate runs a fixed order: core preferences, crash handler, memory optimizer,
 * preferences wrapper, disk cache, device identity, the subclass API, screen metrics, the Baidu
 * map SDK, optional analytics, action tags, and last the subclass hook onAppCreate. The flag
 * methods for images, push and first use all go through sharedPrefsUtil, so calling them before
 * onCreate has built it hits a null reference. onTerminate starts analytics shutdown on a
 * background thread, then calls onAppDestory.
 */
package cn.taldeno.core.application;

import android.app.Application;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.taldeno.app.analyse.AnalyseConfig;
import cn.taldeno.app.analyse.HouseAnalyse;
import cn.taldeno.app.analyse.data.AnalyseMetaData;
import cn.taldeno.core.action.ActionTag;
import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.error.CrashHandler;
import cn.taldeno.core.http.BaseHttpAPI;
import cn.taldeno.core.security.SecurityFunction;
import cn.taldeno.core.util.DeviceUtil;
import cn.taldeno.core.util.FileUtil;
import cn.taldeno.core.util.PackageUtil;
import cn.taldeno.core.util.appoptimizer.MemoryOptimizer;
import cn.taldeno.core.util.store.BaseDiskCache;
import cn.taldeno.core.util.store.CacheDBService;
import cn.taldeno.core.util.store.DiskCache;
import cn.taldeno.core.util.store.NullDiskCache;
import cn.taldeno.core.util.store.SharedPreferencesUtil;

import com.baidu.mapapi.SDKInitializer;

public abstract class BaseApplication<T extends BaseHttpAPI> extends Application {
    private static final String PREFERENCE_NOTIFICATION_DATA_REC = "notification_data_record_";
    public final static String RESTART_APP = "RESTART_APP";

    private SharedPreferences mPrefs;
    protected SharedPreferencesUtil sharedPrefsUtil;
    protected DisplayMetrics metrics;
    protected float density;

    /**
     * Never null once onCreate finishes: a BaseDiskCache that reports itself unavailable is
     * swapped for a NullDiskCache.
     */
    protected DiskCache diskcache;
    protected Location location;

    private String version;
    private String deviceId;
    /**
     * Stays null unless analytics was enabled in CoreConfig during onCreate; onTerminate checks
     * for that.
     */
    private AnalyseMetaData analyseMetaData;
    private int screenWidth;
    private int screenHeight;
    private String digest;

    /**
     * Obtained first in onCreate because the cache path, analytics and action tags all read its
     * CoreConfig.
     */
    public CorePreferences AppCore;
    /**
     * Built by instanceApi during onCreate after version, device id and digest are set, so the
     * factory can already read them.
     */
    protected T api;

    private final String KEY_ENABLE_IMG = "KEY_ENABLE_IMG";
    /**
     * Also the prefix of the per-version flag: version 2.1 gives the key KEY_FIRST_USE2.1.
     */
    private final String KEY_FIRST_USE = "KEY_FIRST_USE";
    private final String KEY_ENABLE_PUSH_NOTIFICATION = "KEY_ENABLE_PUSH_NOTIFICATION";

    public final int CACHE_MAX_SIZE = 50;

    private String notification_record_suffix = "";

    /**
     * -1 until setIS_RESTART_OF_MEM_LOW sets it to 0; nothing here sets it back.
     */
    private int IS_RESTART_OF_MEM_LOW = -1;

    /**
     * All three deletions share one try block, so an exception in one skips the directories after
     * it and is only printed.
     */
    public void cleanAllFile() {
        try {
            FileUtil.delAllFile(CorePreferences.getAppTmpSDPath());
            FileUtil.delAllFile(CorePreferences.getAppDownloadSDPath());
            FileUtil.delAllFile(CorePreferences.getAppImageSDPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stored flag; isEnableImg reads true when it was never written.
     */
    public void enableImg(boolean is) {
        sharedPrefsUtil.putBoolean(KEY_ENABLE_IMG, is);
    }

    public void enablePushNotification(boolean is) {
        sharedPrefsUtil.putBoolean(KEY_ENABLE_PUSH_NOTIFICATION, is);
    }

    public AnalyseMetaData getAnalyseMetaData() {
        return analyseMetaData;
    }

    public T getApi() {
        return api;
    }

    public abstract String getCityName();

    public CacheDBService getCacheService() {
        return CacheDBService.getInstance(this);
    }

    public float getDensity() {
        return density;
    }

    public String getDeviceId_2() {
        return this.deviceId;
    }

    public String getDigest() {
        return digest;
    }

    public DiskCache getDiskCache() {
        return diskcache;
    }

    public int getIS_RESTART_OF_MEM_LOW() {
        return IS_RESTART_OF_MEM_LOW;
    }

    public Location getLocation() {
        return location;
    }

    public DisplayMetrics getMetrics() {
        return metrics;
    }

    public abstract Class getRestartClass();

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public SharedPreferences getSharedPreferences() {
        return mPrefs;
    }

    public SharedPreferencesUtil getSharedPrefsUtil() {
        return sharedPrefsUtil;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Caches width, height, a fresh DisplayMetrics and its density; onCreate calls it before
     * analytics so AnalyseConfig gets filled metrics, not null.
     */
    public void initWindow() {
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        this.setMetrics(metrics);
        this.setDensity(metrics.density);
    }

    /**
     * Subclass factory, called once from onCreate; its result is kept in api.
     */
    protected abstract T instanceApi();

    public boolean isEnableImg() {
        return sharedPrefsUtil.getBoolean(KEY_ENABLE_IMG, true);
    }

    public boolean isEnablePushNotification() {
        return sharedPrefsUtil.getBoolean(KEY_ENABLE_PUSH_NOTIFICATION, true);
    }

    public boolean isFirst() {
        return sharedPrefsUtil.getBoolean(KEY_FIRST_USE, true);
    }

    /**
     * Keyed by the current package version, so after an upgrade it reads true again until
     * setIsFirstVersion(false) stores the new key.
     */
    public boolean isFirstVersion() {
        String version = PackageUtil.getVersion(this);
        return sharedPrefsUtil.getBoolean(KEY_FIRST_USE + version, true);
    }

    public abstract void onAppCancel();

    protected abstract void onAppCreate();

    protected abstract void onAppDestory();

    @Override
    @SuppressWarnings("PMD")
    public void onCreate() {
        super.onCreate();
        AppCore = CorePreferences.getInstance(this);
        // Crash Log
        CrashHandler crashHandler = CrashHandler.getInstance();
        // Set up right after the core preferences, before the remaining startup steps.
        crashHandler.init(getApplicationContext());

        new MemoryOptimizer().optimize();

        // SharedPreferences
        sharedPrefsUtil = new SharedPreferencesUtil(this);
        mPrefs = sharedPrefsUtil.getSharedPreferences();

        // Deal With Cache
        if (FileUtil.isSDCARDMounted()) {
            // With external storage mounted, the cache base path is the app tag from CoreConfig.
            diskcache = new BaseDiskCache(AppCore.getCoreConfig().getAppTag(), "cache");
        } else {
            // Otherwise it falls back to the app's internal cache directory.
            diskcache = new BaseDiskCache(getCacheDir().getPath(), "cache");
        }
        if (!diskcache.aviable()) {
            diskcache = new NullDiskCache();
        }

        // Base Device Info
        setDeviceId(DeviceUtil.getDeviceId(this));
        setVersion(PackageUtil.getVersion(this));
        digest = new SecurityFunction().getDevDigest(this);

        // API Instance
        api = instanceApi();

        // Loading Metrics & density
        initWindow();

        // 百度地图
        SDKInitializer.initialize(getApplicationContext());

        // 数据统计
        if (CorePreferences.getInstance(this).getCoreConfig().isAnalyse()) {
            // Runs only when CoreConfig enables analytics; the config takes the metrics that
            // initWindow just filled, plus URL, app name, buffer size and channel.
            AnalyseConfig initConfig = new AnalyseConfig(CorePreferences.getInstance(this).getCoreConfig()
                    .getAnalyseUrl(), metrics, CorePreferences.getInstance(this).getCoreConfig().getAppName(),
                    CorePreferences.getInstance(this).getCoreConfig().getAnalyseBufferSize(), CorePreferences
                    .getInstance(this).getCoreConfig().getAnalyseChannel());

            // The config must be set before onAppStart; the returned metadata is kept for
            // onTerminate.
            HouseAnalyse.setInitConfig(initConfig);
            analyseMetaData = HouseAnalyse.onAppStart(this);
            // Flushing runs on its own thread so onCreate does not wait; startup continues
            // alongside it.
            new Thread() {
                @Override
                public void run() {
                    HouseAnalyse.flush();
                };
            }.start();
        }

        // Set ActionTag Initialization
        ActionTag.initTags(this.AppCore.getCoreConfig().getAppTag());

        onAppCreate();
    }

    /**
     * Android only calls onTerminate in emulated processes, so on real devices this cleanup does
     * not run. onAppDestory is called right after the analytics thread starts, without waiting for
     * it.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();

        // 数据统计
        if (CorePreferences.getInstance(this).getCoreConfig().isAnalyse()) {
            new Thread() {
                public void run() {
                    // Guard needed because the metadata is only set when analytics ran in
                    // onCreate.
                    if (analyseMetaData != null) {
                        HouseAnalyse.onAppDestory(BaseApplication.this, analyseMetaData);
                    }
                    HouseAnalyse.flush();
                };
            }.start();
        }
        onAppDestory();
    }

    public void setDensity(float density) {
        this.density = density;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public void setIS_RESTART_OF_MEM_LOW() {
        IS_RESTART_OF_MEM_LOW = 0;
    }

    public void setIsFirst(boolean is) {
        sharedPrefsUtil.putBoolean(KEY_FIRST_USE, is);
    }

    /**
     * Writes the per-version key read by isFirstVersion.
     */
    public void setIsFirstVersion(boolean is) {
        String version = PackageUtil.getVersion(this);
        sharedPrefsUtil.putBoolean(KEY_FIRST_USE + version, is);
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setMetrics(DisplayMetrics metrics) {
        this.metrics = metrics;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
