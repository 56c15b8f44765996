/*
 * Value object for one analytics event. The constructors set the fields, AnalyticsDao stores and
 * restores them, and a JSON serializer reads the getters. Only id, city and endtime can change
 * after construction.
 */
package cn.taldeno.app.analyse.data;

import cn.taldeno.core.json.JSONPropertyIgnore;

/**
 * One analytics record (etype: 1 app, 2 page, 3 API call, 4 click, 5 ad, 6 call, 11 city, 99
 * crash). Times are in seconds, -1 when not set. The getters give the record's JSON fields.
 */
public class AnalyseMetaData {
	/** row id in the local buffer, 0 until stored */
	private long id;
	private String app;
	private String version;
	private int os;
	private String deviceid;
	private int etype;
	private String ename;
	private long currenttime;
	private String city;
	private String provider;
	private String screen;
	private String phonetype;
	private long starttime;
	private long endtime;
	private String channel;
	private String netstatus;
	private String city2;
	private String androidversion;
	/**
	 * Extra free text; stays null when the 17-argument constructor is used.
	 */
	private String infostr;

	/**
	 * Sets every field except id and infostr; id stays 0 and infostr null.
	 */
	public AnalyseMetaData(String app, String version, int os, String deviceid, int etype, String ename, long currenttime, String city, String provider, String screen, String phonetype, long starttime, long endtime, String channel, String netstatus, String city2, String androidversion) {
		this.app = app;
		this.version = version;
		this.os = os;
		this.deviceid = deviceid;
		this.etype = etype;
		this.ename = ename;
		this.currenttime = currenttime;
		this.city = city;
		this.provider = provider;
		this.screen = screen;
		this.phonetype = phonetype;
		this.starttime = starttime;
		this.endtime = endtime;
		this.channel = channel;
		this.netstatus = netstatus;
		this.city2 = city2;
		this.androidversion = androidversion;
	}

	/**
	 * Chains to the 17-argument form, then adds infostr; AnalyticsDao.select uses this form in
	 * COLUMNS order.
	 */
	public AnalyseMetaData(String app, String version, int os, String deviceid, int etype, String ename, long currenttime, String city, String provider, String screen, String phonetype, long starttime, long endtime, String channel, String netstatus, String city2, String androidversion, String infostr) {
		this(app, version, os, deviceid, etype, ename, currenttime, city, provider, screen, phonetype, starttime, endtime, channel, netstatus, city2, androidversion);
		this.infostr = infostr;
	}

	/**
	 * JSONPropertyIgnore keeps the local row id out of the serialized record.
	 */
	@JSONPropertyIgnore
	public long getId() {
		return id;
	}

	/**
	 * Set by AnalyticsDao.select from column 0; delete uses it to find the row.
	 */
	public void setId(long id) {
		this.id = id;
	}

	public String getApp() {
		return app;
	}

	public String getVersion() {
		return version;
	}

	public int getOs() {
		return os;
	}

	public String getDeviceid() {
		return deviceid;
	}

	public int getEtype() {
		return etype;
	}

	public String getEname() {
		return ename;
	}

	public long getCurrenttime() {
		return currenttime;
	}

	public String getCity() {
		return city;
	}

	public String getProvider() {
		return provider;
	}

	public String getScreen() {
		return screen;
	}

	public String getPhonetype() {
		return phonetype;
	}

	public long getStarttime() {
		return starttime;
	}

	public long getEndtime() {
		return endtime;
	}

	public String getChannel() {
		return channel;
	}

	public String getNetstatus() {
		return netstatus;
	}

	public String getCity2() {
		return city2;
	}

	public String getAndroidversion() {
		return androidversion;
	}

	public String getInfostr() {
		return infostr;
	}

	/**
	 * Lets the city be filled in after the record is built.
	 */
	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * Lets a record be closed later, replacing -1 once the end time is known.
	 */
	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}
}
