/*
 * Static helpers that build GET URLs from name-value pairs and turn query strings or fragments
 * into a Bundle or Map.
 */
package cn.taldeno.core.thirdpart.auth;

import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class URLUtil {

	public static Bundle decodeUrl(String s) {
		Bundle params = new Bundle();
		if (s != null) {
			String array[] = s.split("&");
			for (String parameter : array) {
				String v[] = parameter.split("=");
				// Parts without exactly one "=" are dropped, so "a=1&b&c=2=3" yields only a=1.
				// Null input yields an empty Bundle.
				if (v != null && v.length == 2) {
					params.putString(URLDecoder.decode(v[0]),
							URLDecoder.decode(v[1]));
				}
			}
			return params;
		}
		return params;
	}

	public static String genrateGetUrl(String url, List<NameValuePair> lis) {
		if (lis != null && lis.size() > 0) {
			// Assumes url has no query yet; a null or empty list returns it unchanged.
			return url + "?" + URLEncodedUtils.format(lis, "UTF-8");
		} else {
			return url;
		}
	}

	public static Map<String, String> getQueryParams(String url) {
		try {
			Map<String, String> params = new HashMap<String, String>();
			// Example: "x?a=1&b" gives a=1 and b="". A repeated key keeps its last value, and text
			// after a second "=" is dropped.
			String[] urlParts = url.split("\\?");
			if (urlParts.length > 1) {
				String query = urlParts[1];
				for (String param : query.split("&")) {
					String[] pair = param.split("=");
					String key = URLDecoder.decode(pair[0], "UTF-8");
					String value = "";
					if (pair.length > 1) {
						value = URLDecoder.decode(pair[1], "UTF-8");
					}
					params.put(key, value);
				}
			}
			return params;
		} catch (UnsupportedEncodingException ex) {
			// UTF-8 is always supported, so this branch is not expected to run.
			throw new AssertionError(ex);
		}
	}

	public static Bundle parseUrl(String url) {
		// hack to prevent MalformedURLException
		url = url.replace("weiboconnect", "http");
		try {
			URL u = new URL(url);
			Bundle b = decodeUrl(u.getQuery());
			// Fragment parameters are added last, so they override query parameters with the same
			// name.
			b.putAll(decodeUrl(u.getRef()));
			return b;
		} catch (MalformedURLException e) {
			return new Bundle();
		}
	}

}
