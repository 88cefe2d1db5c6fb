/*
 * Collects a name, a phone number, a map position and one qualification image, then submits them
 * as a join request to the nearby endpoint. It submits either an ordinary listing (type 1) or a
 * merchant listing that also carries the passed-in HealthBean (type 2). Location fixes center the
 * map and fill lat/lng. Pressing the mark button adds a pin view over the map, and each camera
 * move while it is visible re-centers it and copies the camera target into lat/lng and the
 * position field. A picked image is previewed and uploaded, and its returned URL goes into list;
 * submission waits for both QualiPath and list. A reply that needs payment hands a PayBean to
 * PaymentActivity.
 */
package com.ixrevel.minganatomicalchart.ui.activity.sub.map;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixrevel.minganatomicalchart.R;
import com.ixrevel.minganatomicalchart.bean.HealthBean;
import com.ixrevel.minganatomicalchart.bean.PayBean;
import com.ixrevel.minganatomicalchart.bean.PicturesBean;
import com.ixrevel.minganatomicalchart.ui.activity.base.BaseBussActivity;
import com.ixrevel.minganatomicalchart.util.DialogUtil;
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
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.SupportMapFragment;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelector;

/**
 * 我要进搜索页面
 */

public class GoingSearchActivity extends BaseBussActivity implements TencentMap.OnCameraChangeListener {

    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_comment;
    private EditText et_search_name;
    private EditText et_search_tel;
    private EditText et_search_position;
    private TextView tv_mark;
    private RelativeLayout rl_frag;
    private TencentMap tencentMap;
    private LinearLayout ll_xian;
    private RelativeLayout rl_zi;
    private ImageView iv_image;
    private ImageView iv_delete;
    /**
     * Raw image paths returned by the selector under "select_result". They are also handed back to
     * the selector as its pre-selected origin, and they are cleared together with list when the
     * preview is deleted.
     */
    private ArrayList QualiPath;
    private ImageView iv_one_image;
    /**
     * Merchant record from the "bean" intent extra. It is only used when type is 2: its title
     * prefills the name field, and the whole object is sent as JSON.
     */
    private HealthBean bean;
    /**
     * Coordinates sent with the join request. Both location fixes and setText2Center write them,
     * so whichever ran last decides what is submitted.
     */
    private double lat;
    private double lng;
    /**
     * 1 for an ordinary listing and 2 for a merchant. It is chosen in initData from the "id" extra
     * and sent as the "type" field.
     */
    private int type;
    /**
     * Server URLs of uploaded images, appended after each successful upload. The submit check
     * refuses to proceed while this fails StringUtil.isEmpty.
     */
    private List<String> list = new ArrayList<>();
    private RelativeLayout rl_mark;

    @Override
    protected void setCustomLayout(Bundle savedInstanceState) {
        super.setCustomLayout(savedInstanceState);
        _context = this;
        setContentView(R.layout.activity_map_go_search);
    }

    @Override
    protected void initView() {
        super.initView();
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_comment = (TextView) findViewById(R.id.tv_comment);
        et_search_name = (EditText) findViewById(R.id.et_search_name);
        et_search_tel = (EditText) findViewById(R.id.et_search_tel);
        et_search_position = (EditText) findViewById(R.id.et_search_position);
        tv_mark = (TextView) findViewById(R.id.tv_mark);
        rl_frag = (RelativeLayout) findViewById(R.id.rl_frag);
        // The map comes from a fragment declared in the layout, so setContentView must already
        // have run. tencentMap is then relied on by BindComponentEvent, the location listener and
        // the pin logic.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_frag);
        tencentMap = mapFragment.getMap();
        //隐藏缩放按钮
        tencentMap.getUiSettings().setZoomControlsEnabled(false);
        ll_xian = (LinearLayout) findViewById(R.id.ll_xian);
        rl_zi = (RelativeLayout) findViewById(R.id.rl_zi);
        iv_image = (ImageView) findViewById(R.id.iv_image);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        iv_one_image = (ImageView) findViewById(R.id.iv_one_image);
        rl_mark = (RelativeLayout) findViewById(R.id.rl_mark);
    }

    @Override
    protected void initData() {
        super.initData();
        // The extra defaults to 0, so only an explicit id of 1 selects merchant mode. Every other
        // value, including a missing extra, gives type 1.
        int id = getIntent().getIntExtra("id", 0);
        bean = (HealthBean) getIntent().getSerializableExtra("bean");
        if (id == 1) {
            type = 2;
            tv_title.setText("我是商家");
            // Merchant mode reads the title from the serialized bean, so a caller passing id 1
            // must also pass a "bean" extra. The mark row is hidden in this mode, so merchants
            // cannot place the pin.
            et_search_name.setText(bean.getTitle());
            rl_mark.setVisibility(View.GONE);
        } else {
            type = 1;
            tv_title.setText("我要进搜索");
            rl_mark.setVisibility(View.VISIBLE);
        }

        //获取地理位置
        TencentLocationRequest request = TencentLocationRequest.create();
        // The interval is in milliseconds, so 1000000 asks for a fix roughly every 16.7 minutes.
        // Cached positions are allowed.
        request.setInterval(1000000);
        request.setRequestLevel(3);
        request.setAllowCache(true);
        TencentLocationManager locationManager = TencentLocationManager.getInstance(_context);
        // Fixes keep arriving at myListener until onDestroy removes the same listener instance.
        locationManager.requestLocationUpdates(request, myListener);

    }

