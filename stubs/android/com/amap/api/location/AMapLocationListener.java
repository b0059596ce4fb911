package com.amap.api.location;

import android.location.LocationListener;

/**
 * Stand-in for the old AMap location SDK's listener (the LocationManagerProxy API, which no served
 * version has): an Android LocationListener that also takes AMapLocation fixes.
 */
public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);
}
