package com.lanvano.assistant;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import cn.taldeno.core.sop.ShareUtilTest;

import com.lanvano.assistant.application.FyApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

/**
 * Plays Android's part under Robolectric: starts the activities the app starts (back stack,
 * FLAG_ACTIVITY_CLEAR_TOP), runs the main looper on the clock while the app's background tasks
 * talk to the backend stand-in, and tells what the screen shows.
 */
public class AppHost {
	private final LinkedList<ActivityController<? extends Activity>> stack = new LinkedList<ActivityController<? extends Activity>>();

	public AppHost() {
		ShareUtilTest.forgetPanel();
	}

	/** Starts the backend stand-in (once); call it before the app starts (@BeforeClass). */
	public static void backend() {
		try {
			Backend.start(java.net.URI.create(System.getProperty("assistant.base")).getPort());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public Activity start(Class<? extends Activity> cls) {
		return start(new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	@SuppressWarnings("unchecked")
	public Activity start(Intent intent) {
		String name = intent.getComponent().getClassName();
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = 0; i < stack.size(); i++) {
				if (stack.get(i).get().getClass().getName().equals(name)) {
					while (stack.size() > i) {
						stack.removeLast().pause().stop().destroy();
					}
					break;
				}
			}
		}
		if (!stack.isEmpty() && !top().isFinishing()) {
			stack.getLast().pause();
		}
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
			stack.add(Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true));
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		return top();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.getLast().get();
	}

	/** Runs the app for the given time on the app's clock. */
	public Activity run(long millis) {
		for (long t = 0; t < millis; t += 100) {
			step();
		}
		return top();
	}

	/** Runs the app until cls is on top (at most 60 s on the app's clock). */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T runUntil(Class<T> cls) {
		for (int i = 0; i < 600 && (top() == null || top().getClass() != cls); i++) {
			step();
		}
		if (top() == null || top().getClass() != cls) {
			throw new AssertionError("expected " + cls.getSimpleName() + ", screen: " + screen());
		}
		return (T) top();
	}

	/** Runs the app until the screen (or its last toast) shows the text; gives the screen on top. */
	public Activity until(String text) {
		for (int i = 0; i < 300 && !screen().contains(text); i++) {
			run(100);
		}
		assertTrue(screen(), screen().contains(text));
		return top();
	}

	/** Runs the app (main looper) until the condition holds, at most 15 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300 && !condition.call(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertTrue("waited in vain", condition.call());
	}

	/** Types the user name and password into the login screen on top and taps login. */
	public void typeLogin(String user, String password) {
		((EditText) top().findViewById(R.id.username)).setText(user);
		((EditText) top().findViewById(R.id.password)).setText(password);
		top().findViewById(R.id.login).performClick();
	}

	/** Starts the app from its launcher past its first run (the guide shows on the first run only). */
	public Activity splash() {
		((FyApplication) RuntimeEnvironment.getApplication()).setIsFirst(false);
		return start(SplashActivity.class);
	}

	/** Starts the app and logs in through the login screen, as a user does; gives the main tabs. */
	public MenuActivity login(String user, String password) {
		splash();
		runUntil(LoginActivity.class);
		typeLogin(user, password);
		return runUntil(MenuActivity.class);
	}

	private void step() {
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		try {
			Thread.sleep(15);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (next.getComponent() != null) {
				start(next);
			}
		}
		boolean resume = false;
		for (Iterator<ActivityController<? extends Activity>> it = stack.iterator(); it.hasNext();) {
			ActivityController<? extends Activity> c = it.next();
			if (c.get().isFinishing()) {
				resume = c == stack.getLast();
				c.pause().stop().destroy();
				it.remove();
			}
		}
		if (resume && !stack.isEmpty()) {
			stack.getLast().resume().windowFocusChanged(true);
		}
	}

	/** The activity on top and its visible texts, then the showing dialogs and the last toast. */
	public String screen() {
		StringBuilder sb = new StringBuilder(top() == null ? "(no activity)" : top().getClass().getSimpleName());
		if (top() != null) {
			texts(top().getWindow().getDecorView(), sb);
		}
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				sb.append("\n  dialog:");
				texts(dialog.getWindow().getDecorView(), sb);
			}
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			sb.append("\n  toast: ").append(ShadowToast.getTextOfLatestToast());
		}
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t.length() == 0 && v instanceof EditText && ((EditText) v).getHint() != null) {
				t = "[" + ((EditText) v).getHint() + "]";
			}
			if (t.length() > 0) {
				sb.append(" | ").append(t);
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** A content provider that only answers queries, as Android's contacts do to the app. */
	public abstract static class QueryProvider extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
