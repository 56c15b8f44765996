package cn.taldeno.core.bean.common;

/**
 * Result code (0 ok, 1 no network, 2 request error, 3 parse error) and data of a task.
 */
public class CommonTaskInfo<V> {
	private int result;
	private V data;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public V getData() {
		return data;
	}

	public void setData(V data) {
		this.data = data;
	}
}
