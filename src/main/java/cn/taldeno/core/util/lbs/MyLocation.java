/*
 * Obtains a device position from up to three sources and keeps the latest result in the shared
 * volatile location field. getLocationByGoogleAPI polls the platform LocationManager,
 * getLocationByBaiduLocApi starts the application's Baidu LocationClient and waits for its
 * callback, and getLocationByBaseStation reads the current cell and posts it to a remote JSON
 * endpoint through callGear. getLocation and getAsyncLocation try these in a fixed order chosen by
 * bit flags and stop at the first non-null fix. Each source clears the field first, so lookups on
 * one instance must not overlap.
 */
package cn.taldeno.core.util.lbs;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import cn.taldeno.core.application.BaseApplication;
import cn.taldeno.core.application.BaseApplicationWithMapService;
import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.json.JSONArray;
import cn.taldeno.core.json.JSONObject;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.apache.http.entity.StringEntity;

@SuppressWarnings("deprecation")
public class MyLocation {

    /**
     * Receives the result of getAsyncLocation on its worker thread; the argument is null when no
     * source produced a fix.
     */
    public static interface LocationCallBack {
        public void onResult(Location location);
    }

    public static final String LOACTION_TYPE_COMMON = "gcj02"; // 国测局经纬度坐标系
    public static final String LOACTION_TYPE_BAIDU = "bd09ll"; // 百度经纬度坐标系

    /**
     * Bit flags combinable with OR; for example 0x01 | 0x04 = 0x05 asks for the platform providers
     * and then the cell lookup.
     */
    public static final int LOCATION_GOOGLE = 0x01;
    public static final int LOCATION_BAIDU = 0x02;
    public static final int LOCATION_BASESTATION = 0x04;

    /** Location location */
    private volatile Location location;

    /** isGpsEnabled. */
    private boolean isGpsEnabled;

    /** isNetWorkEnabled. */
    private boolean isNetWorkEnabled;
    /**
     * Several lookups cast this to Activity and its application to BaseApplication or
     * BaseApplicationWithMapService, so it must be an Activity of such an application.
     */
    private Context context;
    private final int DEVIANTLAT = 0;
    private final int DEVIANTLNG = 0;

    public MyLocation(Context context) {
        this.context = context;
    }

    /**
     * 基站google定位
     */
    private String googleUrl = "http://www.google.com/loc/json";

    /**
     * Sends the first CellIDInfo in the list as a JSON request and builds a "network" Location
     * from the reply's latitude, longitude and accuracy. Returns null for a null list, a reply of
     * at most one character, or any exception, such as an empty list, a network error or a reply
     * without a location object.
     */
    private Location callGear(ArrayList<CellIDInfo> cellIdInfos) {
        Location location = null;
        if (cellIdInfos == null)
            return null;
        else {
            JSONObject holder = new JSONObject();
            try {
                holder.put("version", "1.1.0");
                holder.put("host", "maps.google.com");
                holder.put("request_address", true);
                // The address language depends only on the first cell's country code.
                if ("460".equals(cellIdInfos.get(0).mobileCountryCode))
                    holder.put("address_language", "zh_CN");
                else
                    holder.put("address_language", "en_US");
                JSONArray array = new JSONArray();
                JSONObject data = new JSONObject();
                data.put("cell_id", cellIdInfos.get(0).cellId);
                data.put("location_area_code", cellIdInfos.get(0).locationAreaCode);
                // Country code, network code and age go into the tower entry only when the radio
                // type is not "gsm", which among the infos built by getLocationByBaseStation is
                // the cdma case.
                if (!cellIdInfos.get(0).radioType.equals("gsm")) {
                    data.put("mobile_country_code", cellIdInfos.get(0).mobileCountryCode);
                    data.put("mobile_network_code", cellIdInfos.get(0).mobileNetworkCode);
                    data.put("age", 0);
                }
                array.put(data);
                holder.put("cell_towers", array);

                StringEntity se = new StringEntity(holder.toString());
                CorePreferences.DEBUG(holder.toString());
                Log.e("Location send", holder.toString());
                // Blocking post through the application's API object; its String result is parsed
                // below.
                String responseResult = ((BaseApplication) ((Activity) context).getApplication())
                        .getApi().post(googleUrl, se);
                if (responseResult.length() <= 1)
                    return null;

                JSONObject jsonObject = new JSONObject(responseResult.toString());
                JSONObject locationJson = (JSONObject) jsonObject.get("location");
                location = new Location("network");
                location.setLatitude((Double) locationJson.get("latitude"));
                location.setLongitude((Double) locationJson.get("longitude"));
                // Accuracy goes through toString so both an integer and a decimal value in the
                // reply parse.
                location.setAccuracy(Float.parseFloat(locationJson.get("accuracy").toString()));
                // The fix is stamped with the current epoch time, not with a time taken from the
                // reply.
                location.setTime(System.currentTimeMillis());

            } catch (Exception e) {
                e.printStackTrace();
                location = null;
            }
        }
        return location;
    }

