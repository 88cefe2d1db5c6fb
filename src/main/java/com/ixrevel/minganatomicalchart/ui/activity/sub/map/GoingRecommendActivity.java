/*
 * Collects a place submission (name, phone, map coordinate, one qualification image, gallery
 * images and an intro) and posts it to the server. Images are uploaded as soon as they are picked:
 * doActivityResult hands each local path to ImageRequest2, which appends the returned server URL
 * to list or aptitudes, and GoSearch later sends those URLs with the text fields. Coordinates come
 * first from the location listener, then from the map camera centre while the marking panel is
 * open, where setText2Center copies them into the mark field. The shared click listener checks the
 * fields in order before calling GoSearch, and a flag in the server response decides between
 * opening the payment screen and showing a success dialog.
 */
package com.ixrevel.minganatomicalchart.ui.activity.sub.map;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixrevel.minganatomicalchart.R;
import com.ixrevel.minganatomicalchart.bean.PayBean;
import com.ixrevel.minganatomicalchart.bean.PicturesBean;
import com.ixrevel.minganatomicalchart.ui.activity.base.BaseBussActivity;
import com.ixrevel.minganatomicalchart.ui.adapter.sub.ImageAdapter;
import com.ixrevel.minganatomicalchart.util.DialogUtil;
import com.ixrevel.minganatomicalchart.util.GsonUtil;
import com.ixrevel.minganatomicalchart.util.NetUtil;
import com.ixrevel.minganatomicalchart.util.SharedPreferencesUtil;
import com.ixrevel.minganatomicalchart.util.StringUtil;
import com.ixrevel.minganatomicalchart.util.ToastUtil;
import com.ixrevel.minganatomicalchart.util.DialogThridUtils;
import com.ixrevel.minganatomicalchart.wegiht.MyGridView;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdate;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.SupportMapFragment;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.UiSettings;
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
 * 添加信息界面
 */
public class GoingRecommendActivity extends BaseBussActivity implements TencentMap.OnCameraChangeListener {

    private ImageView iv_back;//返回
    private TextView tv_title;//标题
    private TextView tv_comment;//提交
    /**
     * Raw list of local gallery paths from the request code 1 result, stays null until the first
     * pick and is passed back to the selector as its origin so the earlier picks show as selected.
     */
    private ArrayList filePath;//相册
    private MyGridView gv_add_image;//相册
    private ImageView iv_select_image;//选择图片
    private EditText et_recommend_name;//name
    private EditText et_recommend_tel;//tel
    private EditText et_recommend_mark;//标注
    private TextView tv_mark;//标注
    private EditText et_recommend_info;//简介
    /**
     * Set in initData to 4 when the intent extra id is 1, otherwise 3; GoSearch sends keywords
     * only for 3.
     */
    private int type;//提交类型
    private RelativeLayout rl_map;
    private NestedScrollView scrollView;//scroll
    private LinearLayout ll_xian;//现显示的线
    private ImageView iv_one_image;//从相册选中资质照片
    private RelativeLayout rl_zi;//显示资质图片
    private ImageView iv_image;//图片
    private ImageView iv_delete;//删除图片
    /**
     * Local path of the qualification image from the request code 2 result; only its first entry
     * is previewed and uploaded.
     */
    private ArrayList QualiPath;//资质图片
    private EditText et_search_keyword;//关键字
    //地图
    private double lat;
    private double lng;
    private TencentMap tencentMap;
    /**
     * Created on the first opening of the marking panel; while it is null, onCameraChange does not
     * reposition anything.
     */
    private TextView tvCenterCoordinate;

