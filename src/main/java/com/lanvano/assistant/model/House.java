/*
 * Holds one property listing as a mutable bean: text details, int flags, long start and end
 * values, coordinates, and lists of building, floor-plan, photo and operation-log records. Most
 * members are getter and setter pairs that store and return values directly, with no checks or
 * copying. getPhotoHomeSimple is the one derived view: on its first call it turns each
 * HouseTypeInfo in photohome into a HousePhotoInfo that carries only the name and url, and caches
 * that list in photohomeSimple. The cache is never cleared, so setPhotohome must run before the
 * first read of the simple list for the two to agree.
 */
package com.lanvano.assistant.model;

import cn.taldeno.core.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * No constructor or check is defined, so every field starts at its Java default until a setter
 * writes it: null for strings and lists, 0 for ints and longs, and 0.0 for doubles.
 */
public class House extends BaseBean{
	private long id;
	private String name;
	/**
	 * status and isnew are bare ints with no named values or range checks; an unset flag reads as
	 * 0, which looks the same as one set to 0 on purpose.
	 */
	private int status;
	private int isnew;
	private String pid;
	/**
	 * pic, listpic and impressionpic are separate holders; setting one never updates the others.
	 */
	private String pic;
	/**
	 * price is text kept apart from priceunit; nothing here parses or formats it, so the string is
	 * returned exactly as it was set.
	 */
	private String price;
	//多个物业合作模式
	private String coopers;
	//多个意向模式
	private String intents;
	//能带看的客户
	private int houseregers;
	//多种房源建筑类型
	private List<Building> building;
	private String buildingtype;
	//户型图
	private List<HouseTypeInfo> h_types;
	private String commision;
	//费用周期
	private String commisioncycle;
	//底价
	private String discount;
	//入驻周期
	private String staytime;
	//开发商名称
	private String kfs;
	//经纪人佣金
	private String brokerage;
	
	private String opentime;
	private String address;
	private String merit;
	/**
	 * impressionpic holds plain strings and is not linked to photoimpression; the two must be set
	 * separately.
	 */
	private List<String> impressionpic;//印象照片
	
	private String housetype;//物业类型
	
	
	private String customer;
	//电话保护提示
	private String protecttips;
	
	/**
	 * endtime and starttime are raw longs; nothing checks that starttime comes before endtime or
	 * fixes their unit.
	 */
	private long endtime;
	
	private String region;
	private String area;
	private String fitment;
	private String feature;
	private String homenum;
	private String carnum;
	private String volume;
	private String green;
	/**
	 * Unset coordinates read as 0.0, which is a real position, so a missing location cannot be
	 * told apart by its value alone.
	 */
	private double lat;
	private double lng;
	private String propertylife;
	private String license;
	//物业公司
	private String propertymc;
	private String propertyfees;
	/**
	 * isok_value is stored apart from the int isok; setIsok does not update it, so a caller that
	 * changes one must set the other to keep them matching.
	 */
	private String isok_value;
	private int visittime;
	private String priceunit;
	
	/**
	 * distance is a string supplied by the caller; it is not computed from lat and lng here.
	 */
	private String distance;
	private String tag;
	
	private String sellobject;
	
	private int yjShow;
	

	private int applystatus;
	
	private int isok;
	private String arrival;
	
	private long starttime;
	
	//点击收藏标签使用
	private int subscribe;
	//经纪人权益
	private String privilege;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getIsnew() {
		return isnew;
	}
	public void setIsnew(int isnew) {
		this.isnew = isnew;
	}
	
	//经纪人佣金提示
	private String prizebring;
	private String prizesubscribe;
	private String prizetrade;
	//规则详细
	private String ruledesc;
	public String getPrizebring() {
		return prizebring;
	}
	public void setPrizebring(String prizebring) {
		this.prizebring = prizebring;
	}
	public String getPrizesubscribe() {
		return prizesubscribe;
	}
	public void setPrizesubscribe(String prizesubscribe) {
		this.prizesubscribe = prizesubscribe;
	}
	
	public String getRuledesc() {
		return ruledesc;
	}
	public void setRuledesc(String ruledesc) {
		this.ruledesc = ruledesc;
	}
	
