package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the old AMap location SDK's LocationManagerProxy (no served version has it): hands
 * on to Android's LocationManager ("lbs" and unknown providers map to network, gps or fused,
 * whichever exists, enabled first) and names each fix's province/city/district with Android's
 * Geocoder on a background thread, delivering the AMapLocation on the main looper.
 */
public class LocationManagerProxy {

    private static final String[] PROVIDERS = {LocationManager.NETWORK_PROVIDER,
            LocationManager.GPS_PROVIDER, LocationManager.FUSED_PROVIDER};

    private final Geocoder geocoder;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

    private LocationManagerProxy(Context context) {
        this.geocoder = new Geocoder(context.getApplicationContext());
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
        String name = pickProvider(provider);
        if (name == null) {
            Log.w("LocationManagerProxy", "no location provider");
            return;
        }
        LocationListener inner = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                locate(location, listener);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                listener.onStatusChanged(provider, status, extras);
            }

            @Override
            public void onProviderEnabled(String provider) {
                listener.onProviderEnabled(provider);
            }

            @Override
            public void onProviderDisabled(String provider) {
                listener.onProviderDisabled(provider);
            }
        };
        try {
            locationManager.requestLocationUpdates(name, minTime, minDistance, inner, Looper.getMainLooper());
            listeners.put(listener, inner);
        } catch (SecurityException e) {
            // No location permission granted: there will be no fixes.
            Log.w("LocationManagerProxy", "no location permission", e);
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener inner = listeners.remove(listener);
        if (inner != null) {
            locationManager.removeUpdates(inner);
        }
    }

    public void destroy() {
        for (LocationListener inner : listeners.values()) {
            locationManager.removeUpdates(inner);
        }
        listeners.clear();
    }

    /** The asked provider if it exists, else network, gps or fused: enabled ones first. */
    private String pickProvider(String provider) {
        List<String> enabled = locationManager.getProviders(true);
        List<String> all = locationManager.getAllProviders();
        if (all.contains(provider)) {
            return provider;
        }
        for (String name : PROVIDERS) {
            if (enabled.contains(name)) {
                return name;
            }
        }
        for (String name : PROVIDERS) {
            if (all.contains(name)) {
                return name;
            }
        }
        return null;
    }

    /** Looks up the fix's address off the main thread, then hands the AMapLocation on there. */
    private void locate(final Location location, final AMapLocationListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String province = "";
                String city = "";
                String district = "";
                try {
                    List<Address> addresses = geocoder.getFromLocation(location.getLatitude(),
                            location.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        Address address = addresses.get(0);
                        province = orEmpty(address.getAdminArea());
                        city = orEmpty(address.getLocality());
                        district = orEmpty(address.getSubLocality());
                    }
                } catch (IOException e) {
                    Log.w("LocationManagerProxy", "geocoder failed", e);
                }
                final AMapLocation aMapLocation = new AMapLocation(location, province, city, district);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Dropped when the listener was removed meanwhile.
                        if (listeners.containsKey(listener)) {
                            listener.onLocationChanged(aMapLocation);
                        }
                    }
                });
            }
        }).start();
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