    /**
     * Server URLs of gallery uploads, filled asynchronously by ImageRequest2, so the order follows
     * response arrival rather than selection order.
     */
    private List<String> list = new ArrayList<>();
    private List<String> aptitudes = new ArrayList<>();//资质图片地址
    /**
     * One listener shared by six views and dispatched on the view id.
     */
    private View.OnClickListener myonclick = new View.OnClickListener() {//点击事件
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back://返回
                    onBackPressed();
                    break;
                case R.id.tv_comment://提交
                    String name = et_recommend_name.getText().toString();
                    String tel = et_recommend_tel.getText().toString();
                    String mark = et_recommend_mark.getText().toString();
                    String info = et_recommend_info.getText().toString();
                    // Checks run in order, and only the first failing one shows its toast; for
                    // example, an empty name and an empty phone give only the name message.
                    if (StringUtil.isEmpty(name)) {
                        ToastUtil.showShort(_context, "名称不能为空");
                    } else if (StringUtil.isEmpty(tel)) {
                        ToastUtil.showShort(_context, "电话不能为空");
                    } else if (StringUtil.isEmpty(mark)) {
                        ToastUtil.showShort(_context, "请添加标注");
                    } else if (StringUtil.isEmpty(QualiPath) || StringUtil.isEmpty(aptitudes)) {
                        ToastUtil.showShort(_context, "请上传企业资质图片");
                    } else if (StringUtil.isEmpty(filePath)) {
                        ToastUtil.showShort(_context, "请上传企业形象图片");
                    } else if (StringUtil.isEmpty(info)) {
                        ToastUtil.showShort(_context, "简介不能为空");
                    } else {
                        GoSearch();
                    }
                    break;
                case R.id.iv_select_image://图片
                    // Multi-select picker with a camera entry, at most five images and the current
                    // selection preselected.
                    int maxNum = 5;
                    MultiImageSelector selector = MultiImageSelector.create(_context);
                    selector.showCamera(true);// 显示拍照
                    selector.count(maxNum);// 最大选择数
                    selector.multi();// 多选模式
                    selector.origin(filePath);//原始数据集合
                    // Request code 1 is the gallery. doActivityResult relies on this code to
                    // upload every returned path again in place of the earlier ones.
                    selector.start(_context, 1);
                    break;
                case R.id.tv_mark:
                    // The button's own text holds the panel state: with 标注 showing, a click opens
                    // the map and hides ll_xian; with 完成 showing, it reverses that.
                    if (tv_mark.getText().toString().equals("标注")) {
                        tv_mark.setText("完成");
                        ll_xian.setVisibility(View.GONE);
                        rl_map.setVisibility(View.VISIBLE);
                        // Writes the current coordinate at once in the form lat,lng, for example
                        // 22.5,114.0, before the camera moves.
                        et_recommend_mark.setText(lat + "," + lng);
                        // The first opening builds the centre marker and places it; later openings
                        // only show it again.
                        if (tvCenterCoordinate == null) {
                            MapView mapView = tencentMap.getMapView();
                            createTextView(mapView);
                            setText2Center(mapView);
                        } else {
                            tvCenterCoordinate.setVisibility(View.VISIBLE);
                        }
                    } else if (tv_mark.getText().toString().equals("完成")) {
                        tv_mark.setText("标注");
                        rl_map.setVisibility(View.GONE);
                        ll_xian.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.iv_one_image:
                    int maxNum2 = 5;
                    MultiImageSelector selector2 = MultiImageSelector.create(_context);
                    selector2.showCamera(true);// 显示拍照
                    selector2.count(maxNum2);// 最大选择数
                    // Single-select mode with request code 2, so the result holds one path that
                    // doActivityResult previews and uploads.
                    selector2.single();// 单选模式
                    selector2.origin(QualiPath);//原始数据集合
                    selector2.start(_context, 2);
                    break;
                case R.id.iv_delete://删除资质图片
                    // Asks for confirmation before removing the qualification image; nothing
                    // changes unless the callback runs.
                    DialogUtil.alertDialog(_context, "温馨提示", "确定要删除这张图片吗?", "确定", "取消", true, new DialogUtil.ReshActivity() {
                        @Override
                        public void reshActivity() {
                            // Clears the local selection, its uploaded URL and the preview.
                            QualiPath.clear();
                            aptitudes.clear();
                            rl_zi.setVisibility(View.GONE);
                        }
                    });
                    break;
            }
        }
    };
    /**
     * Receives fixes from the location manager registered in initData until onDestroy removes it.
     */
    private TencentLocationListener myListener = new TencentLocationListener() {
        @Override
        public void onLocationChanged(TencentLocation tencentLocation, int i, String s) {
            // On success the map is centred on the fix at zoom 15 and the fix is stored; on any
            // other code the reason string s is shown.
            if (i == TencentLocation.ERROR_OK) {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(
                        new LatLng(tencentLocation.getLatitude(), tencentLocation.getLongitude()), 15, 0, 0));
                // Moving the camera can fire onCameraChange, which, while the marker is visible,
                // replaces lat and lng with the camera target.
                tencentMap.moveCamera(cameraUpdate);
                lat = tencentLocation.getLatitude();
                lng = tencentLocation.getLongitude();
            } else {
                //定位失败
                ToastUtil.showShort(_context, s);
            }
        }

        @Override
        public void onStatusUpdate(String s, int i, String s1) {

        }
    };

    @Override
    protected void setCustomLayout(Bundle savedInstanceState) {
        super.setCustomLayout(savedInstanceState);
        // _context is set before setContentView, so the later lifecycle steps and callbacks can
        // use it.
        _context = this;
        setContentView(R.layout.activity_map_go_recommend);
    }

    @Override
    protected void initView() {
        super.initView();
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_comment = (TextView) findViewById(R.id.tv_comment);
        gv_add_image = (MyGridView) findViewById(R.id.gv_add_image);
        iv_select_image = (ImageView) findViewById(R.id.iv_select_image);
        et_recommend_name = (EditText) findViewById(R.id.et_recommend_name);
        et_recommend_tel = (EditText) findViewById(R.id.et_recommend_tel);
        et_recommend_mark = (EditText) findViewById(R.id.et_recommend_mark);
        tv_mark = (TextView) findViewById(R.id.tv_mark);
        et_recommend_info = (EditText) findViewById(R.id.et_recommend_info);
        rl_map = (RelativeLayout) findViewById(R.id.rl_map);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_frag);
        // The map comes from the map_frag fragment in the layout, and every map call in this
        // activity goes through this instance.
        tencentMap = mapFragment.getMap();
        scrollView = (NestedScrollView) findViewById(R.id.scrollView);
        ll_xian = (LinearLayout) findViewById(R.id.ll_xian);
        iv_one_image = (ImageView) findViewById(R.id.iv_one_image);
        rl_zi = (RelativeLayout) findViewById(R.id.rl_zi);
        iv_image = (ImageView) findViewById(R.id.iv_image);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        et_search_keyword = (EditText) findViewById(R.id.et_search_keyword);
    }

    @Override
    protected void initData() {
        super.initData();
        tv_title.setText("添加信息");
        // A missing extra falls back to 0, which gives type 3.
        int id = getIntent().getIntExtra("id", 0);

        if (id == 1) {
            type = 4;
        } else {
            type = 3;
        }
        //定位
        TencentLocationRequest request = TencentLocationRequest.create();
        request.setInterval(1000000);
        request.setRequestLevel(3);
        request.setAllowCache(true);
        TencentLocationManager locationManager = TencentLocationManager.getInstance(_context);
        // The listener registered here is removed in onDestroy.
        locationManager.requestLocationUpdates(request, myListener);
        //地图
        UiSettings mapUiSettings = tencentMap.getUiSettings();
        //隐藏缩放控件
        mapUiSettings.setZoomControlsEnabled(false);
    }

    @Override
    protected void BindComponentEvent() {
        super.BindComponentEvent();
        iv_back.setOnClickListener(myonclick);
        tv_comment.setOnClickListener(myonclick);
        iv_select_image.setOnClickListener(myonclick);
        tv_mark.setOnClickListener(myonclick);
        iv_one_image.setOnClickListener(myonclick);
        iv_delete.setOnClickListener(myonclick);
        tencentMap.setOnCameraChangeListener(this);//地图
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops fixes from reaching this destroyed activity's views and map.
        TencentLocationManager.getInstance(_context).removeUpdates(myListener);
    }

    /**
     * 提交请求
     */
    private void GoSearch() {
        //加载弹窗
        final Dialog dialog = DialogThridUtils.showWaitDialog(_context, "加载中...", false, true);
        Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        map.put("lng", lng);
        map.put("lat", lat);
        map.put("title", et_recommend_name.getText().toString());
        if (type == 3) {
            String keyword = et_search_keyword.getText().toString();
            map.put("keywords", keyword);
        }
        map.put("tel", et_recommend_tel.getText().toString());
        // The qualification image's URL is sent as aptitude and each gallery URL as a picture,
        // whichever upload finished first.
        map.put("aptitude", aptitudes.get(0));
        int content = 0;
        // Gallery pictures are numbered from 0. Example: two URLs give pics[0] = list[0] and
        // pics[1] = list[1].
        for (int i = 0; i < list.size(); i++) {
            map.put("pics[" + content + "]", list.get(i));
            content++;
        }
        map.put("content", et_recommend_info.getText().toString());
        // Region names and credentials are read from shared preferences with an empty string as
        // the fallback.
        String district = (String) SharedPreferencesUtil.getParam(_context, "district", "");
        String city = (String) SharedPreferencesUtil.getParam(_context, "city", "");
        String province = (String) SharedPreferencesUtil.getParam(_context, "province", "");
        // The combined address is built province first, then city, then district, with no
        // separator.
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
            public void onSuccess(int statusCode, String response) {
                // Status is parsed as an int: 0 shows err_msg, 1 is success, and any other value
                // shows the raw response.
                String status = GsonUtil.getJsonFromKey(response, "status");
                switch (Integer.parseInt(status)) {
                    case 0:
                        String err_msg = GsonUtil.getJsonFromKey(response, "err_msg");
                        ToastUtil.showShort(_context, err_msg);
                        break;
                    case 1:
                        //成功
                        String result = GsonUtil.getJsonFromKey(response, "result");
                        String message = GsonUtil.getJsonFromKey(result, "message");
                        String pay = GsonUtil.getJsonFromKey(result, "pay");
                        // Boolean.valueOf gives true only for the text true in any letter case; a
                        // missing value gives false.
                        boolean is_need = Boolean.valueOf(GsonUtil.getJsonFromKey(pay, "is_need"));
                        String params = GsonUtil.getJsonFromKey(pay, "params");
                        // Parsed before the branch, but the bean is used only when payment is
                        // needed.
                        PayBean bean = (PayBean) GsonUtil.getBeanFromJson(params, PayBean.class);
                        if (is_need) {
                            //需要付款
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("bean", bean);
                            startActivity(PaymentActivity.class, bundle);
                            // Closes this form after starting the payment screen, so going back
                            // from payment does not return here.
                            onBackPressed();
                        } else {
                            //不需要付款
                            DialogUtil.alertDialog(_context, "提交成功", message, "确认", "取消", false, new DialogUtil.ReshActivity() {
                                @Override
                                public void reshActivity() {
                                    onBackPressed();
                                }
                            });
                        }
                        break;
                    default:
                        ToastUtil.showShort(_context, response);
                        break;
                }
                // Runs after every status branch, so the wait dialog is closed whatever the
                // status.
                DialogThridUtils.closeDialog(dialog);
            }

            @Override
            public void onFailure(int statusCode, String responseDate) {
                ToastUtil.showShort(_context, responseDate);
                DialogThridUtils.closeDialog(dialog);
            }

            @Override
            public void onFailure(Exception arg0, String arg1) {
                ToastUtil.showShort(_context, arg1);
                DialogThridUtils.closeDialog(dialog);
            }
        });
    }

    /**
     * 选择图片上传
     */
    private void ImageRequest2(String path, final List<String> urls) {
        //创建通信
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
        client.post(NetUtil.getUrl("https://www.app-host.example/api/nearby/upload"), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    // The response bytes are decoded as UTF-8 before the JSON fields are read.
                    String response = new String(bytes, "UTF-8");
                    String status = GsonUtil.getJsonFromKey(response, "status");
                    switch (Integer.parseInt(status)) {
                        case 0:
                            String err_msg = GsonUtil.getJsonFromKey(response, "err_msg");
                            ToastUtil.showShort(_context, err_msg);
                            break;
                        case 1:
                            //成功
                            String result = GsonUtil.getJsonFromKey(response, "result");
                            PicturesBean bean = (PicturesBean) GsonUtil.getBeanFromJson(result, PicturesBean.class);
                            // Each successful upload appends its server URL to urls, and GoSearch
                            // later sends these URLs rather than local paths.
                            urls.add(bean.getPost_url());
                            break;
                        default:
                            ToastUtil.showShort(_context, response);
                            break;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Shows the HTTP status and the error text, for example 500 followed by a comma
                // and the message.
                ToastUtil.showShort(_context, i + "," + throwable.getMessage());
            }
        });
    }

    /**
     * 设置相册返回数据
     *
     * @param requestCode
     * @param data
     */
    @Override
    protected void doActivityResult(int requestCode, Intent data) {
        super.doActivityResult(requestCode, data);
        if (data != null) {
            switch (requestCode) {
                case 1:
                    // The new pick replaces the old one in full, and list is cleared first so that
                    // URLs from the previous pick are dropped before every returned path is
                    // uploaded.
                    filePath = data.getStringArrayListExtra("select_result");
                    list.clear();
                    for (int i = 0; i < filePath.size(); i++) {
                        String path = (String) filePath.get(i);
                        ImageRequest2(path, list);
                    }
                    // The grid shows the local files straight away while their uploads are still
                    // running.
                    gv_add_image.setAdapter(new ImageAdapter(_context, filePath, R.layout.image));
                    break;
                case 2:
                    QualiPath = data.getStringArrayListExtra("select_result");
                    if (!StringUtil.isEmpty(QualiPath)) {
                        rl_zi.setVisibility(View.VISIBLE);
                    }
                    // Only the first path is used, matching the single-select mode of request code
                    // 2.
                    String path = (String) QualiPath.get(0);
                    Glide.with(_context).load(path).placeholder(R.mipmap.ic_launcher).into(iv_image);
                    // Cleared before the upload so the earlier qualification URL is not sent with
                    // the new one.
                    aptitudes.clear();
                    ImageRequest2(path, aptitudes);
                    break;
            }
        }
    }
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (tvCenterCoordinate != null && tvCenterCoordinate.getVisibility() ==
                View.VISIBLE) {
            MapView mapView = tencentMap.getMapView();
            setText2Center(mapView);
        }
    }

    @Override
    public void onCameraChangeFinished(CameraPosition cameraPosition) {

    }
    /**
     * 创建textview
     *
     * @param mapView
     */
    protected void createTextView(MapView mapView) {
        tvCenterCoordinate = new TextView(this);
        tvCenterCoordinate.setTextSize(16);
        tvCenterCoordinate.setTextColor(Color.BLACK);
        tvCenterCoordinate.setLayoutParams(new
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        Drawable drawable = getResources().getDrawable(R.mipmap.red_location);
        // Compound drawables need bounds to be drawn; these use the drawable's minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvCenterCoordinate.setCompoundDrawables(null, null, null, drawable);
        mapView.addView(tvCenterCoordinate);
    }
    /**
     * 设置text在地图的位置
     *
     * @param mapView
     */
    protected void setText2Center(MapView mapView) {
        int mapWidth = mapView.getMeasuredWidth();
        int mapHeight = mapView.getMeasuredHeight();
        // The empty text leaves only the drawable visible, so the measured size is about the
        // drawable's size.
        String cameraText = "";
        tvCenterCoordinate.setText(cameraText);
        //获取屏幕中心点的经纬度坐标
        LatLng latLng = tencentMap.getCameraPosition().target;
        lng = latLng.longitude;
        lat = latLng.latitude;
        et_recommend_mark.setText(lat + "," + lng);

        // Measuring with unspecified specs gives the marker's natural size before any layout pass.
        tvCenterCoordinate.measure(0, 0);//通知系统对视图进行测量 -> 渲染
        int tvWidth = tvCenterCoordinate.getMeasuredWidth();
        int tvHeight = tvCenterCoordinate.getMeasuredHeight();
        // Example: a 1080 by 800 map and a 60 by 90 marker give x = (1080 - 60) / 2 = 510 and y =
        // 400 - 90 = 310, so the drawable's tip rests at the centre.
        if (Build.VERSION.SDK_INT > 10) {
            tvCenterCoordinate.setX((mapWidth - tvWidth) / 2);
            tvCenterCoordinate.setY(mapHeight / 2 - tvHeight);
        } else {
            // setX and setY need API level 11, so on older systems the same offsets are applied as
            // RelativeLayout margins instead.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = (mapWidth - tvWidth) / 2;
            lp.topMargin = mapHeight / 2 - tvHeight;
            tvCenterCoordinate.setLayoutParams(lp);
        }
    }
}
