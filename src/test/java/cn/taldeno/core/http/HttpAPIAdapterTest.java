/*
 * Starts a stub backend on the port from the assistant.base property and checks the framework's
 * HTTP adapter end to end. JSON arrays returned to GET and POST become lists of the bean type
 * passed in, and each kind of failure surfaces as its own exception.
 */
package cn.taldeno.core.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import cn.taldeno.core.application.BaseApplication;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class HttpAPIAdapterTest {

	/**
	 * The bean that the JSON objects are read into; name and count map to keys of the same name.
	 */
	public static class Item {
		private String name;
		private int count;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}
	}

	private HttpAPIAdapter api;
	private String base;

	@Before
	@SuppressWarnings("unchecked")
	public void setUp() throws Exception {
		Backend b = Backend.start(URI.create(System.getProperty("assistant.base")).getPort());
		// n items named item1..itemN, their count the square of their number
		b.path("/test/items.do", new Backend.Handler() {
			public String handle(Backend.Request req) {
				StringBuilder sb = new StringBuilder("[");
				// For n = 3 the body is
				// [{"name":"item1","count":1},{"name":"item2","count":4},{"name":"item3","count":9}];
				// a missing n gives [].
				for (int i = 1; i <= req.getInt("n", 0); i++) {
					sb.append(i > 1 ? "," : "").append("{\"name\":\"item" + i + "\",\"count\":" + i * i + "}");
				}
				return sb.append("]").toString();
			}
		});
		b.path("/test/garbage.do", new Backend.Handler() {
			public String handle(Backend.Request req) {
				// A non-JSON body, for the parse-failure case.
				return "<html>down for maintenance</html>";
			}
		});
		api = ((BaseApplication<HttpAPIAdapter>) RuntimeEnvironment.getApplication()).getApi();
		base = System.getProperty("assistant.base");
	}

	private static List<NameValuePair> n(int n) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("n", "" + n));
		return params;
	}

	@Test
	public void serverJsonBecomesBeans() throws Exception {
		// The new Item() tells the adapter which bean type to build for each element.
		List<Item> items = api.getWithList(base + "/test/items.do", n(3), new Item());
		assertEquals(3, items.size());
		assertEquals("item2", items.get(1).getName());
		assertEquals(9, items.get(2).getCount());
		items = api.postWithList(base + "/test/items.do", n(2), new Item());
		assertEquals(4, items.get(1).getCount());
	}

	@Test
	public void failuresBecomeTheirExceptions() throws Exception {
		try {
			// An HTML body where JSON is expected fails as HttpParseException.
			api.getWithList(base + "/test/garbage.do", n(1), new Item());
			fail();
		} catch (HttpParseException expected) {
		}
		try {
			// Nothing is expected to listen on loopback port 1, so the connection fails with
			// HtppApiException.
			api.getWithList("http://127.0.0.1:1/test/items.do", n(1), new Item());
			fail();
		} catch (HtppApiException expected) {
		}
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		// With no active network the call throws NetworkUnavailableException, even though the stub
		// backend is running.
		shadowOf(cm).setActiveNetworkInfo(null);
		try {
			api.getWithList(base + "/test/items.do", n(1), new Item());
			fail();
		} catch (NetworkUnavailableException expected) {
		}
	}
}
