/*
 * Checks the app's start: the splash window's translucent status bar, the city list and location
 * loaded at start, auto-login from saved credentials, and the login screen's own checks. Each test
 * uses its own broker phone.
 */
package com.lanvano.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import android.view.WindowManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.tools.CityManager;

import stub.backend.StartApi;

/** The start: FyApplication, splash (auto-login, location), login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private final AppHost host = new AppHost();
	private final FyApplication app = (FyApplication) RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void backend() {
		AppHost.backend();
	}

	@Test
	public void startLoadsCitiesAndLocation() {
		// splash() clears the first-run flag, so the splash goes on to login; the bit test only
		// asks that FLAG_TRANSLUCENT_STATUS is among the window's flags.
		assertTrue((host.splash().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
		host.runUntil(LoginActivity.class);
		assertEquals("上海", CityManager.getInstance().getNameByFullname("shanghai"));
		assertEquals("sh", CityManager.getInstance().getKeyByFullname("shanghai"));
		// The expected latitude is the first comma-separated field of the assistant.location
		// system property, compared within 0.0001.
		assertEquals(Double.parseDouble(System.getProperty("assistant.location").split(",")[0]), app.getLocation().getLatitude(), 0.0001);
	}

	@Test
	public void splashLogsInWithSavedLogin() {
		StartApi.Broker b = StartApi.addBroker("13900000001", "secret1", "王一");
		// The saved user and password are in place before the splash starts, so the splash's
		// auto-login uses them.
		app.setUserPass("13900000001", "secret1");
		host.splash();
		host.runUntil(LoginActivity.class);
		// The stored user id must be the broker's numeric id as a string.
		assertEquals(String.valueOf(b.userId), app.getUserId_2());
	}

	@Test
	public void splashWithWrongSavedPasswordSaysSo() {
		StartApi.addBroker("13900000002", "secret2", "王二");
		// The saved password "old" does not match "secret2", so auto-login must fail: no user id,
		// and the auto-login-failed toast.
		app.setUserPass("13900000002", "old");
		host.splash();
		host.runUntil(LoginActivity.class);
		assertNull(app.getUserId_2());
		assertEquals(app.getString(R.string.text_auto_login_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginReachesMenu() {
		StartApi.addBroker("13900000003", "secret3", "王三");
		host.login("13900000003", "secret3");
		assertEquals("王三", app.getUser_2().getName());
		assertEquals("13900000003", app.getUsername());
		assertEquals("secret3", app.getPassword());
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPassword() {
		StartApi.addBroker("13900000004", "secret4", "王四");
		host.splash();
		host.runUntil(LoginActivity.class);
		// The empty-field toast is read without running the looper, so the check must happen
		// inside the click itself.
		host.typeLogin("13900000004", "");
		assertEquals(app.getString(R.string.text_login_empty), ShadowToast.getTextOfLatestToast());
		host.typeLogin("13900000004", "wrong");
		// A wrong password needs a reply from the backend, so one second is run before the failure
		// toast is read.
		host.run(1000);
		assertEquals(app.getString(R.string.text_login_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(host.top() instanceof LoginActivity);
		assertNull(app.getUser_2());
	}
}
