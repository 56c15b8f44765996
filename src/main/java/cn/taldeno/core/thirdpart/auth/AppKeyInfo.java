/*
 * Holds one third-party app's registration: a type matching the Thirdpart TYPE_ constants, plus
 * the key, secret and redirect URI. ThirdPartAuthActivity sends the key as client_id and the
 * redirect URI as redirect_uri, and uses the type to pick the authorize URL.
 */
package cn.taldeno.core.thirdpart.auth;

public class AppKeyInfo {

	private int type;
	private String app_key;
	private String app_secret;
	private String redirect_uri;

	public AppKeyInfo(int type, String app_key, String app_secret,
			String redirect_uri) {
		this.type = type;
		this.app_key = app_key;
		this.app_secret = app_secret;
		this.redirect_uri = redirect_uri;
	}

	public String getApp_key() {
		return app_key;
	}

	public String getApp_secret() {
		return app_secret;
	}

	public String getRedirect_uri() {
		return redirect_uri;
	}

	public int getType() {
		return type;
	}

	public void setApp_key(String app_key) {
		this.app_key = app_key;
	}

	public void setApp_secret(String app_secret) {
		this.app_secret = app_secret;
	}

	public void setRedirect_uri(String redirect_uri) {
		this.redirect_uri = redirect_uri;
	}

	public void setType(int type) {
		this.type = type;
	}
}
