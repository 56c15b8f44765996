/*
 * Asks MyLocation for a fix through its Baidu path on a bare activity, then checks the coordinates
 * and the address details in the location's extras; city comes without the trailing 市 that addr
 * keeps.
 */
package cn.taldeno.core.util.lbs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.location.Location;

import cn.taldeno.core.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class MyLocationTest {

	@Test
	public void baiduFixComesBackWithItsAddressAndTheCityWithoutShi() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// the position the surefire setting assistant.location gives
		Location loc = new MyLocation(activity).getLocationByBaiduLocApi(true, 5000);
		// The 1e-9 tolerance means the fix must come back unrounded.
		assertEquals(32.0415, loc.getLatitude(), 1e-9);
		assertEquals(118.7784, loc.getLongitude(), 1e-9);
		assertEquals("南京", loc.getExtras().getString("city"));
		assertEquals("鼓楼区", loc.getExtras().getString("district"));
		assertEquals("南京市鼓楼区", loc.getExtras().getString("addr"));
	}
}
