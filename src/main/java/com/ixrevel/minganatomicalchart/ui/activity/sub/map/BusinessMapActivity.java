/*
 * Shows one business, passed in as a HealthBean extra, on a Tencent map. It fills in the name, the
 * address and the distance in kilometres, places a marker at the business's coordinates, and
 * centres the camera there at zoom 15. The bottom actions open the detail screen or the route
 * page, each with the same bean, or offer to call the business's phone number. The search icon
 * opens SearchMapActivity.
 */
package com.ixrevel.minganatomicalchart.ui.activity.sub.map;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrevel.minganatomicalchart.R;
import com.ixrevel.minganatomicalchart.bean.HealthBean;
import com.ixrevel.minganatomicalchart.ui.activity.base.BaseBussActivity;
import com.ixrevel.minganatomicalchart.util.DialogUtil;
import com.ixrevel.minganatomicalchart.util.StringUtil;
import com.ixrevel.minganatomicalchart.util.ToastUtil;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdate;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.SupportMapFragment;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

import java.text.DecimalFormat;

public class BusinessMapActivity extends BaseBussActivity {

    private ImageView iv_back, iv_search;
    private RelativeLayout rl_map;
    private TencentMap tencentMap;
    private TextView tv_title;
    /**
     * Read once from the intent's "bean" extra in initData, then reused by the click handlers to
     * forward to the next screens.
     */
    private HealthBean bean;
    private TextView tv_health_title, tv_health_address, tv_health_distance;
    private LinearLayout ll_health_details, ll_health_route, ll_health_phone;

    @Override
    protected void setCustomLayout(Bundle savedInstanceState) {
        super.setCustomLayout(savedInstanceState);
        _context = this;
        setContentView(R.layout.activity_search_shang_map);
    }

    @Override
    protected void initView() {
        super.initView();
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        rl_map = (RelativeLayout) findViewById(R.id.rl_map);
        tv_health_title = (TextView) findViewById(R.id.tv_health_title);
        tv_health_address = (TextView) findViewById(R.id.tv_health_address);
        tv_health_distance = (TextView) findViewById(R.id.tv_health_distance);
        ll_health_details = (LinearLayout) findViewById(R.id.ll_health_details);
        ll_health_route = (LinearLayout) findViewById(R.id.ll_health_route);
        ll_health_phone = (LinearLayout) findViewById(R.id.ll_health_phone);
        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_frag);
        // The map fragment comes from the inflated layout; this TencentMap is used by initData for
        // the marker and camera.
        tencentMap = mapFragment.getMap();
    }

    @Override
    protected void initData() {
        super.initData();
        tv_title.setText("商家地图");
        bean = (HealthBean) getIntent().getSerializableExtra("bean");
        tv_health_title.setText(bean.getTitle());
        tv_health_address.setText(bean.getAddress());
        String distance = bean.getDistance();
        // Converts the distance string from metres to kilometres. With DecimalFormat "######0.00"
        // the result has at least one integer digit and exactly two decimals: "1234" gives 1.234
        // and "1.23千米", and "50" gives "0.05千米".
        double a = Double.valueOf(distance) / 1000;
        DecimalFormat df = new DecimalFormat("######0.00");
        tv_health_distance.setText(df.format(a) + "千米");
        // Latitude and longitude arrive as strings and are parsed here.
        LatLng latLng = new LatLng(Double.valueOf(bean.getLat()), Double.valueOf(bean.getLng()));
        Marker marker = tencentMap.addMarker(new MarkerOptions().position(latLng));
        marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.postion01));
        // Centres the camera on the same point at zoom 15, with both angle arguments at 0.
        CameraUpdate cameraUpdate =
                CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(Double.valueOf(bean.getLat()),
                        Double.valueOf(bean.getLng())), 15f, 0f, 0f));
        tencentMap.moveCamera(cameraUpdate);
    }

    @Override
    protected void BindComponentEvent() {
        super.BindComponentEvent();
        iv_back.setOnClickListener(myonclick);
        iv_search.setOnClickListener(myonclick);
        ll_health_details.setOnClickListener(myonclick);
        ll_health_route.setOnClickListener(myonclick);
        ll_health_phone.setOnClickListener(myonclick);
    }

    // 监听事件
    private View.OnClickListener myonclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back: {
                    onBackPressed();
                }
                break;
                case R.id.iv_search: {
                    // Uses the base class's startActivity(Class, Bundle) helper with no extras.
                    startActivity(SearchMapActivity.class, null);
                }
                break;
                case R.id.ll_health_details: {
                    Bundle bundle = new Bundle();
                    // The detail and route screens both receive the whole bean under the key
                    // "bean".
                    bundle.putSerializable("bean", bean);
                    startActivity(SearchHealthDetailActivity.class, bundle);
                }
                break;
                case R.id.ll_health_route: {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bean", bean);
                    startActivity(RouteWebActivity.class, bundle);
                }
                break;
                case R.id.ll_health_phone: {
                    // With no phone number, only a toast is shown.
                    if (StringUtil.isEmpty(bean.getTel())) {
                        ToastUtil.showShort(_context, "暂无电话");
                    } else {
                        // Asks for confirmation first; the dial step lives in the reshActivity
                        // callback.
                        DialogUtil.alertDialog(_context, "提示", "呼叫:" + bean.getTel(), "呼叫", "取消", true, new DialogUtil.ReshActivity() {
                            @Override
                            public void reshActivity() {
                                // ACTION_CALL places the call directly and needs the CALL_PHONE
                                // permission.
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + bean.getTel()));
                                //开启系统拨号器
                                if (ActivityCompat.checkSelfPermission(_context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                    // When the permission is not granted, the callback returns
                                    // without calling and without asking for the permission.
                                    return;
                                } else {
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                }
                break;
            }
        }
    };

}
