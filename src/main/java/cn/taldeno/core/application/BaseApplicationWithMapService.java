/*
 * Lazily creates one Baidu LocationClient per application. It forwards each non-null fix to
 * whatever listener is currently set, and the listener can be swapped or cleared at any time.
 */
package cn.taldeno.core.application;

import cn.taldeno.core.http.BaseHttpAPI;
import cn.taldeno.core.util.lbs.OnLocationChangeListener;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * Application that owns the Baidu location client and hands each fix to the listener set last.
 */
public abstract class BaseApplicationWithMapService<T extends BaseHttpAPI> extends BaseApplication<T> {
	private LocationClient bLocationClient;
	/**
	 * volatile so the location callback thread sees the latest listener.
	 */
	private volatile OnLocationChangeListener locationChangerListener;

	public synchronized LocationClient getbLocationClient() {
		if (bLocationClient == null) {
			bLocationClient = new LocationClient(getApplicationContext());
			bLocationClient.registerLocationListener(new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {
					// Read once into a local so a listener cleared between the check and the call
					// cannot cause a null dereference.
					OnLocationChangeListener l = locationChangerListener;
					if (l != null && location != null) {
						l.onGetLocation(location);
					}
				}
			});
		}
		return bLocationClient;
	}

	public void setLocationChangerListener(OnLocationChangeListener listener) {
		this.locationChangerListener = listener;
	}
}
