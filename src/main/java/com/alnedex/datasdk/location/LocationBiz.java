package com.alnedex.datasdk.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.sharedpre.SharedPreferenceHelp;
import com.alnedex.core.utils.DatesUtils;
import com.alnedex.datasdk.DataSdk;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 定位请求
 */

public class LocationBiz implements LocationListener {

    /**
     * Created lazily by getInstance and cleared by both release and stopRequestLocation. The next
     * getInstance after a stop builds a fresh object with no lastLocation.
     */
    private static LocationBiz instance;

    private LocationManager locationManager;
    private Context context;
    private Location lastLocation;

    private CommonLog logger = new CommonLog("LocationBiz");
    /**
     * Set true only when updates were registered. It blocks further requests with code -1 until
     * the scheduled stop resets it.
     */
    private boolean requesting = false;

    private LocationBiz() {
    }

    public static LocationBiz getInstance() {
        if (instance == null) {
            synchronized (LocationBiz.class) {
                if (instance == null) {
                    instance = new LocationBiz();
                }
            }
        }
        return instance;
    }

    public static void release() {
        if(instance != null){
            // Removes the listener and resets state before the reference is dropped.
            instance.stopRequestLocation();
        }
        instance = null;
    }

    public void requestLocationAsync(final Context ctx) {
        // Each call starts a new plain thread. Updates are registered with the main Looper, so
        // callbacks do not depend on this thread having one.
        new Thread(new Runnable() {
            @Override
            public void run() {
                requestLocationInternal(ctx);
            }
        }).start();
    }

