/*
 * Finds businesses near a location and shows them both as a paged list and as map markers. A
 * Tencent location fix, or an address picked in CityActivity and geocoded through Tencent's
 * geocoder web service, sets the lat/lng fields and moves the map camera. Either path then calls
 * NearbyRequest, which posts the shared page, type, word, lat and lng fields to the backend.
 * NearbyRequest draws one marker per result and hands the list to setDataToView, which fills or
 * extends the HealthAdapter. The tab buttons, the keyboard search action and pull-to-refresh
 * change type, word and page before calling NearbyRequest; page 0 means a fresh result set, and
 * higher pages append.
 */
package com.ixrevel.minganatomicalchart.ui.activity.sub.map;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.google.gson.reflect.TypeToken;
import com.ixrevel.minganatomicalchart.R;
import com.ixrevel.minganatomicalchart.bean.HealthBean;
import com.ixrevel.minganatomicalchart.ui.activity.base.BaseBussActivity;
import com.ixrevel.minganatomicalchart.ui.adapter.sub.HealthAdapter;
import com.ixrevel.minganatomicalchart.util.GsonUtil;
import com.ixrevel.minganatomicalchart.util.NetUtil;
import com.ixrevel.minganatomicalchart.util.SharedPreferencesUtil;
import com.ixrevel.minganatomicalchart.util.StringUtil;
import com.ixrevel.minganatomicalchart.util.ToastUtil;
import com.ixrevel.minganatomicalchart.util.DialogThridUtils;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdate;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.SupportMapFragment;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fields page, type, word, lat and lng form the one query state that every reload path reads
 * and writes.
 */
public class SearchHealthActivity extends BaseBussActivity {
    private ImageView iv_back;
    private EditText et_search;
    private Button btn_nearby;
    private Button btn_recommend;
    private TextView btn_search;
    private TextView btn_map;
    private ListView lv_item;
    private RelativeLayout rl_map;
    private TextView tv_health_title;
    private TextView tv_health_address;
    private TextView tv_health_distance;
    private LinearLayout ll_health_details;
    private LinearLayout ll_health_route;
    private LinearLayout ll_health_phone;
    // 腾讯地图
    private TencentMap tencentMap;
    // 刷新与加载更多控件
    private MaterialRefreshLayout refresh;
    private TextView et_position;
    private TextView tv_choice_city;
    // 搜索没有结果
    private LinearLayout ll_not_search;
    private Button btn_add;
    private TextView tv_info_no_wu;
    // 接口参数
    private int page = 0;
    /**
     * Set in this class to "list", "good" or "search". It is sent as the request type, and
     * setDataToView uses it to pick the empty-result text.
     */
    private String type;
    private String word;
    /**
     * lat/lng are the query centre for NearbyRequest. They are written by the location listener
     * and by AddressRequest, whichever ran last.
     */
    private double lng;
    private double lat;
    // 请求接口时显示的加载dialog
    private Dialog dialog;
    private HealthAdapter adapter;
    private String list_resutl;
    private HealthBean healthBean;
    // 结果标记点
    private List<Marker> markers = new ArrayList<>();

    @Override
    protected void setCustomLayout(Bundle savedInstanceState) {
        super.setCustomLayout(savedInstanceState);
        // Every toast, dialog, preference and adapter call in this class goes through _context, so
        // it is set ahead of setContentView.
        _context = this;
        setContentView(R.layout.activity_search_health);
    }

