/*
 * Shows a map with a marker at the place passed in under the "bean" extra and, when a position is
 * stored in preferences, a second marker at the user's position, then points the camera at one of
 * the two. The base activity's hooks split the work. setCustomLayout inflates the layout and
 * initView looks up the title, the back button and the map fragment's TencentMap. initData reads
 * the bean and draws, and BindComponentEvent wires the back button. initData needs tv_title and
 * tencentMap, which initView sets.
 */
package com.ixrevel.minganatomicalchart.ui.activity.sub.map;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.ixrevel.minganatomicalchart.R;
import com.ixrevel.minganatomicalchart.bean.HealthBean;
import com.ixrevel.minganatomicalchart.ui.activity.base.BaseBussActivity;
import com.ixrevel.minganatomicalchart.util.SharedPreferencesUtil;
import com.ixrevel.minganatomicalchart.util.StringUtil;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdate;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.SupportMapFragment;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

/**
 * 路线页面
 */

public class RouteActivity extends BaseBussActivity {

    private HealthBean bean;
    private TextView tv_title;

    private TencentMap tencentMap;
    /**
     * The user's coordinates, parsed from preferences; they stay 0 when nothing is stored, so they
     * mean something only when the stored lat is non-empty.
     */
    private double MyLat;
    private double MyLng;
    /**
     * Destination coordinates, copied from the bean in initData.
     */
    private double Lat;
    private double Lng;
    private AMapNavi mAMapNavi;
    private ImageView iv_back;
    /**
     * Shared listener that acts on the back button only; taps on any other id fall through the
     * switch.
     */
    private View.OnClickListener myonclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    onBackPressed();
                    break;
            }
        }
    };

    @Override
    protected void setCustomLayout(Bundle savedInstanceState) {
        super.setCustomLayout(savedInstanceState);
        // _context must be set here because initData passes it to the preference reads.
        _context = this;
        setContentView(R.layout.activity_route);
    }

    @Override
    protected void initView() {
        super.initView();
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);

        // Casting the fragment found under map_frag and taking its map; markers and camera moves
        // below all go through this TencentMap.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_frag);
        tencentMap = mapFragment.getMap();
    }

    @Override
    protected void initData() {
        super.initData();
        tv_title.setText("路线");
        bean = (HealthBean) getIntent().getSerializableExtra("bean");
        // The bean stores its coordinates as strings, so text that is not a number makes
        // Double.valueOf throw here, before anything is drawn.
        LatLng latLng = new LatLng(Double.valueOf(bean.getLat()), Double.valueOf(bean.getLng()));

        // The icon is set on the Marker returned by addMarker, after it has been added, not in the
        // MarkerOptions.
        tencentMap.addMarker(new MarkerOptions().
                position(latLng)).setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.postion01));

        // The user's position is kept in preferences as strings. With nothing stored only the
        // destination is marked, and the camera centres on it.
        String lat = (String) SharedPreferencesUtil.getParam(_context, "lat", "");
        String lng = (String) SharedPreferencesUtil.getParam(_context, "lng", "");
        // Only lat is tested, so a stored lat with an empty lng still reaches the lng parse below
        // and throws there.
        if (!StringUtil.isEmpty(lat)) {
            MyLat=Double.valueOf(lat);
            MyLng=Double.valueOf(lng);
            LatLng latLng2 = new LatLng(MyLat, MyLng);

            // The user's marker uses the same icon as the destination, so the two are told apart
            // only by position.
            tencentMap.addMarker(new MarkerOptions().
                    position(latLng2)).setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.postion01));
        }

        Lat = Double.valueOf(bean.getLat());
        Lng = Double.valueOf(bean.getLng());

        // The camera is centred on the user when known, else on the destination, at zoom 12 with
        // no tilt or rotation.
        CameraUpdate cameraUpdate =
                CameraUpdateFactory.newCameraPosition(
                        new CameraPosition(StringUtil.isEmpty(lat) ? latLng : new LatLng(MyLat, MyLng), 12f, 0f, 0f));

        // moveCamera jumps to the new position without animation.
        tencentMap.moveCamera(cameraUpdate);

    }

    @Override
    protected void BindComponentEvent() {
        super.BindComponentEvent();
        iv_back.setOnClickListener(myonclick);
    }
}
