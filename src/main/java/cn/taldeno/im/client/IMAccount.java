package cn.taldeno.im.client;

/**
 * IM登录账号
 */
public class IMAccount {

	private String username;
	private String password;

	public IMAccount(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