    /**
     * findViewById finds these views only after setCustomLayout has set the content view.
     */
    @Override
    protected void initView() {
        super.initView();
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_search = (EditText) findViewById(R.id.et_search);
        btn_nearby = (Button) findViewById(R.id.btn_nearby);
        btn_recommend = (Button) findViewById(R.id.btn_recommend);
        btn_search = (TextView) findViewById(R.id.btn_search);
        btn_map = (TextView) findViewById(R.id.btn_map);
        lv_item = (ListView) findViewById(R.id.lv_item);
        rl_map = (RelativeLayout) findViewById(R.id.rl_map);
        tv_health_title = (TextView) findViewById(R.id.tv_health_title);
        tv_health_address = (TextView) findViewById(R.id.tv_health_address);
        tv_health_distance = (TextView) findViewById(R.id.tv_health_distance);
        ll_health_details = (LinearLayout) findViewById(R.id.ll_health_details);
        ll_health_route = (LinearLayout) findViewById(R.id.ll_health_route);
        ll_health_phone = (LinearLayout) findViewById(R.id.ll_health_phone);
        // 初始化地图
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_frag);
        // tencentMap is shared by the location listener, AddressRequest and NearbyRequest for
        // camera moves and markers.
        tencentMap = mapFragment.getMap();
        refresh = (MaterialRefreshLayout) findViewById(R.id.refresh);
        et_position = (TextView) findViewById(R.id.et_position);
        tv_choice_city = (TextView) findViewById(R.id.tv_choice_city);
        ll_not_search = (LinearLayout) findViewById(R.id.ll_not_search);
        btn_add = (Button) findViewById(R.id.btn_add);
        tv_info_no_wu = (TextView) findViewById(R.id.tv_info_no_wu);
    }

    /**
     * The default query is set before location updates start, because the first fix calls
     * NearbyRequest with these fields.
     */
    @Override
    protected void initData() {
        super.initData();

        type = "list";
        word = "推拿";

        // 先申请权限
        if (Build.VERSION.SDK_INT >= 23) {
            String[] mPermissionList = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // Only the coarse-location permission is checked; when it is missing, all three are
            // requested under request code 0. Location updates are started below either way,
            // without waiting for the user's answer.
            if (checkSelfPermission(mPermissionList[0]) !=  PackageManager.PERMISSION_GRANTED) {
                requestPermissions(mPermissionList, 0);
            }
        }

        // The interval is 1,000,000 ms, about 16.7 minutes. Each fix delivered to myListener
        // triggers a new nearby query, so the interval also bounds how often the list reloads on
        // its own.
        TencentLocationManager locationManager;
        TencentLocationRequest request;
        // 创建定位请求
        request = TencentLocationRequest.create();
        // 修改定位间隔
        request.setInterval(1000000);
        // 设置定位请求级别
        request.setRequestLevel(3);

        // 设置允许使用位置缓存
        request.setAllowCache(true);
        // 初始化定位
        locationManager = TencentLocationManager.getInstance(_context);
        // 注册位置监听器（启动定位）
        locationManager.requestLocationUpdates(request, myListener);

    }

    // 获取定位地址
    private TencentLocationListener myListener = new TencentLocationListener() {
        // Runs for each delivered fix. A nonzero error skips every update below and shows only the
        // SDK's reason text.
        @Override
        public void onLocationChanged(TencentLocation location, int error, String reason) {
            if (error == 0) {
                et_position.setText(location.getCity());

                // Zoom 13 with no tilt or rotation; CameraPosition takes target, zoom, tilt and
                // bearing in that order.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(location.getLatitude(), location.getLongitude()), 13f, 0f, 0f));
                // lat/lng are set before NearbyRequest because that method reads the fields, not
                // the location object. page is not reset, so the request uses whatever page the
                // list last reached.
                lat = location.getLatitude();
                lng = location.getLongitude();
                // 请求附近接口
                NearbyRequest();
                // Saved as strings. The info-window click listener reads "lat"/"lng" back as the
                // route start.
                SharedPreferencesUtil.setParam(_context, "lat", location.getLatitude() + "");
                SharedPreferencesUtil.setParam(_context, "lng", location.getLongitude() + "");
                SharedPreferencesUtil.setParam(_context, "address", location.getAddress());
                SharedPreferencesUtil.setParam(_context, "district", location.getDistrict());
                SharedPreferencesUtil.setParam(_context, "city", location.getCity());
                SharedPreferencesUtil.setParam(_context, "province", location.getProvince());
                tencentMap.moveCamera(cameraUpdate);

                // 腾讯地图显示标记图标
                LatLng point1 = new LatLng(location.getLatitude(), location.getLongitude());
                // A new position marker is added on every fix and is never put into markers, so
                // NearbyRequest's page-0 cleanup leaves it on the map.
                final Marker marker = tencentMap.addMarker(new MarkerOptions()
                        .position(point1)
                        .title(location.getCity())
                        // 地址
                        .snippet(location.getAddress()));
                // The info-window adapter set below applies to the whole map, so it also draws the
                // windows of the result markers that NearbyRequest adds.
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.postion01));

                // Marker样式
                tencentMap.setInfoWindowAdapter(infoWindowAdapter);
            } else {
                ToastUtil.showShort(_context, reason);
            }
        }

        // Status changes are ignored; only onLocationChanged acts.
        @Override
        public void onStatusUpdate(String name, int status, String desc) {
        }
    };

    // 标记点的 布局 样式
    TencentMap.InfoWindowAdapter infoWindowAdapter = new TencentMap.InfoWindowAdapter() {
        // Returning a full view here replaces the entire default window. It shows only the marker
        // title, not its snippet.
        @Override
        public View getInfoWindow(Marker marker) {
            LinearLayout InfoWindow = (LinearLayout) View.inflate(_context, R.layout.cust_infowindow, null);

            TextView tv_map_address = (TextView) InfoWindow.findViewById(R.id.tv_map_address);
            tv_map_address.setText(marker.getTitle());

            return InfoWindow;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    };

    /**
     * Geocodes a free-text address and, when it resolves, recentres the map and reloads results
     * around it. doActivityResult calls it after CityActivity returns an address.
     */
    private void AddressRequest(String address) {
        Map<String, Object> map = new HashMap<>();
        map.put("address", address);
        // 腾讯地图接口
        map.put("key", "YOUR_TENCENT_MAP_KEY");
        NetUtil.Request(NetUtil.RequestMethod.GET, "https://apis.map.qq.com/ws/geocoder/v1", map, new NetUtil.RequestCallBack() {
            @Override
            public void onSuccess(int statusCode, String json) {
                // Expected reply shape: result.location holding lat/lng, and
                // result.address_components holding city. An empty location means the address did
                // not resolve.
                String result = GsonUtil.getJsonFromKey(json, "result");
                String location = GsonUtil.getJsonFromKey(result, "location");
                String address_components = GsonUtil.getJsonFromKey(result, "address_components");
                if (!StringUtil.isEmpty(location)) {
                    et_position.setText(GsonUtil.getJsonFromKey(address_components, "city"));
                    // This overwrites the shared lat/lng, so later refreshes and load-more pages
                    // query around this point until the next location fix replaces it.
                    lat = Double.valueOf(GsonUtil.getJsonFromKey(location, "lat"));
                    lng = Double.valueOf(GsonUtil.getJsonFromKey(location, "lng"));
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(lat, lng), 13f, 0f, 0f));
                    tencentMap.moveCamera(cameraUpdate);
                    LatLng point1 = new LatLng(lat, lng);
                    // Like the location listener's marker, this one is not tracked in markers and
                    // stays through page-0 cleanup.
                    tencentMap.addMarker(new MarkerOptions()
                            .position(point1)
                            .title(GsonUtil.getJsonFromKey(address_components, "city")))
                            .setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.postion01));
                    // This re-queries around the geocoded point, keeping the current type and word,
                    // from a fresh list.
                    page = 0;
                    NearbyRequest();
                } else {
                   // When nothing matches, the toast appears only if a city name is already
                   // showing.
                   if (!StringUtil.isEmpty(et_position.getText().toString())) {
                        ToastUtil.showShort(_context, "该地区未发现商家");
                   }
                }
            }

            // Both failure overloads only show a toast; lat/lng, page and the list stay as they
            // were.
            @Override
            public void onFailure(int statusCode, String errorMsg) {
                ToastUtil.showShort(_context, errorMsg);
            }

            @Override
            public void onFailure(Exception e, String errorMsg) {
                ToastUtil.showShort(_context, errorMsg);
            }
        });
    }

    /**
     * Routes every clickable view to the shared myonclick switch, and also wires list taps,
     * pull-to-refresh and the keyboard search action.
     */
    @Override
    protected void BindComponentEvent() {
        super.BindComponentEvent();
        iv_back.setOnClickListener(myonclick);
        btn_nearby.setOnClickListener(myonclick);
        btn_recommend.setOnClickListener(myonclick);
        btn_search.setOnClickListener(myonclick);
        btn_map.setOnClickListener(myonclick);
        ll_health_details.setOnClickListener(myonclick);
        ll_health_route.setOnClickListener(myonclick);
        ll_health_phone.setOnClickListener(myonclick);
        btn_add.setOnClickListener(myonclick);
        refresh.setMaterialRefreshListener(materialRefreshListener);
        lv_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // getItemAtPosition returns the adapter's HealthBean, which is passed whole to the
                // detail screen under "bean".
                HealthBean bean = (HealthBean) adapterView.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("bean", bean);
                startActivity(SearchHealthDetailActivity.class, bundle);
            }
        });
        tv_choice_city.setOnClickListener(myonclick);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the IME search action starts a query. It switches type to "search", uses
                // the box text as word and restarts from page 0.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    type = "search";
                    word = et_search.getText().toString();
                    page = 0;
                    NearbyRequest();
                }
                // Returning false tells the editor the action was not consumed, so its default
                // handling still runs.
                return false;
            }
        });
    }

    /**
     * Unregisters the same myListener instance that was passed to requestLocationUpdates, so fixes
     * stop reaching this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 停止定位
        TencentLocationManager.getInstance(_context).removeUpdates(myListener);
    }

    // 刷新相关方法
    private MaterialRefreshListener materialRefreshListener = new MaterialRefreshListener() {
        // 刷新
        @Override
        public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
            // Pull-down refresh restarts at page 0. Load-more increments page first, so with page
            // at 2 it requests page 3. Both keep type, word, lat and lng unchanged.
            page = 0;
            NearbyRequest();
        }
        // 加载更多数据
        @Override
        public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
            // 设置参数
            page++;
            // 请求数据
            NearbyRequest();
        }
    };

    // 关闭刷新与加载更多
    private void finishRefresh() {
        // Stops both spinners whichever one was active. Every NearbyRequest callback path ends
        // here.
        refresh.finishRefresh();
        refresh.finishRefreshLoadMore();
    }

    // 请求附近接口
    private void NearbyRequest() {
        // The wait dialog is kept in the dialog field so the callbacks can close it. A second call
        // before the first reply arrives overwrites that field.
        dialog = DialogThridUtils.showWaitDialog(_context, "加载中...", false, true);
        Map<String, Object> map = new HashMap<>();
        map.put("word", word);
        map.put("page", page);
        map.put("lng", lng);
        map.put("lat", lat);
        // Every request sends radius 0. word, page, type, lat and lng come from the fields the
        // callers set beforehand.
        map.put("radius", 0);
        map.put("type", type);
        // Credentials come from preferences and default to empty strings when absent.
        String user_id = (String) SharedPreferencesUtil.getParam(_context, "user_id", "");
        String auth_key = (String) SharedPreferencesUtil.getParam(_context, "auth_key", "");
        map.put("user_id", user_id);
        map.put("auth_key", auth_key);
        NetUtil.Request(NetUtil.RequestMethod.POST, "api/nearby/index", map, new NetUtil.RequestCallBack() {
            @Override
            public void onSuccess(int statusCode, String json) {
                String status = GsonUtil.getJsonFromKey(json, "status");
                // A status of 0 carries err_msg, 1 carries result.list, and any other value is
                // shown as the raw JSON.
                switch (Integer.parseInt(status)) {
                    // 失败
                    case 0:
                        String err_msg = GsonUtil.getJsonFromKey(json, "err_msg");
                        ToastUtil.showShort(_context, err_msg);
                        break;
                    // 成功
                    case 1:
                        String result = GsonUtil.getJsonFromKey(json, "result");
                        // Kept in list_resutl because setDataToView hands it to a newly built
                        // HealthAdapter.
                        list_resutl = GsonUtil.getJsonFromKey(result, "list");
                        List<HealthBean> lists = GsonUtil.getListFromJson(list_resutl, new TypeToken<List<HealthBean>>(){});
                        // A first page replaces the earlier results' markers; later pages add theirs.
                        if (page == 0) {
                            // Example: page 0 with 10 results leaves 10 markers, page 1 with 10
                            // more makes 20, and a refresh removes all 20 before adding its new
                            // 10.
                            for (Marker old : markers) {
                                old.remove();
                            }
                            markers.clear();
                        }
                        for (int i = 0; i < lists.size(); i++) {
                            healthBean = lists.get(i);
                            // Each bean's lat/lng arrive as strings and are parsed here. The
                            // snippet holds the address, which the route link later uses as the
                            // destination name.
                            double itemLat = Double.parseDouble(lists.get(i).getLat());
                            double itemLng = Double.parseDouble(lists.get(i).getLng());
                            LatLng point1 = new LatLng(itemLat, itemLng);
                            MarkerOptions markerOptions = new MarkerOptions()
                                    .position(point1)
                                    .title(lists.get(i).getTitle())
                                    .snippet(lists.get(i).getAddress());
                            Marker marker = tencentMap.addMarker(markerOptions);
                            markers.add(marker);
                            // 大头针图标
                            marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.postion02));
                        }

                        // This replaces the info-window click listener on every successful
                        // response. A tap opens a drive route from the saved device position to
                        // the tapped marker's address (its snippet) and coordinates.
                        tencentMap.setOnInfoWindowClickListener(new TencentMap.OnInfoWindowClickListener() {
                            @Override
                            public void onInfoWindowClick(Marker marker) {
                                // 跳转路线规划：从当前位置到点击的标记点
                                 Intent intent = new Intent();
                                 intent.setAction(Intent.ACTION_VIEW);
                                 // The start point comes from the "lat"/"lng" preferences written
                                 // by the location listener, not from the lat/lng fields.
                                 // AddressRequest changes those fields but does not change these
                                 // preferences. With none stored the route starts where the device is.
                                 String lat = (String) SharedPreferencesUtil.getParam(_context, "lat", "");
                                 String lng = (String) SharedPreferencesUtil.getParam(_context, "lng", "");
                                 // Example: stored "31.2" and "121.5" give
                                 // "&fromcoord=31.2,121.5". Only lat is tested for emptiness
                                 // before both are parsed.
                                 String fromcoord = StringUtil.isEmpty(lat) ? "" : "&fromcoord=" + Double.valueOf(lat) + "," + Double.valueOf(lng);
                                 // The destination name is URL-encoded. tocoord takes the marker's
                                 // own position, not the bean's strings.
                                 Uri content_url = Uri.parse("http://apis.map.qq.com/uri/v1/routeplan?type=drive&from=当前位置" + fromcoord + "&to=" + Uri.encode(marker.getSnippet()) + "&tocoord=" + marker.getPosition().latitude + "," + marker.getPosition().longitude + "&policy=1&referer=示例图谱应用");
                                 intent .setData(content_url);
                                 startActivity(intent );
                            }

                            @Override
                            public void onInfoWindowClickLocation(int i, int i1, int i2, int i3) {

                            }
                        });
                        // setDataToView reads page as it stands when this reply arrives, not when
                        // the request was sent, so page must not change while a request is
                        // pending.
                        setDataToView(lists);
                        break;
                    default:
                        ToastUtil.showShort(_context, json);
                        break;
                }
                // Closing the dialog and the spinners comes after the switch, so it runs for
                // status 0, 1 and any other value alike.
                DialogThridUtils.closeDialog(dialog);
                // 暂停刷新或加载更多
                finishRefresh();
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                ToastUtil.showShort(_context, errorMsg);
                DialogThridUtils.closeDialog(dialog);
                // 暂停刷新或加载更多
                finishRefresh();
            }

            @Override
            public void onFailure(Exception e, String errorMsg) {
                ToastUtil.showShort(_context, errorMsg);
                DialogThridUtils.closeDialog(dialog);
                // 暂停刷新或加载更多
                finishRefresh();
            }
        });
    }

    /**
     * Code 3 comes from the tv_choice_city launch in myonclick and carries a chosen address. Code
     * 0 only updates the city label.
     */
    @Override
    protected void doActivityResult(int requestCode, Intent data) {
        super.doActivityResult(requestCode, data);
        if (requestCode == 0) {
            if (data != null) {
                String city = data.getStringExtra("picked_city");
                et_position.setText(city);
            }
        } else if (requestCode == 3) {
            if (data != null) {
                String address = data.getStringExtra("address");
                // Clearing the box leaves the word field unchanged, so an earlier search term
                // still applies to the geocoded query.
                et_search.setText("");
                // 设置位置，之后NearbyRequest;
                AddressRequest(address);
            }
        }
    }

    /**
     * One listener serves every wired view and dispatches on the view id.
     */
    private View.OnClickListener myonclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // 返回
                case R.id.iv_back:
                    onBackPressed();
                    break;
                // 附近
                case R.id.btn_nearby:
                    // Nearby restores the tab styles through ReSet and resets type, word and page
                    // to the defaults initData uses.
                    ReSet();
                    page = 0;
                    type = "list";
                    word = "推拿";
                    et_search.setText("");
                    NearbyRequest();
                    break;
                // 推荐
                case R.id.btn_recommend:
                    // Recommended keeps the same keyword as nearby but uses type "good". The
                    // colours below are the reverse of ReSet.
                    type = "good";
                    word = "推拿";
                    et_search.setText("");
                    page = 0;
                    NearbyRequest();

                    btn_nearby.setTextColor(getResources().getColor(R.color.white));
                    btn_recommend.setTextColor(getResources().getColor(R.color.green));
                    btn_nearby.setBackgroundResource(R.drawable.dialog_white_btn_health_click01);
                    btn_recommend.setBackgroundResource(R.drawable.dialog_white_btn_health_click02);
                    break;
                // 地图 列表 切换
                case R.id.btn_map:
                    // The button's label is the mode state: "地图" means the list is showing, and a
                    // tap switches to the map. Changing either label text here breaks the toggle.
                    String n = btn_map.getText().toString();
                    if (n.equals("地图")) {
                        // Map mode hides both the ListView and its refresh wrapper, so
                        // pull-to-refresh and load-more are unavailable there.
                        rl_map.setVisibility(View.VISIBLE);
                        lv_item.setVisibility(View.GONE);
                        refresh.setVisibility(View.GONE);
                        btn_map.setText("列表");
                        Drawable drawable_left = getResources().getDrawable(R.mipmap.icon_list);
                        // setCompoundDrawables uses the bounds as given, so they are set to the
                        // drawable's own size first.
                        drawable_left.setBounds(0, 0, drawable_left.getMinimumWidth(), drawable_left.getMinimumHeight());
                        btn_map.setCompoundDrawables(drawable_left, null, null, null);
                    } else if (n.equals("列表")) {
                        rl_map.setVisibility(View.GONE);
                        refresh.setVisibility(View.VISIBLE);
                        lv_item.setVisibility(View.VISIBLE);
                        btn_map.setText("地图");
                        Drawable drawable_left = getResources().getDrawable(R.mipmap.icon_map);
                        drawable_left.setBounds(0, 0, drawable_left.getMinimumWidth(), drawable_left.getMinimumHeight());
                        btn_map.setCompoundDrawables(drawable_left, null, null, null);
                    }
                    break;
                // 添加
                case R.id.btn_add:
                    // 这里添加的是dialog
                    ShowDialog();
                    break;
                // 位置
                case R.id.tv_choice_city:
                    Bundle bundle = new Bundle();
                    bundle.putString("city", et_position.getText().toString());
                    // Request code 3 routes the answer to AddressRequest through doActivityResult.
                    // The current city label goes along under "city".
                    startActivityForResult(CityActivity.class, bundle, 3);
                    break;
                // 搜索
                case R.id.btn_search:
                    // Search and add both open the same chooser dialog.
                    ShowDialog();
                    break;
                // 点击跳到详情页
                case R.id.ll_health_details:
                    // Unlike a list-row tap, this opens the detail screen without a "bean" extra.
                    Intent intent = new Intent(_context, SearchHealthDetailActivity.class);
                    _context.startActivity(intent);
                    break;
                // 跳转路线
                case R.id.ll_health_route:
                    // Route and phone only show a toast here.
                    ToastUtil.showShort(_context, "路线");
                    break;
                // 拨打电话
                case R.id.ll_health_phone:
                    ToastUtil.showShort(_context, "电话");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Gives the nearby tab the selected look (green text) and the recommended tab the unselected
     * look. The btn_recommend branch applies the reverse.
     */
    private void ReSet() {
        btn_nearby.setTextColor(getResources().getColor(R.color.green));
        btn_recommend.setTextColor(getResources().getColor(R.color.white));
        btn_nearby.setBackgroundResource(R.drawable.dialog_white_btn_health);
        btn_recommend.setBackgroundResource(R.drawable.dialog_white_btn_health_no);
    }

    /**
     * Builds a new chooser on each call. The local dialog shadows the dialog field, so it never
     * touches the loading dialog.
     */
    private void ShowDialog() {
        View v = LayoutInflater.from(_context).inflate(R.layout.dialog_search_health, null);
        // It is final so both click listeners can dismiss it after starting their screen.
        final Dialog dialog = new Dialog(_context, R.style.alert_dialog);
        dialog.setContentView(v);
        TextView tv_tui = (TextView) v.findViewById(R.id.tv_tui);
        tv_tui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(GoingRecommendActivity.class, null);
                dialog.dismiss();
            }
        });
        TextView tv_sou = (TextView) v.findViewById(R.id.tv_sou);
        tv_sou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(GoingSearchActivity.class, null);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // 给listview中添加数据与显示地图数据
    private void setDataToView(List<HealthBean> list) {
        // Page 0 replaces the list and higher pages append. Example: a refresh reply of 8 beans
        // clears the adapter and shows 8, and a following page of 5 brings it to 13.
        if (page == 0) {
            if (!StringUtil.isEmpty(list)) {
                if (null == adapter) {
                    // The adapter is built only on the first non-empty page 0 and reused
                    // afterwards. The list_resutl it receives is the raw JSON of that first page.
                    adapter = new HealthAdapter(_context, list, R.layout.activity_search_health_item,
                            btn_map, rl_map, lv_item, refresh, list_resutl);
                    lv_item.setAdapter(adapter);
                } else {
                    adapter.clearAll();
                    adapter.add(list);
                }
                ll_not_search.setVisibility(View.GONE);
                refresh.setVisibility(View.VISIBLE);
                // Both the list and map containers are made visible, whatever the map/list toggle
                // currently shows.
                rl_map.setVisibility(View.VISIBLE);
            } else {
                if (adapter != null) {
                    adapter.clearAll();
                }
                // Type "list" sets no text, so the empty view keeps its previous message.
                if (type.equals("good")) {
                    tv_info_no_wu.setText("暂无推荐结果");
                } else if (type.equals("search")) {
                    tv_info_no_wu.setText("暂无搜索结果");
                }
                ll_not_search.setVisibility(View.VISIBLE);
                // Hiding the refresh wrapper on an empty first page also removes pull-to-refresh
                // until another query fills the list.
                refresh.setVisibility(View.GONE);
                rl_map.setVisibility(View.GONE);
            }
        } else {
            if (!StringUtil.isEmpty(list)) {
                // Appending relies on the adapter created by an earlier non-empty page 0.
                adapter.add(list);
            } else {
                // An empty later page marks the end of the results. page stays at the number just
                // requested, so the next load-more asks for the page after it.
                ToastUtil.showShort(_context, "数据加载完毕");
            }
        }
    }

}
