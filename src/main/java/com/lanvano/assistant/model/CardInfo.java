/*
 * Holds a bank card's name, deposit name, number and id, and derives two masked forms of the
 * number for display.
 */
package com.lanvano.assistant.model;

import cn.taldeno.core.bean.BaseBean;

public class CardInfo extends BaseBean{
	
	private String name;
	private String depositname;
	private String banknumber;
	private String id;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDepositname() {
		return depositname;
	}
	public void setDepositname(String depositname) {
		this.depositname = depositname;
	}
	public String getBanknumber() {
		return banknumber;
	}
	public void setBanknumber(String banknumber) {
		this.banknumber = banknumber;
	}
	
	/**
	 * A number shorter than 6 characters comes back whole; a longer one gives only its last four,
	 * e.g. 1234567890 gives 7890.
	 */
	public String getEndFourNum(){
		return banknumber.length()<6?banknumber:banknumber.substring(banknumber.length()-4);
	}
	/**
	 * Keeps the first four and last four characters with seven stars between them, e.g. 1234567890
	 * gives 1234*******7890.
	 */
	public String getEncryNum(){
		int length = banknumber.length();
		return length<6?banknumber:banknumber.substring(0, 4)+"*******"+banknumber.substring(length-4);
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	

}
