/*
 * Lets the user pick a place on an AMap 2D map and returns it to the caller. A marker stays at a
 * fixed screen point while the map moves. Location fixes update a shared point and the province
 * and city. Each camera stop after the first writes the camera target into that point and starts
 * an asynchronous reverse geocode. The result fills the list with an "[位置]" row for the formatted
 * address followed by nearby POIs. Tapping a row returns that row's text and coordinates plus the
 * current province and city with RESULT_OK.
 */
package com.peltalix.duoraorder_version1.activity.login;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.adapter.MyListAdapter;
import com.peltalix.duoraorder_version1.base.BaseActivity;
import com.peltalix.duoraorder_version1.bean.AddressBean;
import com.peltalix.duoraorder_version1.helper.DesityUtils;
import com.peltalix.duoraorder_version1.helper.SwitchPageHelper;

import java.util.ArrayList;
import java.util.List;

public class LocationActivity extends BaseActivity implements LocationSource,
        AMapLocationListener, AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener {


    /**
     * Shown while a reverse geocode is pending, in place of the list. onRegeocodeSearched swaps
     * them back.
     */
    private LinearLayout layout_loading_loaction;


    private ListView listView;
    /**
     * Shared with myListAdapter. After a geocode, index 0 is the "[位置]" row and POI i sits at
     * index i + 1.
     */
    private List<AddressBean> list;
    private MyListAdapter myListAdapter;

    /**
     * Counts onCameraChangeFinish calls. The first call (count 1) skips geocoding; from the second
     * call on, each stop geocodes the camera target.
     */
    private int count = 1;
    /**
     * province and city are overwritten by whichever came last, a location fix or a geocode
     * result. They are null if neither has arrived when a row is tapped.
     */
    private String province;
    private String city;
    private MapView mapView;
    private AMap aMap;
    private OnLocationChangedListener mListener;
    private LocationManagerProxy mAMapLocationManager;
    private Marker marker;
    private MarkerOptions markerOption;
    private GeocodeSearch geocoderSearch;
    /**
     * One shared point that both location fixes and camera moves overwrite; the "[位置]" row stores
     * a copy taken when its address arrives.
     */
    private LatLonPoint latLonPoint = new LatLonPoint(0, 0);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_location);
        mapView = (MapView) findViewById(R.id.map_location);
        listView = (ListView) findViewById(R.id.listview_location);
        // savedInstanceState is the Bundle BaseActivity saved in onCreate; MapView must get onCreate
        // before getMap().
        mapView.onCreate(savedInstanceState);
        layout_loading_loaction = (LinearLayout)findViewById(R.id.layout_loading_loaction);
    }

    @Override
    public void initData() {
        // The null check makes setUpMap, and so the marker and geocoder creation, run once per
        // instance.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
        initListData();
    }


    @Override
    public void addListener() {
        // Dereferences aMap and geocoderSearch, which initData creates, so this must run after
        // initData.
        aMap.setOnCameraChangeListener(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent in = new Intent();

                // The text comes from the tapped row's view, not from the bean. Latitude and
                // longitude are sent as Strings, so the caller must parse them.
                in.putExtra("position", ((TextView) view.findViewById(R.id.tv_describle_location)).getText());
                in.putExtra("latitude", list.get(position).getLatLonPoint().getLatitude() + "");
                in.putExtra("longitude", list.get(position).getLatLonPoint().getLongitude() + "");
                in.putExtra("province", province);
                in.putExtra("city", city);
                LocationActivity.this.setResult(RESULT_OK, in);

                SwitchPageHelper.finishThisActivityOutRight(LocationActivity.this);
            }
        });
    }



    private void setUpMap() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.mipmap.location_marker));
        // Color.alpha(0) is 0, which as a color is fully transparent. The accuracy circle's stroke
        // and fill are therefore invisible.
        myLocationStyle.strokeColor(Color.alpha(0));
        myLocationStyle.radiusFillColor(Color.alpha(0));
        myLocationStyle.strokeWidth(1f);


        aMap.setMyLocationStyle(myLocationStyle);
        // As the location source, this activity receives activate and deactivate calls from the
        // map. Enabling my-location is what starts activate.
        aMap.setLocationSource(this);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        aMap.setMyLocationEnabled(true);
        addMarkersToMap();
        // Sets zoom level 18 before any fix arrives.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(18));

        geocoderSearch = new GeocodeSearch(this);
    }



    private void initListData() {
        list = new ArrayList<AddressBean>();
        myListAdapter = new MyListAdapter(this, list);
        listView.setAdapter(myListAdapter);
    }



    private void addMarkersToMap() {
        markerOption = new MarkerOptions();
        markerOption.draggable(false);
        markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.arrow));
        // The marker is placed by screen pixels, so it stays at the same spot on screen while the
        // map pans beneath it.
        marker = aMap.addMarker(markerOption);
        setMarkerPosition();
    }

    /**
     * marker固定在屏幕水平居中、距顶部100dp处
     */
    private void setMarkerPosition() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        // x is half the screen width, for example 540 on a 1080-pixel-wide display.
        marker.setPositionByPixels(width / 2, DesityUtils.dip2px(this, 100));
    }


    @Override
    public void onLocationChanged(Location location) {
    }

    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        Log.i("test", "onLocationChanged:" + aMapLocation.toString());
        // mListener is null after deactivate, so any fix delivered after that is ignored.
        if (mListener != null && aMapLocation != null) {
            mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
            // A fix only updates the shared point and the province and city. It does not geocode
            // or fill the list.
            latLonPoint.setLatitude(aMapLocation.getLatitude());
            latLonPoint.setLongitude(aMapLocation.getLongitude());
            province = aMapLocation.getProvince();
            city = aMapLocation.getCity();
            // When province and city are equal the district is used as city instead; a fix
            // without province keeps its city.
            if (province != null && province.equals(city)) {
                city = aMapLocation.getDistrict();
            }


        }

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        // The manager is created once and reused until deactivate clears it, so repeated activate
        // calls do not register twice.
        mListener = listener;
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy.getInstance(this);
            /*
             * 参数依次为定位provider、时间间隔（毫秒）、距离间隔（米）、定位监听者
             */
            mAMapLocationManager.requestLocationData(
                    "lbs", 60 * 1000, 10, this);
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Called from onPause as well. Clearing the manager lets a later activate create a fresh
        // one.
        mListener = null;
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destroy();
        }
        mAMapLocationManager = null;
    }

    /**
     * 移动地图触发事件，未动作
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }


    /**
     * 移动地图停止触发事件
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        Log.i("test", "onCameraChangeFinsh:" + count);
        // The list is hidden on every stop, including the first one, which does not geocode.
        layout_loading_loaction.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        if(count>1){
            // getAddress and onRegeocodeSearched both read this shared point.
            latLonPoint.setLatitude(cameraPosition.target.latitude);
            latLonPoint.setLongitude(cameraPosition.target.longitude);
            // No notify happens here. The list is hidden until the result calls
            // notifyDataSetChanged with the new rows.
            list.clear();
            getAddress(latLonPoint);
        }
        ++count;
    }

    /**
     * 响应逆地理编码
     */
    public void getAddress(LatLonPoint latLonPoint) {
        // Searches within 1000 meters in AMAP coordinates. The result arrives at
        // onRegeocodeSearched through the listener set in addListener.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 1000,
                GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

    /**
     * 逆地理编码回调
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // For any other rCode, the loading layout stays visible and the list stays hidden.
        if (rCode == 0) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {

                RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
                String regeoProvince = regeocodeAddress.getProvince();
                String regeoDistrict = regeocodeAddress.getDistrict();

                province = regeocodeAddress.getProvince();
                city = regeocodeAddress.getCity();
                // An empty or null city falls back to the district.
                if(city==null||city.equals("")){
                    city = regeocodeAddress.getDistrict();
                }
                String addressName = regeocodeAddress.getFormatAddress() + "";

                AddressBean addressInfor = new AddressBean();
                // Copies the shared point, so later camera moves that mutate latLonPoint do not
                // change this row's coordinates.
                addressInfor.setLatLonPoint(new LatLonPoint(latLonPoint.getLatitude(), latLonPoint.getLongitude()));
                addressInfor.setPoiTitle("[位置]");
                addressInfor.setDescrible(addressName);
                list.add(addressInfor);


                int poiCount = result.getRegeocodeAddress().getPois().size();
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < poiCount; i++) {
                    AddressBean poiAddress = new AddressBean();
                    sb.append(result.getRegeocodeAddress().getPois().get(i)
                            .toString());
                    List<PoiItem> pois = result.getRegeocodeAddress()
                            .getPois();
                    PoiItem poi = pois.get(i);
                    LatLonPoint poiPoint = poi.getLatLonPoint();
                    String poiTitle = poi.getTitle();
                    // Concatenates province, district and snippet. String concatenation turns a
                    // null part into the text "null".
                    String poiDescrible = regeoProvince + regeoDistrict + poi.getSnippet();

                    poiAddress.setPoiTitle(poiTitle);
                    poiAddress.setDescrible(poiDescrible);
                    poiAddress.setLatLonPoint(poiPoint);
                    list.add(poiAddress);

                }

                myListAdapter.notifyDataSetChanged();
            }
            // Also runs when the result has no formatted address, showing the list, which was
            // cleared on the camera stop.
            layout_loading_loaction.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 地理编码回调
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
    }


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back_title:
                SwitchPageHelper.finishThisActivityOutRight(this);
                break;

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs its lifecycle calls forwarded from the activity, as here and in onPause,
        // onSaveInstanceState and onDestroy.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops location updates and releases the manager while the activity is paused.
        deactivate();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
