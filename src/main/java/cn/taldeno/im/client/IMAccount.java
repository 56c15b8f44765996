package cn.taldeno.im.client;

import java.io.Serializable;

/**
 * IM登录账号
 */
public class IMAccount implements Serializable {

	private static final long serialVersionUID = -3275530160405378615L;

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

	@Override
	public String toString() {
		return "IMAccount[" + username + "]";
	}
}
