/*
 * Wraps the inherited get and post calls into typed helpers that return a raw response string, a
 * list of objects or a single object. Every request helper first checks connectivity through
 * DeviceUtil and throws NetworkUnavailableException before any request is made. It then runs the
 * request and wraps any failure in HtppApiException. For typed results it parses the text as a
 * JSONArray or JSONObject and passes each JSON object with the runtime class of the sample
 * argument to ReflectUtil.copy, wrapping any parse or copy failure in HttpParseException. The
 * overrides at the end feed fixed connection settings and an extra request header to BaseHttpAPI.
 */
package cn.taldeno.core.http;

import android.content.Context;

import cn.taldeno.core.application.BaseApplication;
import cn.taldeno.core.bean.VersionInfo;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.json.JSONArray;
import cn.taldeno.core.json.JSONObject;
import cn.taldeno.core.reflect.ReflectUtil;
import cn.taldeno.core.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.message.BasicNameValuePair;

/**
 * 此类是具体实现类的基类，主要编写业务接口的外壳。
 */
public abstract class HttpAPIAdapter extends BaseHttpAPI {

	/**
	 * Needed for the connectivity check in each request helper and for the header step, which
	 * casts it to BaseApplication.
	 */
	private Context context;

	public HttpAPIAdapter(Context context) {
		this.context = context;
	}

	public abstract VersionInfo getAppNewVersion();

	/**
	 * 获取列表
	 */
	public <T> List<T> getListWithString(String result, T t)
			throws HttpParseException {
		// Makes no request; it only parses text. The sample t serves only for t.getClass(), so a
		// null t throws inside the try and comes back as HttpParseException. For example, "[]"
		// yields an empty list, and "[{..},{..}]" yields two copies in array order.
		try {

			JSONArray ja = new JSONArray(result);

			List<T> t1 = new ArrayList<T>();

			if (ja != null) {
				for (int i = 0; i < ja.length(); i++) {
					t1.add((T) ReflectUtil.copy(t.getClass(),
							ja.getJSONObject(i)));
				}
			}
			return t1;
		} catch (Exception ex) {

			// The raw text goes into the message so the failing payload shows up in the log.
			throw new HttpParseException("data parese  occurs exception:"
					+ result, ex);

		}
	}

	/**
	 * Order is connectivity check, then request, then parse. Each stage has its own exception
	 * type, so a caller can tell an offline device, a failed request and an unreadable body apart.
	 */
	public <T> List<T> getWithList(String url, List<NameValuePair> nvps, T t)
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException {
		// Comes before get so an offline device fails fast without opening a connection.
		if (!DeviceUtil.isNetConnect(context)) {

			throw new NetworkUnavailableException("Network Unavailable.");
		}

		String result;

		try {
			result = get(url, nvps);

		} catch (Exception ex) {

			// The catch takes every Exception, runtime ones included, so any failure inside get
			// reaches the caller as HtppApiException.
			throw new HtppApiException("getWithList occurs exception", ex);
		}

		try {

			List<T> t1 = new ArrayList<T>();

			JSONArray ja = new JSONArray(result);

			if (ja != null) {
				for (int i = 0; i < ja.length(); i++) {
					t1.add((T) ReflectUtil.copy(t.getClass(),
							ja.getJSONObject(i)));
				}
			}
			return t1;

		} catch (Exception ex) {

			// Any text that does not parse as an array, or any element ReflectUtil.copy rejects,
			// lands here.
			throw new HttpParseException("data parese  occurs exception:"
					+ result, ex);
		}
	}

