/*
 * Keyword search for nearby places. On startup it asks for coarse location on API 23 and above and
 * requests one location fix, storing latitude and longitude as strings in shared preferences. Each
 * search posts the word with those stored coordinates and the saved login keys to
 * api/nearby/index, then fills the list with the parsed HealthBean items. An empty-result label
 * shows when no items come back. Tapping a row passes that HealthBean in a Bundle to
 * BusinessMapActivity.
 */
package com.ixrevel.minganatomicalchart.ui.activity.sub.map;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ixrevel.minganatomicalchart.R;
import com.ixrevel.minganatomicalchart.bean.HealthBean;
import com.ixrevel.minganatomicalchart.ui.activity.base.BaseBussActivity;
import com.ixrevel.minganatomicalchart.ui.adapter.sub.SearchMapAdapter;
import com.ixrevel.minganatomicalchart.util.DialogThridUtils;
import com.ixrevel.minganatomicalchart.util.GsonUtil;
import com.ixrevel.minganatomicalchart.util.NetUtil;
import com.ixrevel.minganatomicalchart.util.SharedPreferencesUtil;
import com.ixrevel.minganatomicalchart.util.StringUtil;
import com.ixrevel.minganatomicalchart.util.ToastUtil;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索商家: 按关键字搜索, 点击打开商家地图
 */
public class SearchMapActivity extends BaseBussActivity {
    private ImageView iv_back;
    private EditText et_search;
    private TextView tv_search;
    private ListView lv_search;
    private TextView tv_no_result;

    @Override
    protected void setCustomLayout(Bundle savedInstanceState) {
        super.setCustomLayout(savedInstanceState);
        _context = this;
        setContentView(R.layout.activity_search_map);
    }

    @Override
    protected void initView() {
        super.initView();
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_search = (EditText) findViewById(R.id.et_search);
        tv_search = (TextView) findViewById(R.id.tv_search);
        lv_search = (ListView) findViewById(R.id.lv_search);
        tv_no_result = (TextView) findViewById(R.id.tv_no_result);
    }

    @Override
    protected void initData() {
        super.initData();
        // 先申请权限
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // No onRequestPermissionsResult is overridden, so request code 0 is never checked. The
            // location request below starts right away without waiting for the answer.
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
        }
        // 定位一次, 存下位置, 搜索与商家地图的距离和路线都用它
        TencentLocationManager.getInstance(_context).requestLocationUpdates(TencentLocationRequest.create(), new TencentLocationListener() {
            @Override
            public void onLocationChanged(TencentLocation location, int error, String reason) {
                // Removes this listener on the first callback, whether it succeeded or not, so
                // only one fix is taken each time the screen opens.
                TencentLocationManager.getInstance(_context).removeUpdates(this);
                // The code treats 0 as success. Any other value shows the reason text and keeps
                // whatever coordinates were stored before.
                if (error == 0) {
                    // Turned into strings by appending to an empty string; for example, 31.2
                    // becomes "31.2" and is sent that way in the search.
                    SharedPreferencesUtil.setParam(_context, "lat", location.getLatitude() + "");
                    SharedPreferencesUtil.setParam(_context, "lng", location.getLongitude() + "");
                } else {
                    ToastUtil.showShort(_context, reason);
                }
            }

            @Override
            public void onStatusUpdate(String name, int status, String desc) {
            }
        });
    }

    @Override
    protected void BindComponentEvent() {
        super.BindComponentEvent();
        iv_back.setOnClickListener(myonclick);
        tv_search.setOnClickListener(myonclick);
        lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // getItemAtPosition returns the adapter's item, which is cast to HealthBean and
                // put under the key bean.
                bundle.putSerializable("bean", (HealthBean) parent.getItemAtPosition(position));
                startActivity(BusinessMapActivity.class, bundle);
            }
        });
    }

    private View.OnClickListener myonclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    onBackPressed();
                    break;
                case R.id.tv_search:
                    // Only checks for blank input; the text is read again below rather than
                    // cached.
                    if (StringUtil.isEmpty(et_search.getText().toString())) {
                        ToastUtil.showShort(_context, "请输入搜索内容");
                        return;
                    }
                    SearchRequest(et_search.getText().toString());
                    break;
            }
        }
    };

    private void SearchRequest(String word) {
        // Shown before the request and closed by each callback path.
        final Dialog dialog = DialogThridUtils.showWaitDialog(_context, "加载中...", false, true);
        Map<String, Object> map = new HashMap<>();
        map.put("type", "search");
        map.put("word", word);
        // Page is always 0 here, so every search asks for the same first page.
        map.put("page", 0);
        map.put("radius", 0);
        // Coordinates default to empty strings when no fix has been stored yet, for example when
        // the first location request failed.
        map.put("lat", SharedPreferencesUtil.getParam(_context, "lat", ""));
        map.put("lng", SharedPreferencesUtil.getParam(_context, "lng", ""));
        // These are the login keys saved by LoginActivity; they are empty if the user has not
        // logged in.
        map.put("user_id", SharedPreferencesUtil.getParam(_context, "user_id", ""));
        map.put("auth_key", SharedPreferencesUtil.getParam(_context, "auth_key", ""));
        NetUtil.Request(NetUtil.RequestMethod.POST, "api/nearby/index", map, new NetUtil.RequestCallBack() {
            @Override
            public void onSuccess(int statusCode, String json) {
                String status = GsonUtil.getJsonFromKey(json, "status");
                // parseInt needs a numeric status and throws on anything else.
                switch (Integer.parseInt(status)) {
                    case 0:
                        ToastUtil.showShort(_context, GsonUtil.getJsonFromKey(json, "err_msg"));
                        break;
                    case 1:
                        String result = GsonUtil.getJsonFromKey(json, "result");
                        // The list is nested under result, so the reply is unwrapped twice before
                        // each element is mapped to a HealthBean through the TypeToken.
                        List<HealthBean> list = GsonUtil.getListFromJson(GsonUtil.getJsonFromKey(result, "list"),
                                new TypeToken<List<HealthBean>>() {
                                });
                        // Each search sets a new adapter, which replaces the previous results.
                        lv_search.setAdapter(new SearchMapAdapter(_context, list, R.layout.activity_search_health_item));
                        // Shows the label when the list is empty and hides it otherwise.
                        tv_no_result.setVisibility(StringUtil.isEmpty(list) ? View.VISIBLE : View.GONE);
                        break;
                    default:
                        // Unknown statuses show the raw reply and leave the previous list in
                        // place.
                        ToastUtil.showShort(_context, json);
                        break;
                }
                DialogThridUtils.closeDialog(dialog);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                // Failures leave the current list and label unchanged.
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
}