    @Override
    protected void BindComponentEvent() {
        super.BindComponentEvent();
        iv_back.setOnClickListener(myonclick);
        tv_mark.setOnClickListener(myonclick);
        tv_comment.setOnClickListener(myonclick);
        iv_one_image.setOnClickListener(myonclick);
        iv_delete.setOnClickListener(myonclick);
        //地图位移监听
        tencentMap.setOnCameraChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TencentLocationManager.getInstance(_context).removeUpdates(myListener);
    }

    /**
     * Receives location fixes requested in initData and is unregistered in onDestroy.
     */
    private TencentLocationListener myListener = new TencentLocationListener() {
        @Override
        public void onLocationChanged(TencentLocation tencentLocation, int i, String s) {
            // On a successful fix, the camera jumps to the position at zoom 15 with no tilt or
            // rotation, and the fix becomes lat/lng. Any other error code shows the reason string
            // supplied with the callback.
            if (i == TencentLocation.ERROR_OK) {
                CameraUpdate cameraUpdate =
                        CameraUpdateFactory
                                .newCameraPosition(new CameraPosition(
                                        new LatLng(tencentLocation.getLatitude(), tencentLocation.getLongitude()), 15, 0f, 0f));
                tencentMap.moveCamera(cameraUpdate);
                lat = tencentLocation.getLatitude();
                lng = tencentLocation.getLongitude();
            } else {
                ToastUtil.showShort(_context, s);
            }
        }

        @Override
        public void onStatusUpdate(String s, int i, String s1) {

        }
    };
    private View.OnClickListener myonclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_back:
                    onBackPressed();
                    break;

                case R.id.tv_comment:
                    // The checks run in order (name, then phone, then image), so only the first
                    // missing item is reported. The image check requires both the local selection
                    // and the uploaded URL list to pass.
                    String name = et_search_name.getText().toString();
                    String tel = et_search_tel.getText().toString();
                    String position = et_search_position.getText().toString();
                    if (StringUtil.isEmpty(name)) {
                        ToastUtil.showShort(_context, "名称不能为空");
                    } else if (StringUtil.isEmpty(tel)) {
                        ToastUtil.showShort(_context, "电话不能为空");
                    } else if (StringUtil.isEmpty(QualiPath) || StringUtil.isEmpty(list)) {
                        ToastUtil.showShort(_context, "请上传企业资质");
                    } else {
                        GoSearch();
                    }
                    break;

                case R.id.tv_mark:
                    // The button label doubles as the toggle state. "标注" shows the map frame and
                    // hides ll_xian, and "完成" reverses that. Any other label changes neither view.
                    if (tv_mark.getText().toString().equals("标注")) {
                        tv_mark.setText("完成");
                        rl_frag.setVisibility(View.VISIBLE);
                        ll_xian.setVisibility(View.GONE);
                    } else if (tv_mark.getText().toString().equals("完成")) {
                        tv_mark.setText("标注");
                        rl_frag.setVisibility(View.GONE);
                        ll_xian.setVisibility(View.VISIBLE);
                    }
                    // The field first gets the last location fix. On the first press,
                    // setText2Center then replaces it with the camera target.
                    et_search_position.setText(lat + "," + lng);
                    //保存下中心点位置
                    if (null == tvCenterCoordinate) {
                        MapView mapView = tencentMap.getMapView();
                        createTextView(mapView);
                        setText2Center(mapView);
                    } else {
                        tvCenterCoordinate.setVisibility(View.VISIBLE);
                    }
                    break;

                case R.id.iv_delete:
                    DialogUtil.alertDialog(_context, "温馨提示", "确定要删除这张图片吗?", "确定", "取消", true,
                            new DialogUtil.ReshActivity() {
                                @Override
                                public void reshActivity() {
                                    // Clearing both lists together keeps the submit check failing
                                    // until a new image is picked and uploaded successfully.
                                    QualiPath.clear();
                                    list.clear();
                                    rl_zi.setVisibility(View.GONE);
                                }
                            });
                    break;