	/**
	 * Same as the list-based overload, except that the map is first turned into name-value pairs.
	 */
	public <T> List<T> getWithList(String url, Map<String, String> params, T t)
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException {

		if (!DeviceUtil.isNetConnect(context)) {

			throw new NetworkUnavailableException("Network Unavailable.");
		}

		String result;

		try {

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();

			// The conversion sits inside the request try, so a null params map or a null key or
			// value throws a NullPointerException that surfaces as HtppApiException, not as a
			// parse error. Pair order follows the map's iteration order.
			for (Map.Entry<String, String> entry : params.entrySet()) {

				nvps.add(new BasicNameValuePair(entry.getKey().toString(), entry
						.getValue().toString()));
			}

			result = get(url, nvps);

		} catch (Exception ex) {

			throw new HtppApiException("getWithList occurs exception", ex);
		}

		try {

			List<T> t1 = new ArrayList<T>();

			JSONArray ja = new JSONArray(result);

			if (ja != null) {
				for (int i = 0; i < ja.length(); i++) {
					t1.add((T) ReflectUtil.copy(t.getClass(),
							ja.getJSONObject(i)));
				}
			}
			return t1;

		} catch (Exception ex) {

			throw new HttpParseException("data parese  occurs exception:"
					+ result, ex);
		}

	}

	/**
	 * Expects the body to be a single JSON object. An array body fails the JSONObject constructor
	 * and becomes HttpParseException.
	 */
	public <T> T getWithObject(String url, List<NameValuePair> nvps, T t)
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException {
		String result;

		if (!DeviceUtil.isNetConnect(context)) {

			throw new NetworkUnavailableException("Network Unavailable.");
		}

		try {

			result = get(url, nvps);

		} catch (Exception ex) {

			throw new HtppApiException("getWithObject occurs exception", ex);
		}

		try {

			return (T) ReflectUtil.copy(t.getClass(), new JSONObject(result));
		} catch (Exception ex) {
			// This overload and the timeout overload print the stack trace and leave the raw body
			// out of the message, unlike the other parsing helpers.
			ex.printStackTrace();
			throw new HttpParseException("data parese  occurs exception:", ex);
		}
	}

	/**
	 * Same as the overload above, but connTimeout goes to the three-argument get for this call
	 * only.
	 */
	public <T> T getWithObject(String url, List<NameValuePair> nvps, T t,
			int connTimeout) throws HtppApiException,
			NetworkUnavailableException, HttpParseException {
		String result;

		if (!DeviceUtil.isNetConnect(context)) {

			throw new NetworkUnavailableException("Network Unavailable.");
		}

		try {

			result = get(url, nvps, connTimeout);

		} catch (Exception ex) {

			throw new HtppApiException("getWithObject occurs exception", ex);
		}

		try {
			return (T) ReflectUtil.copy(t.getClass(), new JSONObject(result));
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new HttpParseException("data parese  occurs exception:", ex);
		}
	}

	/**
	 * Map form of getWithObject, converting params to pairs inside the request try so conversion
	 * errors count as request failures.
	 */
	public <T> T getWithObject(String url, Map<String, String> params, T t)
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException {
		String result;

		if (!DeviceUtil.isNetConnect(context)) {

			throw new NetworkUnavailableException("Network Unavailable.");
		}

		try {

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();

			for (Map.Entry<String, String> entry : params.entrySet()) {

				nvps.add(new BasicNameValuePair(entry.getKey().toString(), entry
						.getValue().toString()));
			}

			result = get(url, nvps);

		} catch (Exception ex) {

			throw new HtppApiException("getWithObject occurs exception", ex);
		}

		try {

			return (T) ReflectUtil.copy(t.getClass(), new JSONObject(result));

		} catch (Exception ex) {

			throw new HttpParseException("data parese  occurs exception:"
					+ result, ex);
		}

	}

	/**
	 * Returns the body unparsed, so only the connectivity and request exceptions can be thrown.
	 * The wrapped message still reads "getWithObject".
	 */
	public String getWithString(String url, List<NameValuePair> nvps)
			throws HtppApiException, NetworkUnavailableException {
		if (!DeviceUtil.isNetConnect(context)) {

			throw new NetworkUnavailableException("Network Unavailable.");
		}

		try {

			return get(url, nvps);

		} catch (Exception ex) {

			throw new HtppApiException("getWithObject occurs exception", ex);
		}
	}

