package com.lanvano.assistant.model;

/**
 * One choice of a SelectPopWindow: a condition entry whose did is the key sent to the server and
 * whose dvalue is the name shown.
 */
public class SelectItem extends HouseSecondConditionDict {

	public SelectItem(String key, String name) {
		setDid(key);
		setDvalue(name);
	}

	public String getKey() {
		return getDid();
	}

	public String getName() {
		return getDvalue();
	}
}
