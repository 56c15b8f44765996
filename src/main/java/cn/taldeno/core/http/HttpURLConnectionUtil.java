/*
 * Sends one GET or POST over HttpURLConnection and returns the response body as a single string.
 * Parameters are form-encoded: they go into the query string for GET and into the body for POST.
 * For https URLs it installs its own SSLContext, whose trust manager hands server-chain checks to
 * the platform's default X509TrustManager, and a hostname verifier that delegates to the platform
 * default. Some steps change process-wide state: the default hostname verifier, the
 * follow-redirects flag and, through setSSL, the trust-store system properties.
 */
package cn.taldeno.core.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpURLConnectionUtil {

	public static String CONNECTION_TYPE_POST = "POST";
	public static String CONNECTION_TYPE_GET = "GET";
	public static String ENCODE = "utf-8";

	/**
	 * Taken once at class load, before connectURL replaces the default, so the wrapper below
	 * delegates to the original verifier and not to itself.
	 */
	private static final HostnameVerifier platformHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

	private static HostnameVerifier hostnameVerifier = new HostnameVerifier() {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return platformHostnameVerifier.verify(hostname, session);
		}
	};

	/**
	 * Builds a fresh factory on each call. Initialising it with a null KeyStore selects the
	 * default trust store, and the first X509TrustManager found is returned. Security errors are
	 * rethrown as CertificateException so the checkServerTrusted caller can pass them on
	 * unchanged.
	 */
	private static X509TrustManager platformTrustManager() throws CertificateException {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			for (TrustManager t : tmf.getTrustManagers()) {
				if (t instanceof X509TrustManager) {
					return (X509TrustManager) t;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		throw new CertificateException("No X509TrustManager available");
	}

	private static TrustManager certificationTrustManager = new X509TrustManager() {
		private X509Certificate[] certificates;

		@Override
		public void checkClientTrusted(X509Certificate[] chain,
				String authType) throws CertificateException {
			if (this.certificates == null) {
				this.certificates = chain;
				System.out.println("init at checkClientTrusted");
			}
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain,
				String authType) throws CertificateException {
			// The platform check runs first, so a chain it rejects throws before it can be stored
			// in the field below.
			platformTrustManager().checkServerTrusted(chain, authType);
			if (this.certificates == null) {
				this.certificates = chain;
				System.out.println("init at checkServerTrusted");
			}
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}
	};

	private BufferedReader getInputReader(HttpURLConnection uc)
			throws UnsupportedEncodingException, IOException {
		BufferedReader reader;
		String ct = uc.getContentEncoding();
		// Any Content-Encoding containing "gzip" gets unzipped, "x-gzip" included. The text is
		// decoded with ENCODE whatever charset the response declares.
		if (ct != null && ct.indexOf("gzip") != -1) {
			reader = new BufferedReader(new InputStreamReader(
					new GZIPInputStream(uc.getInputStream()), ENCODE));
		} else {
			reader = new BufferedReader(new InputStreamReader(
					uc.getInputStream(), ENCODE));
		}
		return reader;
	}

	private String prepareParam(Map<String, Object> paramMap)
			throws UnsupportedEncodingException {
		StringBuffer sb = new StringBuffer();
		// A null or empty map gives "", so a GET still receives a trailing "?" and a POST an empty
		// body.
		if (paramMap == null || paramMap.isEmpty()) {
			return "";
		}

		Iterator iterator = paramMap.entrySet().iterator();
		for (; iterator.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();

			String key = URLEncoder.encode((String) entry.getKey(), ENCODE);
			String value = URLEncoder.encode(entry.getValue().toString(),
					ENCODE);
			// The buffer stays empty until the first pair is appended, so "&" goes only before the
			// second and later pairs. For example, {a:"1 2", b:"x"} becomes "a=1+2&b=x", since
			// URLEncoder turns a space into "+".
			if (sb.length() >= 1) {
				sb.append("&");
			}
			sb.append(key).append("=").append(value);
		}
		return sb.toString();
	}

	private void setDefHead(Map<String, String> head) {

		// The key match is case-sensitive, and the caller's map is changed in place.
		if (!head.containsKey("Content-Type")) {
			head.put("Content-Type", "application/x-www-form-urlencoded");
		}
	}

	/**
	 * Passing null headers means only the default Content-Type is sent.
	 */
	public String connectURL(String url, Map<String, Object> paramMap,
			String method) throws KeyManagementException,
			MalformedURLException, NoSuchAlgorithmException,
			NoSuchProviderException, IOException {

		return connectURL(url, paramMap, null, method);
	}

	public String connectURL(String url, Map<String, Object> paramMap,
			Map<String, String> head, String method) throws MalformedURLException,
			IOException, KeyManagementException, NoSuchAlgorithmException,
			NoSuchProviderException {

		StringBuffer result = new StringBuffer();
		// Parameters are appended only for GET. For a method that is neither GET nor POST they are
		// dropped.
		if (method.equalsIgnoreCase(CONNECTION_TYPE_GET)) {
			url = url + "?"
					+ new String(prepareParam(paramMap).getBytes(ENCODE), ENCODE);
		}

		HttpURLConnection conn;
		// A URL shorter than five characters makes substring throw
		// StringIndexOutOfBoundsException.
		if ("https".equalsIgnoreCase(url.substring(0, 5))) {
			// This changes the JVM-wide default, so later HttpsURLConnections created anywhere in
			// the process also use this verifier.
			HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
			conn = (HttpsURLConnection) new URL(url).openConnection();

			javax.net.ssl.TrustManager[] tm = { certificationTrustManager };
			// Throws NoSuchProviderException if no provider named "SunJSSE" is installed.
			SSLContext sslContext = SSLContext.getInstance("SSL", "SunJSSE");
			sslContext.init(null, tm, new java.security.SecureRandom());// 取得SSL的SSLContext对象
			SSLSocketFactory ssf = sslContext.getSocketFactory();// 从上述SSLContext对象中得到SSLSocketFactory对象

			((HttpsURLConnection) conn).setSSLSocketFactory(ssf);
		} else {
			conn = (HttpURLConnection) new URL(url).openConnection();
		}

		// Only POST is set explicitly. Any other method leaves the connection on its default, GET.
		if (method.equalsIgnoreCase(CONNECTION_TYPE_POST)) {
			conn.setRequestMethod(CONNECTION_TYPE_POST);
		}

		if (head == null) {
			head = new HashMap<String, String>();
		}
		setDefHead(head);

		for (Map.Entry<String, String> entry : head.entrySet()) {
			conn.setRequestProperty(entry.getKey(), entry.getValue());
		}

		// A static setting, so it applies to every HttpURLConnection in the process, not just this
		// one.
		HttpURLConnection.setFollowRedirects(true);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.connect();

		// The outer finally disconnects even when writing or reading fails.
		try {
			if (method.equalsIgnoreCase(CONNECTION_TYPE_POST)) {
				OutputStream out = conn.getOutputStream();
				try {
					out.write(prepareParam(paramMap).getBytes(ENCODE));
					out.flush();
				} finally {
					out.close();
				}
			}

			BufferedReader reader = getInputReader(conn);
			try {
				String line;
				// readLine drops line terminators, so a body of "a\nb" comes back as "ab".
				while ((line = reader.readLine()) != null) {
					result.append(line);
				}
			} finally {
				reader.close();
			}
			return result.toString();
		} finally {
			conn.disconnect();
		}

	}

	/**
	 * Sets process-wide system properties. Nothing else in this class reads them.
	 */
	public void setSSL(String path, String pwd) {
		System.setProperty("javax.net.ssl.trustStore", path);
		System.setProperty("javax.net.ssl.trustStorePassword", pwd);
	}
}
