package cn.taldeno.core.thirdpart.auth.dto;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * 授权码实体类
 * 
 */
public class AccessToken {

	public static final String UID = "uid";
	public static final String EXPIRES = "expires_in";
	public static final String OPENID = "openid";
	public static final String TOKEN = "access_token";
	/**
	 * Absolute expiry time in epoch milliseconds; 0 means no expiry, which isSessionValid treats
	 * as never expiring.
	 */
	private long expiresIn = 0;
	private String openid;
	private String uid;
	private String token;

	private String tokenSecret;

	public AccessToken() {
	}

	/**
	 * Reads only access_token and expires_in, so a missing expires_in leaves expiresIn at 0; uid
	 * and openid must be set by the caller.
	 */
	public AccessToken(Bundle bundle) {
		this.token = bundle.getString("access_token");
		this.setExpiresIn(bundle.getString("expires_in"));
	}

	/**
	 * Creates a token with its token secret.
	 * 
	 * @param token
	 *            the access token.
	 * @param secret
	 *            the token secret.
	 */
	public AccessToken(String token, String secret) {
		this.token = token;
		this.tokenSecret = secret;
	}

	/**
	 * Creates a token with its token secret and expiration time.
	 * 
	 * @param expiresIn
	 *            expiration time in seconds from now, "0" or null for none.
	 */
	public AccessToken(String token, String secret, String expiresIn) {
		this.token = token;
		this.tokenSecret = secret;
		if (expiresIn != null && !expiresIn.equals("0")) {
			this.setExpiresIn(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
		}
	}

	public long getExpiresIn() {
		return expiresIn;
	}

	public String getOpenid() {
		return openid;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	public String getUid() {
		return uid;
	}

	/**
	 * Use this method to check if the session is still valid using a heuristic
	 * based on its expiration time, or the standard one if not available.
	 * 
	 * @return true if the session is valid
	 */
	public boolean isSessionValid() {
		// Valid only with a non-empty token, and either no expiry (0) or the current time still
		// before the expiry.
		return (!TextUtils.isEmpty(token)) && ((getExpiresIn() == 0) || (System.currentTimeMillis() < getExpiresIn()));
	}

	/**
	 * Set the expires time.
	 * 
	 * @param expires
	 *            absolute expiration time in milliseconds.
	 */
	public void setExpiresIn(long expires) {
		this.expiresIn = expires;
	}

	/**
	 * Set the expires time.
	 * 
	 * @param expires
	 *            expiration time in seconds from now (in String format).
	 */
	public void setExpiresIn(String expires) {
		// Null or "0" leaves the current value unchanged rather than resetting it. For example,
		// "7200" becomes now + 7,200,000 ms. A non-numeric string throws NumberFormatException.
		if (expires != null && !expires.equals("0")) {
			this.setExpiresIn(System.currentTimeMillis() + Long.parseLong(expires) * 1000);
		}
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Sets the token secret.
	 * 
	 * @param tokenSecret
	 *            the token secret.
	 */
	public void setTokenSecret(String tokenSecret) {
		this.tokenSecret = tokenSecret;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
