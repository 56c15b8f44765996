package cn.taldeno.core.bean.common;

/**
 * The server's reply envelope: result (1 = ok), msg and data (JSON text).
 */
public class CommonResultInfo {
	private int result;
	private String msg;
	private String data;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