    /**
     * 城市名称去掉"市"字尾
     */
    public static final String convertCityName(String city) {

        // Strips one trailing 市, e.g. "XY市" becomes "XY"; a null or empty name becomes null, and
        // other names come back unchanged.
        if (!StringUtils.isEmpty(city)) {
            if (city.endsWith("市")) {
                city = city.substring(0, city.lastIndexOf("市"));
            }
        } else {
            city = null;
        }

        return city;
    }

    private LocationClient mLocationClient;

    private LocationClient getBaiduLocationClient() {
        // Fetched once from the application and cached for later calls.
        if (mLocationClient == null) {
            mLocationClient = ((BaseApplicationWithMapService) ((Activity) context)
                    .getApplication()).getbLocationClient();
        }
        return mLocationClient;
    }

    /**
     * Registered by getLocationByGoogleAPI and removed by removeGoogleLocationUpdates; its
     * callbacks never change the location field, which that method fills from
     * getLastKnownLocation.
     */
    private LocationListener googleLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location loc) {
            if (location != null)
                CorePreferences.DEBUG("Location changed:" + "Lat:" + location.getLatitude()
                        + " Lng:" + location.getLongitude());
        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    };

    /**
     * Copies a Baidu fix into the shared field under the provider name "GCJ20", without address
     * extras.
     */
    BDLocationListener baiduLocationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            Location loc = new Location("GCJ20");
            loc.setLatitude(location.getLatitude());
            loc.setLongitude(location.getLongitude());
            MyLocation.this.location = loc;
        }
    };

    private LocationManager googleLocationManager;

    @Deprecated
    private LocationManager getGoogleLocationManager() {
        if (googleLocationManager == null) {
            googleLocationManager = ((LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE));
        }
        return googleLocationManager;
    }

    public String getAddressByLocationWithString(Context context, Location location) {
        Address address = getAddressbyLocation(context, location);
        StringBuffer sb = new StringBuffer();
        if (address != null && address.getMaxAddressLineIndex() >= 2) {
            sb.append(address.getAddressLine(1)).append(address.getAddressLine(2));
        }
        return sb.toString();
    }

    /**
     * Reverse-geocodes with the default locale and returns the first match; null for a null
     * location, no match, or any Geocoder exception.
     */
    public Address getAddressbyLocation(Context context, Location location) {
        if (location != null) {
            Geocoder gc = new Geocoder(context, Locale.getDefault());
            try {
                // Blocking call that asks for at most one result.
                List<Address> addresses = gc.getFromLocation(location.getLatitude(),
                        location.getLongitude(), 1); // 地址描述对象
                if (addresses.size() > 0) {
                    return addresses.get(0);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    @Deprecated
    public void getAsyncLocation(final int locationType, final LocationCallBack locationCallBack) {
        // Same as the three-argument form with Baidu address extras turned off.
        getAsyncLocation(locationType, locationCallBack, false);
    }

    public void getAsyncLocation(final int locationType,
            final LocationCallBack locationCallBack, final boolean needBaiduAddrInfo) {
        // Runs the whole chain on a new thread, so the callback fires there, not on the caller's
        // thread.
        new Thread() {

            @Override
            public void run() {
                // Cleared first so a fix left from an earlier call cannot be reported; each later
                // source runs only if its flag is set and no earlier source produced a fix, so
                // with flags 0x03 the Baidu lookup runs only when the platform lookup comes back
                // empty.
                MyLocation.this.location = null;
                if ((locationType & LOCATION_GOOGLE) == LOCATION_GOOGLE
                        && MyLocation.this.location == null)
                    getLocationByGoogleAPI(0);
                if ((locationType & LOCATION_BAIDU) == LOCATION_BAIDU
                        && MyLocation.this.location == null)
                    getLocationByBaiduLocApi(true, 0, needBaiduAddrInfo);
                if ((locationType & LOCATION_BASESTATION) == LOCATION_BASESTATION
                        && MyLocation.this.location == null)
                    getLocationByBaseStation();
                // Called with null when every selected source came back empty.
                locationCallBack.onResult(MyLocation.this.location);
            }
        }.start();

    }

    @Deprecated
    public Location getLocation(int locationType) {
        // Synchronous form of the same chain on the caller's thread; the platform and Baidu steps
        // can each block for their ten-second default, and the Baidu step always asks for address
        // extras.
        if ((locationType & LOCATION_GOOGLE) == LOCATION_GOOGLE) {
            getLocationByGoogleAPI(0);
            if (location != null) {
                return location;
            }
        }

        if ((locationType & LOCATION_BAIDU) == LOCATION_BAIDU) {
            getLocationByBaiduLocApi(true, 0, true);
            if (location != null) {
                return location;
            }
        }

        if ((locationType & LOCATION_BASESTATION) == LOCATION_BASESTATION) {
            getLocationByBaseStation();
            if (location != null) {
                return location;
            }
        }

        return null;
    }

    public Location getLocationByBaiduLocApi(final boolean bGps, final long timeOut) {
        return getLocationByBaiduLocApi(bGps, timeOut, true);
    }

    public Location getLocationByBaiduLocApi(final boolean bGps, final long timeOut,
            boolean needAddressInfo) {
        // A non-positive timeOut means 10 * 1000 = 10000 ms.
        long timeout = timeOut > 0 ? timeOut : 10 * 1000;
        // Cleared so the wait loop below only ends early on a fix from this request.
        location = null;
        final BaseApplicationWithMapService app = (BaseApplicationWithMapService) ((Activity) context)
                .getApplication();
        // The option always turns GPS on, asks for bd09ll coordinates and requests the address;
        // needAddressInfo only decides whether the address is copied into the returned Location.
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // 设置坐标类型
        option.setCoorType(LOACTION_TYPE_BAIDU);
        option.setIsNeedAddress(true);
        app.getbLocationClient().setLocOption(option);

        final boolean attchAddrInfo = needAddressInfo;
        app.setLocationChangerListener(new OnLocationChangeListener() {

            @Override
            public void onGetPoi(BDLocation poiLocation) {

            }

            @Override
            public void onGetLocation(BDLocation bdLocation) {
                // Builds a "network" Location; with address info on, its extras carry addr,
                // district and city, the city trimmed by convertCityName.
                Location loc = new Location("network");
                loc.setLatitude(bdLocation.getLatitude());
                loc.setLongitude(bdLocation.getLongitude());
                if (attchAddrInfo) {
                    Bundle bundle = new Bundle();
                    bundle.putString("addr", bdLocation.getAddrStr());
                    bundle.putString("district", bdLocation.getDistrict());
                    bundle.putString("city", convertCityName(bdLocation.getCity()));
                    loc.setExtras(bundle);
                }
                // Setting the field ends the wait loop below on its next 50 ms check.
                location = loc;
                app.getbLocationClient().stop();
            }
        });
        app.getbLocationClient().start();
        long logTime = System.currentTimeMillis();
        // Polls every 50 ms until a fix arrives or the timeout passes, about 200 checks with the
        // 10000 ms default; an interrupt is printed and the wait goes on.
        while ((System.currentTimeMillis() - logTime) < timeout && location == null) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Stops the client again so it does not keep running after a timeout; on success it was
        // already stopped in the callback.
        app.getbLocationClient().stop();
        return location;
    }

    @Deprecated
    public Location getLocationByBaseStation() {
        // Reads the serving cell for the current network type into one CellIDInfo and resolves it
        // through callGear, storing the result in the shared field.
        location = null;
        TelephonyManager mTelephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        int type = mTelephonyManager.getNetworkType();
        // Empty while the phone is on no network; the codes are then left unset, as for UMTS.
        String operator = mTelephonyManager.getNetworkOperator();
        ArrayList<CellIDInfo> arraylist = new ArrayList<CellIDInfo>();
        switch (type) {
            // CDMA-family networks: the base station id goes in as the cell id, the network id as
            // the area code and the system id as the network code.
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) mTelephonyManager
                        .getCellLocation();
                int bid = cdmaCellLocation.getBaseStationId();
                int nid = cdmaCellLocation.getNetworkId();
                int sid = cdmaCellLocation.getSystemId();
                CellIDInfo info = new CellIDInfo();
                info.cellId = bid;
                info.locationAreaCode = nid;
                info.mobileNetworkCode = sid + "";
                // Country code is the first three characters of the operator string, null when it
                // is shorter; e.g. "12345" gives "123".
                info.mobileCountryCode = operator.length() >= 3 ? operator.substring(0, 3) : null;
                info.radioType = "cdma";
                arraylist.add(info);
                break;
            // EDGE also takes the network code from characters 3 to 5, so "12345" gives "45";
            // shorter strings give null.
            case TelephonyManager.NETWORK_TYPE_EDGE:
                GsmCellLocation gmslocation = (GsmCellLocation) mTelephonyManager.getCellLocation();
                int gmscid = gmslocation.getCid();
                int gmslac = gmslocation.getLac();
                CellIDInfo gmscdma = new CellIDInfo();
                gmscdma.cellId = gmscid;
                gmscdma.locationAreaCode = gmslac;
                gmscdma.mobileCountryCode = operator.length() >= 3 ? operator.substring(0, 3) : null;
                gmscdma.mobileNetworkCode = operator.length() >= 5 ? operator.substring(3, 5) : null;
                gmscdma.radioType = "gsm";
                arraylist.add(gmscdma);

                break;

            // UMTS, like every unlisted type in the default branch, is read as a GSM cell with
            // only cell id and area code set.
            case TelephonyManager.NETWORK_TYPE_UMTS:
                GsmCellLocation UMTSlocation = (GsmCellLocation) mTelephonyManager.getCellLocation();
                int UMTScid = UMTSlocation.getCid();
                int UMTSlac = UMTSlocation.getLac();
                CellIDInfo UMTScdma = new CellIDInfo();
                UMTScdma.cellId = UMTScid;
                UMTScdma.locationAreaCode = UMTSlac;
                UMTScdma.radioType = "gsm";
                arraylist.add(UMTScdma);

                break;
            default:
                GsmCellLocation location = (GsmCellLocation) mTelephonyManager.getCellLocation();
                int lac = location.getLac();
                int cid = location.getCid();

                CellIDInfo cdma = new CellIDInfo();
                cdma.cellId = cid;
                cdma.locationAreaCode = lac;
                cdma.radioType = "gsm";
                arraylist.add(cdma);
                break;
        }
        // A null from callGear leaves the field null for the next source in the chain.
        location = callGear(arraylist);

        return location;
    }

    @Deprecated
    public void removeLocationUpdate(int locationType) {
        // Only the platform flag has updates to remove; the Baidu client is stopped inside its own
        // lookup and the cell lookup registers nothing.
        if ((locationType & LOCATION_GOOGLE) == LOCATION_GOOGLE) {
            removeGoogleLocationUpdates();
        }
    }

    public Location getLocationByGoogleAPI(long timeOut) {
        // A non-positive timeOut means 10000 ms; provider availability is read once before the
        // loop, so a provider turned on during the wait is not used.
        long timeout = timeOut > 0 ? timeOut : 10 * 1000;
        location = null;
        isGpsEnabled = getGoogleLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER);
        isNetWorkEnabled = getGoogleLocationManager().isProviderEnabled(
                LocationManager.NETWORK_PROVIDER);
        long logTime = System.currentTimeMillis();

        boolean hasggRegister = false;
        boolean hasNNRegister = false;

        // Spins without sleeping, GPS first: each provider is registered for updates once (1000 ms
        // minimum interval, 0 m distance) and its last known fix is read on every pass, and the
        // network provider is tried only while GPS gave nothing. With neither provider enabled the
        // loop runs until the timeout and returns null.
        while (((System.currentTimeMillis() - logTime) < timeout) && location == null) {
            if (isGpsEnabled) {
                if (!hasggRegister) {
                    // Updates are delivered on the main looper, so registration works from a
                    // worker thread that has no Looper of its own.
                    getGoogleLocationManager().requestLocationUpdates(
                            LocationManager.GPS_PROVIDER, 1000, 0, googleLocationListener,
                            Looper.getMainLooper());
                    hasggRegister = true;
                }
                // getLastKnownLocation can return an older cached fix, not one taken during this
                // call.
                location = getGoogleLocationManager().getLastKnownLocation(
                        LocationManager.GPS_PROVIDER);
            }
            if (location != null) {
                break;
            }
            if (isNetWorkEnabled) {
                if (!hasNNRegister) {
                    getGoogleLocationManager().requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER, 1000, 0, googleLocationListener,
                            Looper.getMainLooper());
                    hasNNRegister = true;
                }
                location = getGoogleLocationManager().getLastKnownLocation(
                        LocationManager.NETWORK_PROVIDER);
            }
        }
        // Registered updates stay active after return until removeGoogleLocationUpdates runs.
        return location;
    }

    /**
     * 取消监听
     */
    public void removeGoogleLocationUpdates() {
        try {
            // Exceptions from removeUpdates are printed and ignored.
            getGoogleLocationManager().removeUpdates(googleLocationListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
