/*
 * Pairs a text content with a list of picture strings. The setter keeps the caller's list itself,
 * so later changes to that list show here.
 */
package com.lanvano.assistant.model;

import cn.taldeno.core.bean.BaseBean;
import java.util.List;

public class TrendInfo extends BaseBean {
	private String content;
	private List<String> pic;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<String> getPic() {
		return pic;
	}

	public void setPic(List<String> pic) {
		this.pic = pic;
	}
}
