/*
 * Holds one push account (username, optional password, numeric account type and app) and converts
 * it to and from a pipe-joined serial string. getSerNo builds "username|accountType|app" and the
 * String constructor parses that same form back, so the password is never part of the serial
 * string.
 */
package cn.taldeno.apn.client;

import java.io.Serializable;

public class PullAccount implements Serializable {

	private static final long serialVersionUID = 7316859143942131623L;

	private int accountType;
	public static final int ACCOUNT_TYPE_DEVICE = 1;
	public static final int ACCOUNT_TYPE_PHONENO = 2;
	public static final int ACCOUNT_TYPE_OTHER = 3;

	private String app;
	private String password;
	private String username;

	// SerNo:username|accountType|app

	public PullAccount(String serNo) {
		// split takes a regex, so the pipe is escaped. For example, "u1|2|chat" gives username u1,
		// type 2 and app chat. Fewer than three items throws ArrayIndexOutOfBoundsException, and a
		// non-numeric type throws NumberFormatException.
		String[] serNoItems = serNo.split("\\|");
		this.username = serNoItems[0];
		this.accountType = Integer.parseInt(serNoItems[1]);
		this.app = serNoItems[2];
	}

	public PullAccount(String username, int accountType, String app) {
		super();
		this.username = username;
		this.accountType = accountType;
		this.app = app;
	}

	public PullAccount(String username, String password, int accountType,
			String app) {
		super();
		this.username = username;
		this.password = password;
		this.accountType = accountType;
		this.app = app;
	}

	public int getAccountType() {
		return accountType;
	}

	public String getApp() {
		return app;
	}

	public String getPassword() {
		return password;
	}

	public String getSerNo() {
		return this.username + "|" + this.accountType + "|" + this.app;
	}

	public String getUsername() {
		return username;
	}

	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}

	public void setApp(String app) {
		this.app = app;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
