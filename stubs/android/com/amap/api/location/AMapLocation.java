package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for the old AMap location SDK's fix (no served version has that API): an Android
 * Location with the province, city and district Android's Geocoder found for it ("" when unknown).
 */
public class AMapLocation extends Location {

    private String province;
    private String city;
    private String district;

    public AMapLocation(Location location, String province, String city, String district) {
        super(location);
        this.province = province;
        this.city = city;
        this.district = district;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