	/**
	 * Passes connTimeout through to get for this request.
	 */
	public String getWithString(String url, List<NameValuePair> nvps,
			int connTimeout) throws HtppApiException,
			NetworkUnavailableException {
		if (!DeviceUtil.isNetConnect(context)) {

			throw new NetworkUnavailableException("Network Unavailable.");
		}

		try {

			return get(url, nvps, connTimeout);

		} catch (Exception ex) {

			throw new HtppApiException("getWithObject occurs exception", ex);
		}
	}

	/**
	 * The map-to-pair loop runs inside the try, so a null entry surfaces as HtppApiException.
	 */
	public String getWithString(String url, Map<String, String> params)
			throws HtppApiException, NetworkUnavailableException {
		if (!DeviceUtil.isNetConnect(context)) {

			throw new NetworkUnavailableException("Network Unavailable.");
		}

		try {

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();

			for (Map.Entry<String, String> entry : params.entrySet()) {

				nvps.add(new BasicNameValuePair(entry.getKey().toString(), entry
						.getValue().toString()));
			}

			return get(url, nvps);

		} catch (Exception ex) {

			throw new HtppApiException("getWithObject occurs exception", ex);
		}
	}

	/**
	 * Combines the map conversion with a per-call connection timeout.
	 */
	public String getWithString(String url, Map<String, String> params,
			int connTimeout) throws HtppApiException,
			NetworkUnavailableException {
		if (!DeviceUtil.isNetConnect(context)) {

			throw new NetworkUnavailableException("Network Unavailable.");
		}

		try {

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();

			for (Map.Entry<String, String> entry : params.entrySet()) {

				nvps.add(new BasicNameValuePair(entry.getKey().toString(), entry
						.getValue().toString()));
			}

			return get(url, nvps, connTimeout);

		} catch (Exception ex) {

			throw new HtppApiException("getWithObject occurs exception", ex);
		}
	}

	/**
	 * Does the same conversion the Map overloads write out inline. A null key or value throws
	 * NullPointerException from toString, and the pair order follows the map's iteration order.
	 */
	public List<NameValuePair> mapParams2ListParams(Map<String, String> prams) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();

