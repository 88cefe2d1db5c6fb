/*
 * Shows the destination from the "bean" extra on a Tencent map and loads a Tencent web
 * route-planning page for driving there in a WebView. initView finds the back button, title, map,
 * WebView and progress bar. initData then marks the map, fixes the camera on the destination, gets
 * the AMapNavi instance, sets up the WebView and finally builds and loads the route URL. The
 * WebView clients keep the progress bar in step with page loading and copy the page title to the
 * activity title. initWebView runs before loadUrl so that its clients already see the first load.
 */
package com.ixrevel.minganatomicalchart.ui.activity.sub.map;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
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

public class RouteWebActivity extends BaseBussActivity {

    private HealthBean bean;
    private TextView tv_title;

    private TencentMap tencentMap;
    /**
     * The user's coordinates; they stay 0 when no lat is stored, and then they are left out of the
     * route URL.
     */
    private double MyLat;
    private double MyLng;
    /**
     * Destination coordinates, used both for the camera and for the tocoord parameter.
     */
    private double Lat;
    private double Lng;
    private AMapNavi mAMapNavi;
    private ImageView iv_back;
    private WebView web_order;
    private ProgressBar pb;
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
        _context = this;
        // Inflates the same layout as RouteActivity; the WebView and progress bar lookups in
        // initView need web_order and progressBar to exist in it.
        setContentView(R.layout.activity_route);
    }

    @Override
    protected void initView() {
        super.initView();
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_frag);
        tencentMap = mapFragment.getMap();

        web_order = (WebView) findViewById(R.id.web_order);
        pb = (ProgressBar) findViewById(R.id.progressBar);
    }

    @Override
    protected void initData() {
        super.initData();
        tv_title.setText("路线");
        bean = (HealthBean) getIntent().getSerializableExtra("bean");
        LatLng latLng = new LatLng(Double.valueOf(bean.getLat()), Double.valueOf(bean.getLng()));

        tencentMap.addMarker(new MarkerOptions().
                position(latLng)).setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.postion01));

        // With no stored position only the destination is marked, and the route starts where the
        // device is.
        String lat = (String) SharedPreferencesUtil.getParam(_context, "lat", "");
        String lng = (String) SharedPreferencesUtil.getParam(_context, "lng", "");
        // Only lat is tested, so a stored lat with an empty lng throws on the lng parse.
        if (!StringUtil.isEmpty(lat)) {
            MyLat=Double.valueOf(lat);
            MyLng=Double.valueOf(lng);
            LatLng latLng2 = new LatLng(MyLat, MyLng);

            tencentMap.addMarker(new MarkerOptions().
                    position(latLng2)).setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.postion01));
        }

        Lat = Double.valueOf(bean.getLat());
        Lng = Double.valueOf(bean.getLng());

        // Unlike RouteActivity, the camera always centres on the destination, at the closer zoom
        // 15, whether or not a user position is stored.
        CameraUpdate cameraUpdate =
                CameraUpdateFactory.newCameraPosition(
                        new CameraPosition(new LatLng(Lat, Lng), 15f, 0f, 0f));

        tencentMap.moveCamera(cameraUpdate);
        // Gets the AMapNavi instance before the WebView is set up.
        GaoMap();
        // Must come before loadUrl so that onPageStarted shows the progress bar for the first
        // page.
        initWebView();

        // fromcoord is the stored user position and tocoord is the bean's, each as "lat,lng". For
        // example, 39.9 and 116.4 give "39.9,116.4". The address is URL-encoded.
        String fromcoord = StringUtil.isEmpty(lat) ? "" : "&fromcoord="+MyLat+","+MyLng;
        // Only the address goes through Uri.encode, so spaces, & or # in it cannot split the
        // query. The coordinates are appended with Java's default double-to-text form.
        web_order.loadUrl("http://apis.map.qq.com/uri/v1/routeplan?type=drive&from=当前位置"+fromcoord+"&to="+Uri.encode(bean.getAddress())+"&tocoord="+Lat+","+Lng+"&policy=1&referer=慧海解剖图解系统");

    }


    /**
     * Passes the application context, not this activity, to AMapNavi.getInstance, and keeps the
     * result in mAMapNavi.
     */
    private void GaoMap(){
        mAMapNavi = AMapNavi.getInstance(getApplicationContext());
    }
    @Override
    protected void BindComponentEvent() {
        super.BindComponentEvent();
        iv_back.setOnClickListener(myonclick);
    }

    /**
     * Sets up the WebView that shows the route page, and attaches the clients that drive pb and
     * the activity title.
     */
    private void initWebView() {
        WebSettings webSettings = web_order.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        // Together with SINGLE_COLUMN, this makes the page use its own viewport width and lays its
        // content out in one column.
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDefaultTextEncodingName("utf-8");
        // LOAD_DEFAULT reuses cached resources while they are valid and goes to the network
        // otherwise.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT); //设置缓存
        webSettings.setJavaScriptEnabled(true); //打开javascript
        web_order.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the bar once the page has finished loading; onPageStarted shows it again
                // for each new navigation.
                pb.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pb.setVisibility(View.VISIBLE);
                // Each new page restarts the bar at 0 out of 100, the range that onProgressChanged
                // reports in.
                pb.setProgress(0);
                pb.setMax(100);
            }
        });
        web_order.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Sets the activity's own title, not tv_title, so the header text set in initData
                // stays as it is.
                setTitle(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // newProgress runs from 0 to 100, matching the maximum set in onPageStarted.
                pb.setProgress(newProgress);
                System.out.println("当前获取的进度:" + newProgress);

            }

        });
    }
}
