/*
 * Carries one user's profile as a plain bean: mostly string fields, a few int flags and counters,
 * nested total objects and two lists. Each is read and written through a getter and setter that
 * store or return the value as given, with no checks or conversion. Any object field may therefore
 * be null, and the int fields read 0 until set. getShowName is the only method that derives a
 * value, choosing between the remark name and the nickname.
 */
package com.lanvano.assistant.model;

import android.text.TextUtils;

import cn.taldeno.core.bean.BaseBean;

import java.util.List;

public class User extends BaseBean{
	/**
	 * Fixed stream version for Java serialization; when instances are serialized, changing this
	 * number makes copies written with the old value fail to read back.
	 */
	private static final long serialVersionUID = -1766057704183637289L;
    //用户ID
	private String u_id;
    //用户登录名
	private String u_username;
    //真实姓名
	private String u_realname;
    //头像地址
	private String u_avater;
    //性别
	private String u_gender;
    //用户账号下金额
	private String u_money;
    //城市
	private String u_city;
    //地址 
	private String u_address;
    //积分信息
	private PointTotalInfo pointinfo;
    //佣金信息
	private MoneyTotalInfo salaryinfo;
    //提现申请信息
	private CashTotalInfo cashinfo;
    //用户等级信息
	private LevelTotalInfo creditinfo;
    //用户自己推广码
	private String u_reccode;
	private SignInfo qiandao;
    
    //用户昵称
	private String u_nickname;
    
    //用户身份证号码
	private String u_idnum;
    
    //用户门店名称
	private String u_shopname;
	private String u_openId;
	/**
	 * Counter kept as a primitive int, so an unset value reads 0 rather than null.
	 */
	private int u_topiccount;
    //是否是好友
	private int u_isfriend;
    
	/**
	 * The getter hands back this same list object and the setter keeps the caller's reference, so
	 * a change made on either side is seen through this bean; it may be null.
	 */
	private List<ExperienceInfo> u_workexperience;
    
	/**
	 * Same reference rule as the work experience list: stored and returned without copying,
	 * possibly null.
	 */
	private List<String> u_tag;
	private String u_cpname;
	private String u_cpavater;
    
	private String u_phone;
    //用户重新设置的名字
	private String u_remarkname;
	private String u_cpposition;
	/**
	 * Primitive int, 0 until set; this class only stores and returns it.
	 */
	private int u_type;
	
	public String getU_id() {
		return u_id;
	}
	public void setU_id(String u_id) {
		this.u_id = u_id;
	}
	public String getU_username() {
		return u_username;
	}
	public void setU_username(String u_username) {
		this.u_username = u_username;
	}
	public String getU_realname() {
		return u_realname;
	}
	public void setU_realname(String u_realname) {
		this.u_realname = u_realname;
	}
	public String getU_avater() {
		return u_avater;
	}
	public void setU_avater(String u_avater) {
		this.u_avater = u_avater;
	}
	public String getU_gender() {
		return u_gender;
	}
	public void setU_gender(String u_gender) {
		this.u_gender = u_gender;
	}
	/**
	 * The amount is kept as text exactly as received; this class does no numeric parsing or
	 * rounding.
	 */
	public String getU_money() {
		return u_money;
	}
	public void setU_money(String u_money) {
		this.u_money = u_money;
	}
	public String getU_city() {
		return u_city;
	}
	public void setU_city(String u_city) {
		this.u_city = u_city;
	}
	public String getU_address() {
		return u_address;
	}
	public void setU_address(String u_address) {
		this.u_address = u_address;
	}
	public PointTotalInfo getPointinfo() {
		return pointinfo;
	}
	public void setPointinfo(PointTotalInfo pointinfo) {
		this.pointinfo = pointinfo;
	}
	public MoneyTotalInfo getSalaryinfo() {
		return salaryinfo;
	}
	public void setSalaryinfo(MoneyTotalInfo salaryinfo) {
		this.salaryinfo = salaryinfo;
	}
	public CashTotalInfo getCashinfo() {
		return cashinfo;
	}
	public void setCashinfo(CashTotalInfo cashinfo) {
		this.cashinfo = cashinfo;
	}
	public LevelTotalInfo getCreditinfo() {
		return creditinfo;
	}
	public void setCreditinfo(LevelTotalInfo creditinfo) {
		this.creditinfo = creditinfo;
	}
	public String getU_reccode() {
		return u_reccode;
	}
	public void setU_reccode(String u_reccode) {
		this.u_reccode = u_reccode;
	}
	public SignInfo getQiandao() {
		return qiandao;
	}
	public void setQiandao(SignInfo qiandao) {
		this.qiandao = qiandao;
	}
	public String getU_nickname() {
		return u_nickname;
	}
	public void setU_nickname(String u_nickname) {
		this.u_nickname = u_nickname;
	}
	public String getU_idnum() {
		return u_idnum;
	}
	public void setU_idnum(String u_idnum) {
		this.u_idnum = u_idnum;
	}
	public String getU_shopname() {
		return u_shopname;
	}
	public void setU_shopname(String u_shopname) {
		this.u_shopname = u_shopname;
	}
	public String getU_openId() {
		return u_openId;
	}
	public void setU_openId(String u_openId) {
		this.u_openId = u_openId;
	}
	public int getU_topiccount() {
		return u_topiccount;
	}
	public void setU_topiccount(int u_topiccount) {
		this.u_topiccount = u_topiccount;
	}
	public int getU_isfriend() {
		return u_isfriend;
	}
	public void setU_isfriend(int u_isfriend) {
		this.u_isfriend = u_isfriend;
	}
	public List<ExperienceInfo> getU_workexperience() {
		return u_workexperience;
	}
	public void setU_workexperience(List<ExperienceInfo> u_workexperience) {
		this.u_workexperience = u_workexperience;
	}
	public List<String> getU_tag() {
		return u_tag;
	}
	public void setU_tag(List<String> u_tag) {
		this.u_tag = u_tag;
	}
	public String getU_cpname() {
		return u_cpname;
	}
	public void setU_cpname(String u_cpname) {
		this.u_cpname = u_cpname;
	}
	public String getU_cpavater() {
		return u_cpavater;
	}
	public void setU_cpavater(String u_cpavater) {
		this.u_cpavater = u_cpavater;
	}
	public String getU_phone() {
		return u_phone;
	}
	public void setU_phone(String u_phone) {
		this.u_phone = u_phone;
	}
	public String getU_remarkname() {
		return u_remarkname;
	}
	public void setU_remarkname(String u_remarkname) {
		this.u_remarkname = u_remarkname;
	}
	
	/**
	 * Returns u_remarkname when it is neither null nor empty, otherwise u_nickname unchanged,
	 * which may itself be null or empty. Example: remark "" and nickname "A" give "A"; remark "B"
	 * gives "B" whatever the nickname.
	 */
	public String getShowName(){
		if(!TextUtils.isEmpty(u_remarkname)){
			return u_remarkname;
		}else{
			return u_nickname;
		}
	}
	
	public String getU_cpposition() {
		return u_cpposition;
	}
	public void setU_cpposition(String u_cpposition) {
		this.u_cpposition = u_cpposition;
	}
	public int getU_type() {
		return u_type;
	}
	public void setU_type(int u_type) {
		this.u_type = u_type;
	}

}
