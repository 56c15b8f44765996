package com.lanvano.assistant;

import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.lanvano.assistant.ui.user.CityChangeActivity;

import stub.backend.StartApi;

/**
 * The start command (README), not a test: starts the backend stand-in and launches the app from
 * its launcher, SplashActivity, through FyApplication, printing each screen it reaches. With
 * -Dstart.login=user:password the server gets that account and the app logs in with it.
 * Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@BeforeClass
	public static void backend() {
		AppHost.backend();
	}

	@Test
	public void start() {
		AppHost host = new AppHost();
		System.out.println("start: " + host.start(SplashActivity.class).getClass().getName());
		System.out.println(host.screen());
		// the first run: the guide, Back leads to the city choice, a city to the login screen
		UserGuideActivity guide = host.runUntil(UserGuideActivity.class);
		System.out.println(host.screen());
		guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ListView cities = (ListView) host.runUntil(CityChangeActivity.class).findViewById(R.id.city_list);
		System.out.println(host.screen());
		cities.performItemClick(cities.getChildAt(0), 0, 0);
		host.runUntil(LoginActivity.class);
		System.out.println(host.screen());
		String login = System.getProperty("start.login");
		if (login != null && login.contains(":")) {
			String user = login.substring(0, login.indexOf(':'));
			String password = login.substring(login.indexOf(':') + 1);
			StartApi.addBroker(user, password, user);
			host.typeLogin(user, password);
			host.runUntil(MenuActivity.class);
			host.run(2000);
			System.out.println(host.screen());
		}
	}
}
