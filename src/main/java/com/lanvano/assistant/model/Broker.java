/*
 * Holds the logged-in broker's profile as a bean: login and personal details, review status, store
 * and agency, three picture paths, an account balance and three nested summaries. LoginResultInfo
 * carries it as its data, so one reply fills the whole tree.
 */
package com.lanvano.assistant.model;

import cn.taldeno.core.bean.BaseBean;

/**
 * The logged-in broker, as /broker/brokerInfo.do returns it.
 */
public class Broker extends BaseBean {
	/**
	 * Boxed, so it reads null until set, while the int money defaults to 0.
	 */
	private Long userId;//经纪人ID
	private String username;//登录名(手机号)
	private String name;//姓名
	private String sex;//性别
	private String status;//审核状态
	private String store;//门店
	private String storeId;//门店ID
	private String agency;//机构
	private String agencyId;//机构代码
	private String pic1;//身份证照片
	private String pic2;//头像
	private String pic3;//银行卡照片
	/**
	 * An int, so the balance holds whole units only and has no place for a fractional part.
	 */
	private int money;//账户余额
	/**
	 * Each of these nested beans stays null until set, so check for null before reading a total.
	 */
	private MoneyTotalInfo salaryinfo;//佣金信息
	private PointTotalInfo pointinfo;//积分信息
	/**
	 * Holds a credit level and a score, both 0 until set.
	 */
	private LevelTotalInfo creditinfo;//信用信息

	/**
	 * Returns the boxed value, so code that unboxes it to a long must handle null first.
	 */
	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStore() {
		return store;
	}

	public void setStore(String store) {
		this.store = store;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getAgency() {
		return agency;
	}

	public void setAgency(String agency) {
		this.agency = agency;
	}

	public String getAgencyId() {
		return agencyId;
	}

	public void setAgencyId(String agencyId) {
		this.agencyId = agencyId;
	}

	public String getPic1() {
		return pic1;
	}

	public void setPic1(String pic1) {
		this.pic1 = pic1;
	}

	public String getPic2() {
		return pic2;
	}

	public void setPic2(String pic2) {
		this.pic2 = pic2;
	}

	public String getPic3() {
		return pic3;
	}

	public void setPic3(String pic3) {
		this.pic3 = pic3;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public MoneyTotalInfo getSalaryinfo() {
		return salaryinfo;
	}

	public void setSalaryinfo(MoneyTotalInfo salaryinfo) {
		this.salaryinfo = salaryinfo;
	}

	public PointTotalInfo getPointinfo() {
		return pointinfo;
	}

	public void setPointinfo(PointTotalInfo pointinfo) {
		this.pointinfo = pointinfo;
	}

	public LevelTotalInfo getCreditinfo() {
		return creditinfo;
	}

	public void setCreditinfo(LevelTotalInfo creditinfo) {
		this.creditinfo = creditinfo;
	}
}
