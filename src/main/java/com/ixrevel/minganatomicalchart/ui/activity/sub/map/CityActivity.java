/*
 * Lets the user pick a place by panning a Tencent map. A text view with a red pin is kept at the
 * map's centre. Each camera change reads the centre coordinate and sends a reverse-geocoding
 * request to the map web service, which writes the returned address into the edit text and keeps
 * the returned city. The camera starts at the lat/lng stored in SharedPreferences when one exists.
 * Leaving by back or by the confirm button returns the address text and the city with RESULT_OK.
 */
package com.ixrevel.minganatomicalchart.ui.activity.sub.map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrevel.minganatomicalchart.R;
import com.ixrevel.minganatomicalchart.ui.activity.base.BaseBussActivity;
import com.ixrevel.minganatomicalchart.util.GsonUtil;
import com.ixrevel.minganatomicalchart.util.NetUtil;
import com.ixrevel.minganatomicalchart.util.SharedPreferencesUtil;
import com.ixrevel.minganatomicalchart.util.StringUtil;
import com.ixrevel.minganatomicalchart.util.ToastUtil;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdate;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.SupportMapFragment;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.HashMap;
import java.util.Map;

public class CityActivity extends BaseBussActivity implements TencentMap.OnCameraChangeListener {

    private RelativeLayout rl_map;
    private EditText et_recommend_mark;
    private TencentMap tencentMap;
    private TextView tv_title, tv_title_sure;
    private ImageView iv_back;
    /**
     * city is the incoming value shown first. address and citys come from the latest successful
     * reverse-geocoding reply, and citys goes back to the caller.
     */
    private String city, address, citys;
    /**
     * The current centre coordinate, overwritten by setText2Center on each camera change.
     */
    private double lng, lat;
    /**
     * The centre pin overlay. It is created once on the map view, and onCameraChange does nothing
     * until it exists and is visible.
     */
    private TextView tvCenterCoordinate;
    private View.OnClickListener myonclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back: {
                    onBackPressed();
                }
                break;
                // Confirm takes the same path as back, because onBackPressed sets the result.
                case R.id.tv_title_sure: {
                    // 确定
                    onBackPressed();
                }
                break;
            }
        }
    };

    @Override
    protected void setCustomLayout(Bundle savedInstanceState) {
        super.setCustomLayout(savedInstanceState);
        _context = this;
        setContentView(R.layout.activity_city);
    }

    @Override
    protected void initView() {
        super.initView();
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        et_recommend_mark = (EditText) findViewById(R.id.et_recommend_mark);
        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_frag);
        tencentMap = mapFragment.getMap();
        // Hides the zoom buttons.
        tencentMap.getUiSettings().setZoomControlsEnabled(false);
        rl_map = (RelativeLayout) findViewById(R.id.rl_map);
        tv_title_sure = (TextView) findViewById(R.id.tv_title_sure);
    }

    @Override
    protected void initData() {
        super.initData();
        tv_title.setText("设置位置");
        city = getIntent().getStringExtra("city");
        et_recommend_mark.setText(city);
        // Both values default to "" when nothing is stored; only lats is checked before the two
        // are parsed.
        String lats = (String) SharedPreferencesUtil.getParam(_context, "lat", "");
        String lngs = (String) SharedPreferencesUtil.getParam(_context, "lng", "");
        // With no stored position the map keeps its own centre.
        if (!StringUtil.isEmpty(lats)) {
            // Zoom 13, with both angle arguments at 0.
            CameraUpdate cameraUpdate =
                    CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(Double.valueOf(lats),
                            Double.valueOf(lngs)), 13f, 0f, 0f));
            tencentMap.moveCamera(cameraUpdate);
            lat = Double.valueOf(lats);
            lng = Double.valueOf(lngs);
        }
        if (tvCenterCoordinate == null) {
            MapView mapView = tencentMap.getMapView();
            // On the first run, createTextView adds the pin. setText2Center then positions it and
            // sends the first reverse-geocoding request for the starting centre.
            createTextView(mapView);
            setText2Center(mapView);
        } else {
            tvCenterCoordinate.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void BindComponentEvent() {
        super.BindComponentEvent();
        iv_back.setOnClickListener(myonclick);
        tv_title_sure.setOnClickListener(myonclick);
        // This activity receives the camera callbacks that keep the pin and address in step with
        // the map.
        tencentMap.setOnCameraChangeListener(this);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Returns whatever the edit text holds, which the user may have typed over. citys is null
        // if no reverse-geocoding reply has succeeded.
        intent.putExtra("address", et_recommend_mark.getText().toString());
        intent.putExtra("citys", citys);
        setResult(Activity.RESULT_OK, intent);
        // setResult must come before the superclass finishes the activity, or the result would not
        // reach the caller.
        super.onBackPressed();
    }

    // 腾讯地图逆地址解析
    private void LocationRequest(String s) {
        Map<String, Object> map = new HashMap<>();
        // location is "lat,lng" as built in setText2Center.
        map.put("location", s);
        map.put("key", "YOUR_TENCENT_MAP_KEY");
        NetUtil.Request(NetUtil.RequestMethod.GET, "https://apis.map.qq.com/ws/geocoder/v1", map, new NetUtil.RequestCallBack() {
            @Override
            public void onSuccess(int statusCode, String json) {
                String status = GsonUtil.getJsonFromKey(json, "status");
                // Only status 0 is parsed; any other status leaves address, citys and the edit
                // text unchanged.
                switch (Integer.valueOf(status)) {
                    case 0: {
                        String result = GsonUtil.getJsonFromKey(json, "result");
                        // The address comes from result.address and the city from
                        // result.ad_info.city.
                        address = GsonUtil.getJsonFromKey(result, "address");
                        String ad_info = GsonUtil.getJsonFromKey(result, "ad_info");
                        citys = GsonUtil.getJsonFromKey(ad_info, "city");
                        et_recommend_mark.setText(address);
                    }
                    break;
                    default:
                        break;
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                // HTTP and exception failures both show the error text as a toast.
                ToastUtil.showShort(_context, errorMsg);
            }

            @Override
            public void onFailure(Exception e, String errorMsg) {
                ToastUtil.showShort(_context, errorMsg);
            }
        });
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (tvCenterCoordinate != null && tvCenterCoordinate.getVisibility() == View.VISIBLE) {
            // Runs on every camera-change callback while the map moves, so each one repositions
            // the pin and sends another geocoding request. It also reveals the confirm button.
            setText2Center(tencentMap.getMapView());
            tv_title_sure.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCameraChangeFinished(CameraPosition cameraPosition) {
    }

    protected void createTextView(MapView mapView) {
        tvCenterCoordinate = new TextView(this);
        tvCenterCoordinate.setTextSize(16);
        tvCenterCoordinate.setTextColor(Color.BLACK);
        tvCenterCoordinate.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Drawable drawable = getResources().getDrawable(R.mipmap.red_location);
        // setCompoundDrawables draws only a drawable whose bounds are set; the pin is placed below
        // the empty text.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvCenterCoordinate.setCompoundDrawables(null, null, null, drawable);
        mapView.addView(tvCenterCoordinate);
    }

    // 赋予位置
    protected void setText2Center(MapView mapView) {
        // Measured sizes are 0 until the map view has been laid out.
        final int mapWidth = mapView.getMeasuredWidth();
        final int mapHeight = mapView.getMeasuredHeight();
        // The text is kept empty, so the view's measured size is essentially the pin drawable.
        tvCenterCoordinate.setText("");
        // 经纬度和中心位置
        LatLng latLng = tencentMap.getCameraPosition().target;
        lng = latLng.longitude;
        lat = latLng.latitude;
        // Latitude comes first, for example lat 39.9 and lng 116.4 give "39.9,116.4".
        LocationRequest(lat + "," + lng);
        // measure(0, 0) uses UNSPECIFIED specs, so the view reports its natural size.
        tvCenterCoordinate.measure(0, 0);
        final int tvWidth = tvCenterCoordinate.getMeasuredWidth();
        final int tvHeight = tvCenterCoordinate.getMeasuredHeight();
        // setX and setY exist from API 11; older versions use layout margins instead.
        if (Build.VERSION.SDK_INT > 10) {
            tvCenterCoordinate.setX((mapWidth - tvWidth) / 2);
            // Centres horizontally and puts the view's bottom, the pin tip, at the map's centre.
            // For a 1080x1600 map and a 60x80 view, x = 510 and y = 720, so the bottom edge lands
            // at 800.
            tvCenterCoordinate.setY(mapHeight / 2 - tvHeight);
        } else {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = (mapWidth - tvWidth) / 2;
            lp.topMargin = mapHeight / 2 - tvHeight;
            tvCenterCoordinate.setLayoutParams(lp);
        }
    }
}
