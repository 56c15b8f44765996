// Stand-in for the Baidu location SDK (LocSDK). There is no positioning service here: start()
// reports one fix, on a thread of its own, to every registered listener. The position is the
// system property assistant.location = "lat,lng,city[,district[,address]]" (default: Nanjing).
// Not the vendor's code.
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	public static final String DEFAULT_LOCATION = "32.0603,118.7969,南京市,玄武区,南京市玄武区";

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private volatile boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		new Thread("LocationClient") {
			@Override
			public void run() {
				BDLocation location = read(System.getProperty("assistant.location", DEFAULT_LOCATION),
						option.needAddress);
				List<BDLocationListener> copy;
				synchronized (listeners) {
					copy = new ArrayList<BDLocationListener>(listeners);
				}
				for (BDLocationListener l : copy) {
					if (started) {
						l.onReceiveLocation(location);
					}
				}
			}
		}.start();
	}

	public void stop() {
		started = false;
	}

	static BDLocation read(String setting, boolean withAddress) {
		String[] p = setting.split(",");
		String city = p.length > 2 && withAddress ? p[2].trim() : null;
		String district = p.length > 3 && withAddress ? p[3].trim() : null;
		String addr = p.length > 4 && withAddress ? p[4].trim() : city;
		return new BDLocation(Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim()), city,
				district, addr);
	}
}