    /**
     * 每天最多请求 3 次；结果码会记录到日志，只有正常结束时才更新请求状态
     */
    public void requestLocationInternal(Context ctx) {
        // Codes logged in finally: -1 already requesting, -2 no context, -3 no permission, -4 a
        // location was already recorded today, -5 daily cap hit, -7 no LocationManager, -6 no
        // enabled provider. Codes 1 to 4 name which provider branch started updates.
        int code = -1;
        String provider = null;
        try {
            if (requesting) {
                code = -1;
                return;
            }
            if (ctx == null) {
                code = -2;
                return;
            }
            this.context = ctx;
            boolean hasLocationPermission = hasLocationPermission(ctx);
            if (!hasLocationPermission) {
                code = -3;
                return;
            }

            long oldLoactionRecordTimeStamp = SharedPreferenceHelp.getLongFromSharedPreference(ctx, "common_data", "requestLocationTimestamp");
            // onLocationChanged always refreshes this timestamp. Once a live fix arrives on a day,
            // later calls that day stop here before the count is touched.
            boolean needRecord = !DatesUtils.areSameDayMill(System.currentTimeMillis(), oldLoactionRecordTimeStamp);
            if (!needRecord) {
                code = -4;
                return;
            }

            int requestLocationCount = SharedPreferenceHelp.getIntFromSharedPreference(ctx, "common_data", "requestLocationCount");
            String requestLocationDate = SharedPreferenceHelp.getStringFromSharedPreference(ctx, "common_data", "requestLocationDate");
            // The date is formatted in the default time zone; a new date resets the count and
            // stores that date.
            String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
            if (!currentDate.equalsIgnoreCase(requestLocationDate)) {
                SharedPreferenceHelp.saveStringToSharedPreferenceApply(ctx, "common_data", "requestLocationDate", currentDate);
                requestLocationCount = 0;
            } else if (requestLocationCount >= 3) {
                code = -5;
                return;
            }
            // The count is raised before any provider is tried, so attempts ending in -7 or -6
            // still use up the cap. For example, the first call of a day stores 1, the third
            // stores 3, and the fourth returns -5.
            requestLocationCount++;
            SharedPreferenceHelp.saveIntToSharedPreferenceApply(ctx, "common_data", "requestLocationCount", requestLocationCount);

            if (locationManager == null) {
                locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
            }
            if (locationManager == null) {
                code = -7;
            } else {
                // With enabledOnly = true, null means no enabled provider fits the criteria. The
                // fallback below then prefers GPS, then network, then the first enabled provider.
                String bestProvider = locationManager.getBestProvider(buildCriteria(), true);
                provider = bestProvider;
                if (bestProvider != null) {
                    // The cached fix is stored at once with locationChanged false, so a value
                    // exists even if no update arrives within the 30-second window.
                    lastLocation = locationManager.getLastKnownLocation(provider);
                    if (lastLocation != null) {
                        saveLocation(ctx, lastLocation.getLatitude(), lastLocation.getLongitude(), false);
                    }
                    // Updates come at most every 10 s (10000 ms) or 10 m of movement and are
                    // delivered on the main thread.
                    locationManager.requestLocationUpdates(provider, 10000, 10, this, Looper.getMainLooper());
                    scheduleStopRequest(30);
                    code = 1;
                } else {
                    List<String> providers = locationManager.getProviders(true);
                    if (providers != null && providers.size() > 0) {
                        if (providers.contains(LocationManager.GPS_PROVIDER)) {
                            provider = LocationManager.GPS_PROVIDER;
                            lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (lastLocation != null) {
                                saveLocation(ctx, lastLocation.getLatitude(), lastLocation.getLongitude(), false);
                            }
                            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10, this, Looper.getMainLooper());
                            scheduleStopRequest(30);
                            code = 2;
                        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                            provider = LocationManager.NETWORK_PROVIDER;
                            lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            if (lastLocation != null) {
                                saveLocation(ctx, lastLocation.getLatitude(), lastLocation.getLongitude(), false);
                            }
                            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 10, this, Looper.getMainLooper());
                            scheduleStopRequest(30);
                            code = 3;
                        } else {
                            provider = providers.get(0);
                            lastLocation = locationManager.getLastKnownLocation(providers.get(0));
                            if (lastLocation != null) {
                                saveLocation(ctx, lastLocation.getLatitude(), lastLocation.getLongitude(), false);
                            }
                            locationManager.requestLocationUpdates(providers.get(0), 10000, 10, this, Looper.getMainLooper());
                            scheduleStopRequest(30);
                            code = 4;
                        }
                    } else {
                        code = -6;
                    }
                }
            }
            // Reached only when no early return or exception occurs; on those paths requesting
            // keeps its previous value.
            requesting = code > 0 ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            logger.i("LocationBiz startRequestLocation code " + code + " provider " + provider);
        }
    }

    private void stopRequestLocation() {
        logger.i("stopRequestLocation");
        if (locationManager != null) {
            if (ContextCompat.checkSelfPermission(DataSdk.appContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager.removeUpdates(this);
            }
        }
        // This also clears the singleton and the context. A callback arriving after this saves
        // nothing, because saveLocation ignores a null context.
        requesting = false;
        locationManager = null;
        context = null;
        instance = null;
    }


    private void scheduleStopRequest(int delaySecond) {
        logger.i("stopRequestLocationDelay: " + delaySecond);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                stopRequestLocation();
            }
        };

        Handler handler = new Handler(Looper.getMainLooper());
        // Converts seconds to milliseconds in long arithmetic, so 30 becomes 30000 ms. Posting to
        // the main Looper lets the stop run after the calling thread has ended.
        handler.postDelayed(runnable, delaySecond * 1000L);
    }

    /**
     * check if have permission to acquire user's location
     */
    private boolean hasLocationPermission(Context context) {

        // Either coarse or fine location is enough to proceed.
        if (checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return true;
        }
        else if (checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return true;
        }

        return false;
    }

    private boolean checkPermission(Context context, String permission) {
        PackageManager pm = context.getPackageManager();
        if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    private Criteria buildCriteria() {
        Criteria criteria = new Criteria();  // 条件对象，即指定条件过滤获取设备
        criteria.setAccuracy(Criteria.ACCURACY_COARSE); // 粗略精度
        criteria.setSpeedRequired(false);    // 不要求速度
        criteria.setCostAllowed(false);      // 不允许有花费
        criteria.setBearingRequired(false);  // 不要求方位
        criteria.setAltitudeRequired(false);     // 不要求海拔
        criteria.setPowerRequirement(1); // 低功耗
        logger.i("criteria:" + criteria);
        return criteria;
    }

    private void saveLocation(Context ctx, double latitude, double longitude, boolean locationChanged) {
        // Does nothing on a null context, which is the case for callbacks after
        // stopRequestLocation.
        if (ctx != null) {
            // Coordinates are kept as decimal strings, so 22.5 is stored as "22.5".
            String latitudeStr = String.valueOf(latitude);
            String longitudeStr = String.valueOf(longitude);

            SharedPreferenceHelp.saveStringToSharedPreferenceApply(ctx, "common_data", "LocationLatitude", latitudeStr);
            SharedPreferenceHelp.saveStringToSharedPreferenceApply(ctx, "common_data", "LocationLongitude", longitudeStr);

            boolean needUpdateTimestamp = locationChanged
                    || !SharedPreferenceHelp.getStringFromSharedPreference(ctx, "common_data", "LocationLatitude").equals(latitudeStr)
                    || !SharedPreferenceHelp.getStringFromSharedPreference(ctx, "common_data", "LocationLongitude").equals(longitudeStr);

            if (needUpdateTimestamp) {
                SharedPreferenceHelp.saveLongToSharedPreferenceApply(ctx, "common_data", "requestLocationTimestamp", System.currentTimeMillis());
            }

            // Every save, whether from the cached fix or a live one, also hands both strings to
            // DataSdk.setLocation.
            DataSdk.setLocation(latitudeStr, longitudeStr);
        }
    }

    public String getLatitude(Context ctx) {
        // lastLocation is set only from getLastKnownLocation. onLocationChanged writes preferences
        // but not this field, so while it is set, a newer live fix is not returned.
        if (lastLocation != null) {
            return String.valueOf(lastLocation.getLatitude());
        } else {
            return SharedPreferenceHelp.getStringFromSharedPreference(ctx, "common_data", "LocationLatitude");
        }
    }

    public String getLongitude(Context ctx) {
        if (lastLocation != null) {
            return String.valueOf(lastLocation.getLongitude());
        } else {
            return SharedPreferenceHelp.getStringFromSharedPreference(ctx, "common_data", "LocationLongitude");
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        logger.i("onLocationChanged...Location:" + location);
        if (location != null) {
            // Passing true forces the daily timestamp update, which makes later requests that day
            // return -4.
            saveLocation(context, location.getLatitude(), location.getLongitude(), true);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        logger.i("onStatusChanged...Provider:" + provider + " status:" + status + " extras:" + extras);
    }

    @Override
    public void onProviderEnabled(String provider) {
        logger.i("onProviderEnabled...provider:" + provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
        logger.i("onProviderDisabled...provider:" + provider);
    }
}
