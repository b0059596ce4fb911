/*
 * Robolectric tests drive LocationActivity's map picker. Each test first waits past the activity's
 * own first camera event. It then sets canned addresses on the geocoder inside the activity's
 * geocoderSearch field and feeds a camera stop. It checks the place list built from that geocoding
 * and the result intent a tapped row sends back. The private fields count, geocoderSearch and
 * geocoder are read by reflection, so renaming them in the activity breaks these tests.
 */
package com.peltalix.duoraorder_version1.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.WithServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest extends WithServer {

    /**
     * Builds an Address whose province, city and district are always the same, with the given
     * feature name, first address line, street, number and coordinates; number may be null, as the
     * second place passes.
     */
    private static Address address(String feature, String line, String street, String number, double lat, double lon) {
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("浙江省");
        address.setLocality("杭州市");
        address.setSubLocality("西湖区");
        address.setFeatureName(feature);
        address.setAddressLine(0, line);
        address.setThoroughfare(street);
        address.setSubThoroughfare(number);
        address.setLatitude(lat);
        address.setLongitude(lon);
        return address;
    }

    @Test
    public void movingTheMapListsPlacesAndTappingOneReturnsIt() throws Exception {
        final LocationActivity activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
        // the map's own first camera event (the zoom in setUpMap), which is not geocoded
        idleUntil(() -> (int) ReflectionHelpers.getField(activity, "count") > 1);
        // The geocoder sits two reflection hops inside the activity. Its results must be set
        // before the camera event below, or the reverse-geocode finds nothing to list.
        Geocoder geocoder = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "geocoderSearch"), "geocoder");
        shadowOf(geocoder).setFromLocation(Arrays.asList(
                address("文三路1号", "浙江省杭州市西湖区文三路1号", "文三路", "1号", 30.2801, 120.1301),
                address("西湖文化广场", "浙江省杭州市下城区中山北路", "中山北路", null, 30.2802, 120.1302)));

        // A camera stop at 30.28,120.13, zoom 18, starts the reverse-geocode. Two addresses yield
        // three rows: row 0 is titled "[位置]" and rows 1 and 2 are the places in the order given.
        activity.onCameraChangeFinish(new CameraPosition(new LatLng(30.28, 120.13), 18, 0, 0));
        final ListView list = (ListView) activity.findViewById(R.id.listview_location);
        // More than one child must be laid out, because the tap below uses getChildAt(1).
        idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 3 && list.getChildCount() > 1);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_loading_loaction).getVisibility());
        assertEquals("[位置]", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title_location)).getText().toString());

        View row = list.getChildAt(1);
        // Row 1 is the first address. Its position text joins admin area, sub-locality, street and
        // number: 浙江省 + 西湖区 + 文三路 + 1号. The locality and the address line are not part of it; the
        // locality is returned separately as city.
        list.performItemClick(row, 1, 1);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("浙江省西湖区文三路1号", result.getCharSequenceExtra("position").toString());
        // The coordinates are the address's own 30.2801,120.1301, not the camera point, and they
        // come back as strings.
        assertEquals("30.2801", result.getStringExtra("latitude"));
        assertEquals("120.1301", result.getStringExtra("longitude"));
        assertEquals("浙江省", result.getStringExtra("province"));
        assertEquals("杭州市", result.getStringExtra("city"));
    }

    @Test
    public void thePositionRowKeepsItsPointWhenAFixArrives() throws Exception {
        final LocationActivity activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
        idleUntil(() -> (int) ReflectionHelpers.getField(activity, "count") > 1);
        Geocoder geocoder = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "geocoderSearch"), "geocoder");
        shadowOf(geocoder).setFromLocation(Arrays.asList(address("文三路1号", "浙江省杭州市西湖区文三路1号", "文三路", "1号", 30.2801, 120.1301)));
        activity.onCameraChangeFinish(new CameraPosition(new LatLng(30.28, 120.13), 18, 0, 0));
        final ListView list = (ListView) activity.findViewById(R.id.listview_location);
        idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);

        // the periodic fix elsewhere comes before the tap
        Location fix = new Location("network");
        // The fix at 30.25,120.16 is deliberately away from the camera point, so the assertions
        // can tell which point row 0 returns.
        fix.setLatitude(30.25);
        fix.setLongitude(120.16);
        // onLocationChanged is called directly with an AMapLocation wrapping the platform
        // Location, as a location client would deliver it.
        activity.onLocationChanged(new AMapLocation(fix, "浙江省", "杭州市", "上城区"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent result = shadowOf(activity).getResultIntent();
        // Row 0 still returns the camera point 30.28,120.13, not the later fix.
        assertEquals("30.28", result.getStringExtra("latitude"));
        assertEquals("120.13", result.getStringExtra("longitude"));
    }
}
