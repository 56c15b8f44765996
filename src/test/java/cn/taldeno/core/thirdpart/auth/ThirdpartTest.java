/*
 * Checks the per-platform token store. A bound token reads back with its token, uid and expiry,
 * and binding is tracked per platform. A token whose expiry lies in the past does not count as
 * bound, and unbinding removes the token.
 */
package cn.taldeno.core.thirdpart.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.taldeno.core.TestApp;
import cn.taldeno.core.thirdpart.auth.dto.AccessToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ThirdpartTest {

	@Test
	public void boundTokenIsKeptUntilItExpires() {
		Thirdpart store = Thirdpart.getInstace(RuntimeEnvironment.getApplication());
		AccessToken token = new AccessToken("tok", "secret", "3600");
		token.setUid("42");
		store.bind(Thirdpart.TYPE_SINA_WEIBO, token);
		AccessToken read = store.getAccessToken(Thirdpart.TYPE_SINA_WEIBO);
		assertEquals("tok", read.getToken());
		assertEquals("42", read.getUid());
		// The expiry is compared with what the token itself holds, whatever the constructor made
		// of "3600".
		assertEquals(token.getExpiresIn(), read.getExpiresIn());
		assertTrue(store.isBind(Thirdpart.TYPE_SINA_WEIBO));
		assertFalse(store.isBind(Thirdpart.TYPE_QQ_WEIBO));

		AccessToken old = new AccessToken("tok", "secret");
		// The expiry is set to one second before now, in milliseconds, so isBind treats the token
		// as expired.
		old.setExpiresIn(System.currentTimeMillis() - 1000);
		store.bind(Thirdpart.TYPE_QQ_WEIBO, old);
		assertFalse(store.isBind(Thirdpart.TYPE_QQ_WEIBO));
		store.unBind(Thirdpart.TYPE_SINA_WEIBO);
		assertNull(store.getAccessToken(Thirdpart.TYPE_SINA_WEIBO));
	}
}