                case R.id.iv_one_image:
                    int maxNum = 5;
                    // Results come back under request code 2 to doActivityResult, with the current
                    // QualiPath passed in as the already-selected set.
                    MultiImageSelector selector = MultiImageSelector.create(_context);
                    //是否显示拍照图标
                    selector.showCamera(true);
                    //最大选择图片数量
                    selector.count(maxNum);
                    // 单选
                    selector.single();
                    //图片路径List
                    selector.origin(QualiPath);
                    // 打开图片选择页面
                    selector.start(_context, 2);
                    break;
            }
        }
    };


    @Override
    protected void doActivityResult(int requestCode, Intent data) {
        super.doActivityResult(requestCode, data);
        switch (requestCode) {
            case 2:
                if (data != null) {
                    // The new selection replaces QualiPath. Only its first path is previewed and
                    // uploaded.
                    QualiPath = data.getStringArrayListExtra("select_result");
                    if (!StringUtil.isEmpty(QualiPath)) {
                        rl_zi.setVisibility(View.VISIBLE);
                    }
                    String path = (String) QualiPath.get(0);
                    Glide.with(_context).load(path).placeholder(R.mipmap.ic_launcher).into(iv_image);
                    // The upload is asynchronous, so list gains the server URL only after the
                    // response arrives; submitting before that is refused.
                    ImageRequest2(path);
                }
                break;
        }
    }

    /**
     * Posts the image file as the multipart field "image" together with the stored user_id and
     * auth_key. Status 1 appends the returned post_url to list, status 0 shows err_msg, and any
     * other status shows the raw JSON.
     */
    private void ImageRequest2(String path) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        File myFile = new File(path);
        try {
            params.put("image", myFile);
            String user_id = (String) SharedPreferencesUtil.getParam(_context, "user_id", "");
            String auth_key = (String) SharedPreferencesUtil.getParam(_context, "auth_key", "");
            params.put("user_id", user_id);
            params.put("auth_key", auth_key);
        } catch (FileNotFoundException e) {
        }
        String requestUrl = NetUtil.getUrl("https://www.app.example/api/nearby/upload");
        // 执行请求
        client.post(requestUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String json = new String(responseBody, "UTF-8");
                    String status = GsonUtil.getJsonFromKey(json, "status");
                    switch (Integer.parseInt(status)) {
                        case 1:
                            String result = GsonUtil.getJsonFromKey(json, "result");
                            PicturesBean bean = (PicturesBean) GsonUtil.getBeanFromJson(result, PicturesBean.class);
                            list.add(bean.getPost_url());
                            break;

                        case 0:
                            String err_msg = GsonUtil.getJsonFromKey(json, "err_msg");
                            ToastUtil.showShort(_context, err_msg);
                            break;

                        default:
                            ToastUtil.showShort(_context, json);
                            break;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // HTTP or transport failures show the status code and the error message joined by
                // a comma, for example "500,<message>". Nothing is added to list in that case.
                ToastUtil.showShort(_context, statusCode + "," + error.getMessage());
            }
        });
    }

    /**
     * Pin label drawn over the map. It stays null until the first mark press, which is how onClick
     * and onCameraChange tell whether it exists.
     */
    private TextView tvCenterCoordinate;

    /**
     * The drawable needs explicit bounds from its minimum size, because setCompoundDrawables draws
     * nothing without them. Placing it in the bottom slot puts the icon below the text.
     */
    protected void createTextView(MapView mapView) {
        tvCenterCoordinate = new TextView(this);
        tvCenterCoordinate.setTextSize(16);
        tvCenterCoordinate.setTextColor(Color.BLACK);
        tvCenterCoordinate.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Drawable locationDraw = getResources().getDrawable(R.mipmap.red_location);
        locationDraw.setBounds(0, 0, locationDraw.getMinimumWidth(), locationDraw.getMinimumHeight());
        tvCenterCoordinate.setCompoundDrawables(null, null, null, locationDraw);
        mapView.addView(tvCenterCoordinate);
    }

    /**
     * Centers the pin horizontally and puts its bottom edge on the map's vertical center, then
     * copies the camera target into lat/lng and the position field. Example: a 1080x1600 map and a
     * 200x80 view give x = (1080 - 200) / 2 = 440 and y = 1600 / 2 - 80 = 720, so the view ends at
     * y = 800.
     */
    protected void setText2Center(MapView mapView) {
        int mapWidth = mapView.getMeasuredWidth();
        int mapHeight = mapView.getMeasuredHeight();
        tvCenterCoordinate.setText("");

        LatLng latLng = tencentMap.getCameraPosition().target;
        lng = latLng.longitude;
        lat = latLng.latitude;
        //获取中心点的经纬度信息，赋予输入框
        et_search_position.setText(lat + "," + lng);
        //根据显示内容把TextView缩放
        tvCenterCoordinate.measure(0, 0);
        int tvWidth = tvCenterCoordinate.getMeasuredWidth();
        int tvHeight = tvCenterCoordinate.getMeasuredHeight();
        //根据Sdk版本判断，控件xy坐标设定
        if (Build.VERSION.SDK_INT > 10) {
            tvCenterCoordinate.setX((mapWidth - tvWidth) / 2);
            tvCenterCoordinate.setY(mapHeight / 2 - tvHeight);
        } else {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = (mapWidth - tvWidth) / 2;
            lp.topMargin = mapHeight / 2 - tvHeight;
            tvCenterCoordinate.setLayoutParams(lp);//动态修改view的位置
        }
    }

    /**
     * Builds and posts the join request: the type, the merchant bean as JSON when type is 2,
     * lat/lng, title, phone, the uploaded image URL, the stored region names and the credentials.
     * The wait dialog opened here is closed on every callback path.
     */
    private void GoSearch() {
        final Dialog dialog = DialogThridUtils.showWaitDialog(_context, "加载中...", false, true);
        Map<String, Object> map = new HashMap<>();
        map.put("type", type);

        if (type == 2) {
            //商家
            Gson gson = new Gson();
            String data = gson.toJson(bean);
            map.put("data", data);
        }

        map.put("lng", lng);
        map.put("lat", lat);
        map.put("title", et_search_name.getText().toString());
        map.put("tel", et_search_tel.getText().toString());
        for (int i = 0; i < list.size(); i++) {
            map.put("aptitude", list.get(i));
        }
        String district = (String) SharedPreferencesUtil.getParam(_context, "district", "");
        String city = (String) SharedPreferencesUtil.getParam(_context, "city", "");
        String province = (String) SharedPreferencesUtil.getParam(_context, "province", "");
        // address is the three stored names joined with no separator: province "P", city "C" and
        // district "D" give "PCD". A missing preference contributes an empty string.
        map.put("address", province + city + district);
        map.put("district", district);
        map.put("city", city);
        map.put("province", province);
        String user_id = (String) SharedPreferencesUtil.getParam(_context, "user_id", "");
        String auth_key = (String) SharedPreferencesUtil.getParam(_context, "auth_key", "");
        map.put("user_id", user_id);
        map.put("auth_key", auth_key);
        NetUtil.Request(NetUtil.RequestMethod.POST, "api/nearby/join", map, new NetUtil.RequestCallBack() {
            @Override
            public void onSuccess(int statusCode, String json) {
                String status = GsonUtil.getJsonFromKey(json, "status");
                switch (Integer.parseInt(status)) {
                    case 1:
                        String result = GsonUtil.getJsonFromKey(json, "result");
                        String message = GsonUtil.getJsonFromKey(result, "message");
                        String pay = GsonUtil.getJsonFromKey(result, "pay");
                        // Boolean.valueOf yields true only for the text "true" (any case), so a
                        // missing is_need counts as no payment. When it is true, the PayBean is
                        // passed to PaymentActivity under "bean" and this screen closes.
                        // Otherwise, the server message is shown and confirming it closes the
                        // screen.
                        boolean flag = Boolean.valueOf(GsonUtil.getJsonFromKey(pay, "is_need"));
                        String params = GsonUtil.getJsonFromKey(pay, "params");
                        PayBean bean = (PayBean) GsonUtil.getBeanFromJson(params, PayBean.class);
                        if (flag) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("bean", bean);
                            startActivity(PaymentActivity.class, bundle);
                            onBackPressed();
                        } else {
                            DialogUtil.alertDialog(_context, "提交成功", message, "确认", "取消", false,
                                    new DialogUtil.ReshActivity() {
                                        @Override
                                        public void reshActivity() {
                                            onBackPressed();
                                        }
                                    });

                        }
                        break;

                    case 0:
                        String err_msg = GsonUtil.getJsonFromKey(json, "err_msg");
                        ToastUtil.showShort(_context, err_msg);
                        break;

                    default:
                        ToastUtil.showShort(_context, json);
                        break;
                }
                // Reached after every status branch, so the dialog closes whatever the status.
                DialogThridUtils.closeDialog(dialog);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                ToastUtil.showShort(_context, errorMsg);
                DialogThridUtils.closeDialog(dialog);
            }

            @Override
            public void onFailure(Exception e, String errorMsg) {
                ToastUtil.showShort(_context, errorMsg);
                DialogThridUtils.closeDialog(dialog);
            }
        });
    }

    // 当地图位置变化时,回调此方法
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Camera moves reposition the pin and overwrite lat/lng only while the pin exists and is
        // visible.
        if (null != tvCenterCoordinate && tvCenterCoordinate.getVisibility() == View.VISIBLE) {
            setText2Center(tencentMap.getMapView());
        }
    }

    // 当地图位置变化完成时,回调此方法
    @Override
    public void onCameraChangeFinished(CameraPosition cameraPosition) {

    }


}
