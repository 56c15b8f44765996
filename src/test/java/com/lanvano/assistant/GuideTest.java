/*
 * Starts a fresh app through SplashActivity with the first-run flag left as it is, and checks that
 * the guide has three pages, that Back on the guide opens the city choice with isFirst 1, and that
 * picking 上海 stores "shanghai" and broadcasts the sell city-change action before the login screen.
 * A second start of the splash is then expected to go straight to login.
 */
package com.lanvano.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.ui.user.CityChangeActivity;

/** The first-run guide the splash opens and the city choice it leads to. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {
	private final AppHost host = new AppHost();
	private final FyApplication app = (FyApplication) RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void backend() {
		AppHost.backend();
	}

	@Test
	public void firstRunShowsTheGuideThenCityChoiceThenLogin() {
		// host.start rather than host.splash, because splash() sets the first-run flag to false
		// and the guide would then be skipped.
		host.start(SplashActivity.class);
		UserGuideActivity guide = host.runUntil(UserGuideActivity.class);
		assertEquals(3, ((ViewPager) guide.findViewById(R.id.viewPager)).getAdapter().getCount());
		guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		CityChangeActivity cities = host.runUntil(CityChangeActivity.class);
		assertEquals(1, cities.getIntent().getIntExtra("isFirst", 0));

		ListView list = (ListView) cities.findViewById(R.id.city_list);
		int shanghai = -1;
		// Every row is compared by its adapter item, so the click finds 上海 whatever the list
		// order; if the item appears more than once, the last match is used.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("上海".equals(list.getAdapter().getItem(i))) {
				shanghai = i;
			}
		}
		shadowOf(list).performItemClick(shanghai);
		assertEquals("shanghai", app.getCity());
		boolean changed = false;
		// Robolectric records every broadcast the application sends, and a single one with the
		// city-change action is enough.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			changed |= "com.fangya.action.CHANGE_CITY.sell".equals(i.getAction());
		}
		assertTrue(changed);
		host.runUntil(LoginActivity.class);
		// later runs go straight to the login screen
		host.start(SplashActivity.class);
		host.runUntil(LoginActivity.class);
	}
}
