/*
 * Holds one customer as a shared-preferences record: id, name, project name, phone, a list of
 * House entries, a LogData entry, integer flags and status, sex, and three free-text strings.
 * isSame tells records apart by c_id alone, so every other field may differ between two records
 * that still match.
 */
package com.lanvano.assistant.model;

import cn.taldeno.core.util.store.SharedPreferencesDTO;

import java.util.List;

public class Client extends SharedPreferencesDTO<Client> {

	private String c_id;
	private String c_name;
	private String c_prjname;
	private String c_phone;
	private List<House> c_houses;
	private int c_isfocus;
	private String c_desc;
	private LogData c_log;
	private int c_isread;
	private int c_status;
	private String zongjia;
	private String quyu;
	private String huxing;
	private int sex;

	public String getC_id() {
		return c_id;
	}

	public void setC_id(String c_id) {
		this.c_id = c_id;
	}

	public String getC_name() {
		return c_name;
	}

	public void setC_name(String c_name) {
		this.c_name = c_name;
	}

	public String getC_phone() {
		return c_phone;
	}

	public void setC_phone(String c_phone) {
		this.c_phone = c_phone;
	}

	/**
	 * Returns the stored list itself, so any change a caller makes to it shows up in this client.
	 */
	public List<House> getC_houses() {
		return c_houses;
	}

	/**
	 * Keeps the given list reference rather than a copy.
	 */
	public void setC_houses(List<House> c_houses) {
		this.c_houses = c_houses;
	}

	public int getC_isfocus() {
		return c_isfocus;
	}

	public void setC_isfocus(int c_isfocus) {
		this.c_isfocus = c_isfocus;
	}

	public String getC_desc() {
		return c_desc;
	}

	public void setC_desc(String c_desc) {
		this.c_desc = c_desc;
	}

	public int getC_isread() {
		return c_isread;
	}

	public void setC_isread(int c_isread) {
		this.c_isread = c_isread;
	}

	public String getC_prjname() {
		return c_prjname;
	}

	public void setC_prjname(String c_prjname) {
		this.c_prjname = c_prjname;
	}

	/**
	 * Compares ids only; o's id must be non-null because equals is called on it, while a null id
	 * on this side just yields false.
	 */
	@Override
	public boolean isSame(Client o) {
		String aId = o.getC_id();
		String bId = this.getC_id();
		return aId.equals(bId);
	}

	public String getZongjia() {
		return zongjia;
	}

	public void setZongjia(String zongjia) {
		this.zongjia = zongjia;
	}

	public String getQuyu() {
		return quyu;
	}

	public void setQuyu(String quyu) {
		this.quyu = quyu;
	}

	public String getHuxing() {
		return huxing;
	}

	public void setHuxing(String huxing) {
		this.huxing = huxing;
	}

	public LogData getC_log() {
		return c_log;
	}

	public void setC_log(LogData c_log) {
		this.c_log = c_log;
	}

	public int getC_status() {
		return c_status;
	}

	public void setC_status(int c_status) {
		this.c_status = c_status;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

}
