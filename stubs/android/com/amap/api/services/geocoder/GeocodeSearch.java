package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap search SDK's geocoder (served versions answer through an unreachable web
 * service and report success as 1000, the app expects 0): reverse geocoding is handed on to
 * Android's Geocoder on a background thread, and the answer comes on the main looper with rCode 0
 * on success, 1 when the Geocoder fails. The first address gives the address and its province,
 * city and district; every address found gives a place (its feature name, its street and number as
 * the snippet, point).
 */
public class GeocodeSearch {

    public static final String AMAP = "autonavi";

    private static final int MAX_RESULTS = 10;
    private static final int CODE_SUCCESS = 0;
    private static final int CODE_FAILED = 1;

    private final Geocoder geocoder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.geocoder = new Geocoder(context.getApplicationContext());
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final double lat = query.point.getLatitude();
        final double lon = query.point.getLongitude();
        new Thread(new Runnable() {
            @Override
            public void run() {
                RegeocodeResult result = null;
                int rCode;
                try {
                    List<Address> addresses = geocoder.getFromLocation(lat, lon, MAX_RESULTS);
                    result = new RegeocodeResult(toRegeocodeAddress(addresses, lat, lon));
                    rCode = CODE_SUCCESS;
                } catch (IOException | IllegalArgumentException e) {
                    Log.w("GeocodeSearch", "geocoder failed", e);
                    rCode = CODE_FAILED;
                }
                final RegeocodeResult answer = result;
                final int code = rCode;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRegeocodeSearched(answer, code);
                        }
                    }
                });
            }
        }).start();
    }

    /** Null when no address was found. */
    private static RegeocodeAddress toRegeocodeAddress(List<Address> addresses, double lat, double lon) {
        if (addresses == null || addresses.isEmpty()) {
            return null;
        }
        List<PoiItem> pois = new ArrayList<PoiItem>();
        for (Address address : addresses) {
            String line = orEmpty(address.getAddressLine(0));
            String title = address.getFeatureName() != null ? address.getFeatureName() : line;
            String street = orEmpty(address.getThoroughfare()) + orEmpty(address.getSubThoroughfare());
            LatLonPoint point = address.hasLatitude() && address.hasLongitude()
                    ? new LatLonPoint(address.getLatitude(), address.getLongitude())
                    : new LatLonPoint(lat, lon);
            pois.add(new PoiItem(point, title, street));
        }
        Address first = addresses.get(0);
        return new RegeocodeAddress(formatAddress(first), orEmpty(first.getAdminArea()),
                orEmpty(first.getLocality()), orEmpty(first.getSubLocality()), pois);
    }

    /** The address lines joined; without lines, its named parts joined. */
    private static String formatAddress(Address address) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            sb.append(orEmpty(address.getAddressLine(i)));
        }
        if (sb.length() == 0) {
            String[] parts = {address.getAdminArea(), address.getLocality(), address.getSubLocality(),
                    address.getThoroughfare(), address.getFeatureName()};
            for (String part : parts) {
                sb.append(orEmpty(part));
            }
        }
        return sb.toString();
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    public interface OnGeocodeSearchListener {

        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
