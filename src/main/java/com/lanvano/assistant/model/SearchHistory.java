/*
 * Holds one search keyword as an entry kept by the preferences store.
 */
package com.lanvano.assistant.model;

import cn.taldeno.core.util.store.SharedPreferencesDTO;

public class SearchHistory extends SharedPreferencesDTO<SearchHistory> {
	private String keyword;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	@Override
	public boolean isSame(SearchHistory other) {
		// Two entries are the same when their keywords are equal or both null. Case counts, so
		// "Home" and "home" differ.
		return keyword == null ? other.keyword == null : keyword.equals(other.keyword);
	}
}