		for (Map.Entry<String, String> entry : prams.entrySet()) {

			nvps.add(new BasicNameValuePair(entry.getKey().toString(), entry
					.getValue().toString()));
		}
		return nvps;
	}

	/**
	 * POST form of getWithList. Request failures carry the message text "getWithList".
	 */
	public <T> List<T> postWithList(String url, List<NameValuePair> nvps, T t)
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException {
		if (!DeviceUtil.isNetConnect(context)) {

			throw new NetworkUnavailableException("Network Unavailable.");
		}

		String result;

		try {
			result = post(url, nvps);

		} catch (Exception ex) {

			throw new HtppApiException("getWithList occurs exception", ex);
		}

		try {

			List<T> t1 = new ArrayList<T>();

			JSONArray ja = new JSONArray(result);

			if (ja != null) {
				for (int i = 0; i < ja.length(); i++) {
					t1.add((T) ReflectUtil.copy(t.getClass(),
							ja.getJSONObject(i)));
				}
			}
			return t1;

		} catch (Exception ex) {

			throw new HttpParseException("data parese  occurs exception:"
					+ result, ex);
		}
	}

	/**
	 * The multipart entity goes to post as it is, so file or binary parts need no name-value
	 * conversion.
	 */
	public <T> List<T> postWithList(String url, MultipartEntity inputMpe, T t)
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException {

		if (!DeviceUtil.isNetConnect(context)) {

			throw new NetworkUnavailableException("Network Unavailable.");
		}

		String result;

		try {
			result = post(url, inputMpe);

		} catch (Exception ex) {

			throw new HtppApiException("postWithObject occurs exception", ex);
		}

		try {

			List<T> ts = new ArrayList<T>();

			JSONArray ja = new JSONArray(result);

			if (ja != null) {
				for (int i = 0; i < ja.length(); i++) {
					ts.add((T) ReflectUtil.copy(t.getClass(),
							ja.getJSONObject(i)));
				}
			}
			return ts;

		} catch (Exception ex) {

			throw new HttpParseException("data parese  occurs exception:"
					+ result, ex);
		}

	}

	/**
	 * Sends the pairs by post and copies the single JSON object in the reply onto a new instance
	 * of t's class.
	 */
	public <T> T postWithObject(String url, List<NameValuePair> nvps, T t)
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException {
		String result;

		if (!DeviceUtil.isNetConnect(context)) {

			throw new NetworkUnavailableException("Network Unavailable.");
		}

		try {

			result = post(url, nvps);

		} catch (Exception ex) {

			throw new HtppApiException("postWithObject occurs exception", ex);
		}

		try {

			return (T) ReflectUtil.copy(t.getClass(), new JSONObject(result));

		} catch (Exception e) {

			throw new HttpParseException("data parese  occurs exception:"
					+ result, e);

		}

	}

	/**
	 * The map is converted inside the request try, so a null params map is reported as
	 * HtppApiException.
	 */
	public <T> T postWithObject(String url, Map<String, String> params, T t)
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException {
		String result;

		if (!DeviceUtil.isNetConnect(context)) {

			throw new NetworkUnavailableException("Network Unavailable.");
		}

		try {

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();

			for (Map.Entry<String, String> entry : params.entrySet()) {

				nvps.add(new BasicNameValuePair(entry.getKey().toString(), entry
						.getValue().toString()));
			}

			result = post(url, nvps);

		} catch (Exception ex) {

			throw new HtppApiException("postWithObject occurs exception", ex);
		}

		try {

			return (T) ReflectUtil.copy(t.getClass(), new JSONObject(result));

		} catch (Exception ex) {

			throw new HttpParseException("data parese  occurs exception:"
					+ result, ex);
		}

	}

	/**
	 * Multipart POST whose reply must be one JSON object. On a parse failure the raw reply is kept
	 * in the message.
	 */
	public <T> T postWithObject(String url, MultipartEntity inputMpe, T t)
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException {
		if (!DeviceUtil.isNetConnect(context)) {

			throw new NetworkUnavailableException("Network Unavailable.");
		}

		String result;

		try {
			result = post(url, inputMpe);

		} catch (Exception ex) {

			throw new HtppApiException("postWithObject occurs exception", ex);
		}

		try {
			return (T) ReflectUtil.copy(t.getClass(), new JSONObject(result));

		} catch (Exception e) {

			throw new HttpParseException("data parese  occurs exception:"
					+ result, e);
		}

	}

	/**
	 * The overrides from here on return fixed settings for BaseHttpAPI to read.
	 */
	@Override
	public String setCharEncode() {

		return "UTF-8";
	}

	@Override
	public int setConnectTimeOut() {

		// 30 * 1000 evaluates to 30000.
		return 30 * 1000;
	}

	@Override
	public int setHttpPort() {

		return 80;
	}

	@Override
	public int setHttpsPort() {

		return 443;
	}

	/**
	 * Returns true to turn on the base class's gzip option.
	 */
	@Override
	public boolean setUSEGIZP() {

		return true;
	}

	@Override
	protected void setDeaultRequestHeader(AbstractHttpMessage msg) {

		// The base defaults are added first, and then the extra header is appended.
		super.setDeaultRequestHeader(msg);

		// The cast requires the constructor's context to be a BaseApplication, otherwise every
		// request throws ClassCastException here. addHeader appends, so a "d" header already set
		// by the base stays alongside this one.
		msg.addHeader("d", ((BaseApplication) context).getDigest());
	}

	/**
	 * Writes the inherited CHARENCODE field directly and bypasses setCharEncode, which keeps
	 * returning "UTF-8".
	 */
	public void setEncode(String encode) {

		this.CHARENCODE = encode;
	}
}