	public long getStarttime() {
		return starttime;
	}
	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}
	public long getEndtime() {
		return endtime;
	}
	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}
	
	public String getCommision() {
		return commision;
	}
	public void setCommision(String commision) {
		this.commision = commision;
	}
	
	
	public String getCommisioncycle() {
		return commisioncycle;
	}
	public void setCommisioncycle(String commisioncycle) {
		this.commisioncycle = commisioncycle;
	}
	private String judge;
	public String getJudge() {
		return judge;
	}
	public void setJudge(String judge) {
		this.judge = judge;
	}
	public String getManager() {
		return manager;
	}
	public void setManager(String manager) {
		this.manager = manager;
	}
	public String getManagerphone() {
		return managerphone;
	}
	public void setManagerphone(String managerphone) {
		this.managerphone = managerphone;
	}
	//项目经理及电话
	private String manager;
	private String managerphone;
	//标准化
	private String standard;
	public String getStandard() {
		return standard;
	}
	public void setStandard(String standard) {
		this.standard = standard;
	}
	public String getDiscount() {
		return discount;
	}
	public void setDiscount(String discount) {
		this.discount = discount;
	}
	public String getStaytime() {
		return staytime;
	}
	public void setStaytime(String staytime) {
		this.staytime = staytime;
	}
	public String getBuildingtype() {
		return buildingtype;
	}
	public void setBuildingtype(String buildingtype) {
		this.buildingtype = buildingtype;
	}
	
	public String getRegion() {
		return region;
	}
	public void setRegion(String region) {
		this.region = region;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public String getFitment() {
		return fitment;
	}
	public void setFitment(String fitment) {
		this.fitment = fitment;
	}
	public String getFeature() {
		return feature;
	}
	public void setFeature(String feature) {
		this.feature = feature;
	}
	public String getHomenum() {
		return homenum;
	}
	public void setHomenum(String homenum) {
		this.homenum = homenum;
	}
	public String getCarnum() {
		return carnum;
	}
	public void setCarnum(String carnum) {
		this.carnum = carnum;
	}
	public String getVolume() {
		return volume;
	}
	public void setVolume(String volume) {
		this.volume = volume;
	}
	public String getGreen() {
		return green;
	}
	public void setGreen(String green) {
		this.green = green;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLng() {
		return lng;
	}
	public void setLng(double lng) {
		this.lng = lng;
	}
	public String getPropertylife() {
		return propertylife;
	}
	public void setPropertylife(String propertylife) {
		this.propertylife = propertylife;
	}
	public String getLicense() {
		return license;
	}
	public void setLicense(String license) {
		this.license = license;
	}
	public String getPropertymc() {
		return propertymc;
	}
	public void setPropertymc(String propertymc) {
		this.propertymc = propertymc;
	}
	public String getPropertyfees() {
		return propertyfees;
	}
	public void setPropertyfees(String propertyfees) {
		this.propertyfees = propertyfees;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getMerit() {
		return merit;
	}
	public void setMerit(String merit) {
		this.merit = merit;
	}
	public String getCustomer() {
		return customer;
	}
	public void setCustomer(String customer) {
		this.customer = customer;
	}
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	
	public String getKfs() {
		return kfs;
	}
	public void setKfs(String kfs) {
		this.kfs = kfs;
	}
	public String getCoopers() {
		return coopers;
	}
	public void setCoopers(String coopers) {
		this.coopers = coopers;
	}
	public String getIntents() {
		return intents;
	}
	public void setIntents(String intents) {
		this.intents = intents;
	}
	public int getHouseregers() {
		return houseregers;
	}
	public void setHouseregers(int houseregers) {
		this.houseregers = houseregers;
	}
	public String getPrizetrade() {
		return prizetrade;
	}
	public void setPrizetrade(String prizetrade) {
		this.prizetrade = prizetrade;
	}
	public List<HouseTypeInfo> getH_types() {
		return h_types;
	}
	public void setH_types(List<HouseTypeInfo> h_types) {
		this.h_types = h_types;
	}
	public String getOpentime() {
		return opentime;
	}
	public void setOpentime(String opentime) {
		this.opentime = opentime;
	}
	public String getHousetype() {
		return housetype;
	}
	public void setHousetype(String housetype) {
		this.housetype = housetype;
	}
	
	public List<Building> getBuilding() {
		return building;
	}
	public void setBuilding(List<Building> building) {
		this.building = building;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getApplystatus() {
		return applystatus;
	}
	public void setApplystatus(int applystatus) {
		this.applystatus = applystatus;
	}
	public int getIsok() {
		return isok;
	}
	public void setIsok(int isok) {
		this.isok = isok;
	}
	public String getIsok_value() {
		return isok_value;
	}
	public void setIsok_value(String isok_value) {
		this.isok_value = isok_value;
	}
	public String getArrival() {
		return arrival;
	}
	public void setArrival(String arrival) {
		this.arrival = arrival;
	}
	public int getSubscribe() {
		return subscribe;
	}
	public void setSubscribe(int subscribe) {
		this.subscribe = subscribe;
	}
	public List<String> getImpressionpic() {
		return impressionpic;
	}
	public void setImpressionpic(List<String> impressionpic) {
		this.impressionpic = impressionpic;
	}
	//报备、带看、成交规则
	private String rule_report;
	private String rule_visit;
	private String rule_deal;

	public String getRule_report() {
		return rule_report;
	}
	public void setRule_report(String rule_report) {
		this.rule_report = rule_report;
	}
	public String getRule_visit() {
		return rule_visit;
	}
	public void setRule_visit(String rule_visit) {
		this.rule_visit = rule_visit;
	}
	public String getRule_deal() {
		return rule_deal;
	}
	public void setRule_deal(String rule_deal) {
		this.rule_deal = rule_deal;
	}
	
	/**
	 * photohome is the only source getPhotoHomeSimple reads; set it before that getter is first
	 * called, because later changes are not picked up.
	 */
	private List<HouseTypeInfo> photohome;
	
	public List<HouseTypeInfo> getPhotohome() {
		return photohome;
	}
	public void setPhotohome(List<HouseTypeInfo> photohome) {
		this.photohome = photohome;
	}
	
	/**
	 * Cache for getPhotoHomeSimple; it has no setter, stays null until that getter first runs, and
	 * is never reset afterwards.
	 */
	private List<HousePhotoInfo> photohomeSimple;

	//由户型图懒加载生成仅含名称和地址的照片列表
	public List<HousePhotoInfo> getPhotoHomeSimple() {
		// The list is built only while the cache is null, so once built it is returned as it is,
		// even if setPhotohome later installs a different list.
		if(photohomeSimple==null){
			photohomeSimple = new ArrayList<HousePhotoInfo>();
			// When photohome is null, an empty list is cached, and later calls keep returning that
			// empty list.
			if (photohome != null) {
				for (HouseTypeInfo typeinfo : photohome) {
					// Each floor plan yields one photo with only its p_name and p_url, in the same
					// order; for example, entries (A, u1) and (B, u2) give two photos (A, u1) and
					// (B, u2). A null element throws NullPointerException here, and the partly
					// filled list stays cached.
					photohomeSimple.add(new HousePhotoInfo(typeinfo.getP_name(), typeinfo.getP_url()));
				}
			}
		}
		// The cached list itself is returned, so any element a caller adds or removes stays in it
		// for later calls.
		return photohomeSimple;
	}
	//印象照片
	private List<HousePhotoInfo> photoimpression;
	/**
	 * Each photo list here is an independent field with plain accessors; nothing fills them from
	 * photohome or from one another.
	 */
	private List<HousePhotoInfo> phototemplate;
	//现场照片
	private List<HousePhotoInfo> photoreality;
	
	private List<HousePhotoInfo> photosupport;
	//交通设施
	private List<HousePhotoInfo> phototraffic;
	public List<HousePhotoInfo> getPhotoimpression() {
		return photoimpression;
	}
	public void setPhotoimpression(List<HousePhotoInfo> photoimpression) {
		this.photoimpression = photoimpression;
	}
	public List<HousePhotoInfo> getPhototemplate() {
		return phototemplate;
	}
	public void setPhototemplate(List<HousePhotoInfo> phototemplate) {
		this.phototemplate = phototemplate;
	}
	public List<HousePhotoInfo> getPhotoreality() {
		return photoreality;
	}
	public void setPhotoreality(List<HousePhotoInfo> photoreality) {
		this.photoreality = photoreality;
	}
	public List<HousePhotoInfo> getPhotosupport() {
		return photosupport;
	}
	public void setPhotosupport(List<HousePhotoInfo> photosupport) {
		this.photosupport = photosupport;
	}
	public List<HousePhotoInfo> getPhototraffic() {
		return phototraffic;
	}
	public void setPhototraffic(List<HousePhotoInfo> phototraffic) {
		this.phototraffic = phototraffic;
	}
	
	
	//项目状态
	private int projectstatus;
	public int getProjectstatus() {
		return projectstatus;
	}
	public void setProjectstatus(int projectstatus) {
		this.projectstatus = projectstatus;
	}
	public String getPriceunit() {
		return priceunit;
	}
	public void setPriceunit(String priceunit) {
		this.priceunit = priceunit;
	}
	public int getVisittime() {
		return visittime;
	}
	public void setVisittime(int visittime) {
		this.visittime = visittime;
	}
	
	/**
	 * oplog holds operation-log entries in whatever order the setter received them; nothing here
	 * sorts them or appends to the list.
	 */
	private List<OpLogInfo> oplog;
	
	public List<OpLogInfo> getOplog() {
		return oplog;
	}
	public void setOplog(List<OpLogInfo> oplog) {
		this.oplog = oplog;
	}
	public String getSellobject() {
		return sellobject;
	}
	public void setSellobject(String sellobject) {
		this.sellobject = sellobject;
	}
	
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getProtecttips() {
		return protecttips;
	}
	public void setProtecttips(String protecttips) {
		this.protecttips = protecttips;
	}
	public String getBrokerage() {
		return brokerage;
	}
	public void setBrokerage(String brokerage) {
		this.brokerage = brokerage;
	}
	public String getListpic() {
		return listpic;
	}
	public void setListpic(String listpic) {
		this.listpic = listpic;
	}
	/**
	 * Declared after its accessors, which is legal because field scope spans the whole class body.
	 */
	private String listpic;
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public int getYjShow() {
		return yjShow;
	}
	public void setYjShow(int yjShow) {
		this.yjShow = yjShow;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getPrivilege() {
		return privilege;
	}
	public void setPrivilege(String privilege) {
		this.privilege = privilege;
	}
	
	
}
