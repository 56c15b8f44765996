package cn.taldeno.core.error;

import android.content.Context;

import cn.taldeno.app.analyse.HouseAnalyse;
import cn.taldeno.core.constant.CorePreferences;

/**
 * Logs an uncaught exception and records it through the analytics (which sends it at once), then
 * hands it to the handler that was installed before, so the process still ends as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		CorePreferences.ERROR("uncaught exception in " + thread.getName(), ex);
		try {
			HouseAnalyse.onCrash(context, ex);
		} catch (Throwable e) {
			CorePreferences.ERROR(e);
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
