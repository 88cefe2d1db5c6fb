/*
 * Shows the details of a nearby place passed under the "bean" extra: its name, distance in
 * kilometres, address, and either a phone row or a row for asking for the phone. On start,
 * DetailRequest posts the bean to the server and puts the returned need_total count into tv_info.
 * Tapping tv_need or the no-phone row sets type to 4 and calls GoSearch, which posts a join
 * request; its success dialog's callback reruns DetailRequest to refresh the count. The other taps
 * offer to call the number, open a route URL in any app that handles VIEW, or open
 * GoingSearchActivity with the bean. Each request opens a wait dialog that its callbacks close.
 */
package com.ixrevel.minganatomicalchart.ui.activity.sub.map;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixrevel.minganatomicalchart.R;
import com.ixrevel.minganatomicalchart.bean.HealthBean;
import com.ixrevel.minganatomicalchart.ui.activity.base.BaseBussActivity;
import com.ixrevel.minganatomicalchart.util.DialogUtil;
import com.ixrevel.minganatomicalchart.util.GsonUtil;
import com.ixrevel.minganatomicalchart.util.NetUtil;
import com.ixrevel.minganatomicalchart.util.SharedPreferencesUtil;
import com.ixrevel.minganatomicalchart.util.StringUtil;
import com.ixrevel.minganatomicalchart.util.ToastUtil;
import com.ixrevel.minganatomicalchart.util.DialogThridUtils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 健康界面 搜索 详情
 */

public class SearchHealthDetailActivity extends BaseBussActivity {
    /**
     * Sent as "type" in the join request; this class only ever sets it to 4, just before calling
     * GoSearch.
     */
    private int type;
    /**
     * The place being shown, read in initData; the click handlers and both requests read it later.
     */
    private HealthBean bean;
    private ImageView iv_back;
    private TextView tv_info;
    private TextView tv_title;
    private TextView tv_detail_title;
    private TextView tv_detail_distance;
    private TextView tv_detail_address;
    private TextView tv_detail_tel;
    /**
     * Exactly one of rl_tel and rl_tel_no is visible, chosen in initData by whether the bean has a
     * phone number.
     */
    private RelativeLayout rl_tel;
    private RelativeLayout rl_tel_no;
    private TextView tv_need;
    private TextView tv_add;
    private RelativeLayout rl_address;

    private View.OnClickListener myonclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    onBackPressed();
                    break;
                case R.id.tv_add:
                    // Hands GoingSearchActivity the bean together with an id of 1.
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", 1);
                    bundle.putSerializable("bean", bean);
                    startActivity(GoingSearchActivity.class, bundle);
                    break;
                case R.id.tv_need:
                // tv_need and rl_tel_no do the same thing: they send a join request of type 4.
                type=4;
                GoSearch();
                    break;
                case R.id.rl_tel:
                    // The number is shown in the dialog text, and the dialog's callback is what
                    // places the call.
                    DialogUtil.alertDialog(_context, "提示", "呼叫:" + bean.getTel(), "呼叫", "取消", true, new DialogUtil.ReshActivity() {
                        @Override
                        public void reshActivity() {
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + bean.getTel()));
                            // ACTION_CALL needs CALL_PHONE at runtime; when it is not granted, the
                            // callback returns without asking for the permission, so nothing is
                            // dialled.
                            if (ActivityCompat.checkSelfPermission(_context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            _context.startActivity(intent);
                        }
                    });

                    break;
                case R.id.rl_tel_no:
                    type=4;
                    GoSearch();
                    break;
                case R.id.rl_address:
                    Intent i1 = new Intent();
                    // The action string is the value of Intent.ACTION_VIEW, so whichever app
                    // claims the http URL opens it.
                    i1.setAction("android.intent.action.VIEW");

                    // This is the same route query as RouteWebActivity, but it is opened by
                    // whichever app handles VIEW. With no stored lat or lng the route starts where
                    // the device is.
                    String lat = (String) SharedPreferencesUtil.getParam(_context, "lat", "");
                    String lng = (String) SharedPreferencesUtil.getParam(_context, "lng", "");
                    // Stored values are parsed and printed again as doubles, so "39.90" goes in as
                    // 39.9, and text that is not a number throws here.
                    String fromcoord = StringUtil.isEmpty(lat) ? "" : "&fromcoord="+ Double.valueOf(lat)+","+Double.valueOf(lng);
                    Uri content_url = Uri.parse("http://apis.map.qq.com/uri/v1/routeplan?type=drive&from=当前位置"+fromcoord+"&to="+Uri.encode(bean.getAddress())+"&tocoord="+Double.valueOf(bean.getLat())+","+Double.valueOf(bean.getLng())+"&policy=1&referer=慧海解剖图解系统");
                    i1.setData(content_url);
                    // With no app able to handle the URL, startActivity throws
                    // ActivityNotFoundException.
                    _context.startActivity(i1);
                    break;
            }

        }
    };


    @Override
    protected void setCustomLayout(Bundle savedInstanceState) {
        super.setCustomLayout(savedInstanceState);
        _context = this;
        setContentView(R.layout.activity_search_health_detail);
    }

    @Override
    protected void initView() {
        super.initView();
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);

        tv_detail_title = (TextView) findViewById(R.id.tv_detail_title);
        tv_detail_distance = (TextView) findViewById(R.id.tv_detail_distance);
        tv_detail_address = (TextView) findViewById(R.id.tv_detail_address);
        tv_detail_tel = (TextView) findViewById(R.id.tv_detail_tel);

        rl_tel = (RelativeLayout) findViewById(R.id.rl_tel);
        rl_tel_no = (RelativeLayout) findViewById(R.id.rl_tel_no);
        tv_need = (TextView) findViewById(R.id.tv_need);
        tv_add = (TextView) findViewById(R.id.tv_add);
        rl_address=(RelativeLayout) findViewById(R.id.rl_address);

        tv_info=(TextView) findViewById(R.id.tv_info);
    }

    @Override
    protected void initData() {
        super.initData();
        // The bean extra must be present, since every field below is read from it.
        tv_title.setText("周边详情");

        bean = (HealthBean) getIntent().getSerializableExtra("bean");
        tv_detail_title.setText(bean.getTitle());

        String distance = bean.getDistance();
        // The distance string is divided by 1000 and labelled in kilometres, so it is taken as
        // metres: "1234" gives 1.234, which the pattern shows as "1.23".
        double distanceKm = Double.valueOf(distance) / 1000;
        // The pattern always gives two decimals and at least one integer digit, so 850 metres
        // shows as "0.85".
        DecimalFormat df = new DecimalFormat("######0.00");

        tv_detail_distance.setText(df.format(distanceKm) + "千米");
        tv_detail_address.setText(bean.getAddress());
        // With no phone number, the row for asking the business for it is shown in place of the
        // call row.
        if (!StringUtil.isEmpty(bean.getTel())) {
            tv_detail_tel.setText(bean.getTel());
            rl_tel.setVisibility(View.VISIBLE);
            rl_tel_no.setVisibility(View.GONE);
        } else {
            rl_tel_no.setVisibility(View.VISIBLE);
            rl_tel.setVisibility(View.GONE);
        }

        // Runs after the views are filled, so the count in tv_info arrives on top of an already
        // complete page.
        DetailRequest(bean);
    }


    @Override
    protected void BindComponentEvent() {
        super.BindComponentEvent();
        iv_back.setOnClickListener(myonclick);
        tv_need.setOnClickListener(myonclick);
        tv_add.setOnClickListener(myonclick);
        rl_address.setOnClickListener(myonclick);
        rl_tel.setOnClickListener(myonclick);
        rl_tel_no.setOnClickListener(myonclick);
    }

    /**
     * Posts the bean as JSON under "data", together with the stored user_id and auth_key, which
     * are empty strings when not stored. A status of 0 shows err_msg, a status of 1 fills tv_info,
     * and any other status toasts the raw response.
     */
    private void DetailRequest(final HealthBean bean) {
        final Dialog dialog = DialogThridUtils.showWaitDialog(_context, "加载中...", false, true);
        Map<String, Object> map = new HashMap<>();
        String data = new Gson().toJson(bean);
        map.put("data", data);
        String user_id = (String) SharedPreferencesUtil.getParam(_context, "user_id", "");
        String auth_key = (String) SharedPreferencesUtil.getParam(_context, "auth_key", "");

        map.put("user_id", user_id);
        map.put("auth_key", auth_key);

        NetUtil.Request(NetUtil.RequestMethod.POST, "api/nearby/api_detail_status", map, new NetUtil.RequestCallBack() {
            @Override
            public void onSuccess(int statusCode, String json) {

                String status = GsonUtil.getJsonFromKey(json, "status");
                // status must be integer text, because Integer.parseInt throws on anything else.
                switch (Integer.parseInt(status)) {
                    case 0:
                        String err_msg = GsonUtil.getJsonFromKey(json, "err_msg");
                        ToastUtil.showShort(_context, err_msg);
                        break;
                    case 1:
                        String result = GsonUtil.getJsonFromKey(json, "result");
                        GsonUtil.getJsonFromKey(result, "join_status");
                        String need_total = GsonUtil.getJsonFromKey(result, "need_total");

                        // Only need_total is shown; a value of "3", for example, fills in the
                        // count in the sentence "共有3名用户向商家索要电话".
                        tv_info.setText("共有"+need_total+"名用户向商家索要电话");
                        break;
                    default:
                        ToastUtil.showShort(_context, json);
                        break;
                }
                // Reached after each of the three status cases, so the wait dialog closes
                // whichever way the server answered.
                DialogThridUtils.closeDialog(dialog);
            }


            @Override
            public void onFailure(int statusCode, String errorMsg) {
                // Both failure callbacks show the error text and close the same wait dialog.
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


    /**
     * Posts a join request to api/nearby/join with type, the bean as JSON, and the bean's own lng
     * and lat strings, plus the stored user_id and auth_key.
     */
    private void GoSearch() {
        final Dialog dialog = DialogThridUtils.showWaitDialog(_context, "加载中...", false, true);
        Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        String data = new Gson().toJson(bean);
        map.put("data", data);
        map.put("lng", bean.getLng());
        map.put("lat", bean.getLat());
        String user_id = (String) SharedPreferencesUtil.getParam(_context, "user_id", "");
        String auth_key = (String) SharedPreferencesUtil.getParam(_context, "auth_key", "");

        map.put("user_id", user_id);
        map.put("auth_key", auth_key);

        NetUtil.Request(NetUtil.RequestMethod.POST, "api/nearby/join", map, new NetUtil.RequestCallBack() {
            @Override
            public void onSuccess(int statusCode, String json) {

                String status = GsonUtil.getJsonFromKey(json, "status");
                switch (Integer.parseInt(status)) {
                    case 0:
                        String err_msg = GsonUtil.getJsonFromKey(json, "err_msg");
                        ToastUtil.showShort(_context, err_msg);
                        break;
                    case 1:
                        String result = GsonUtil.getJsonFromKey(json, "result");
                        String message = GsonUtil.getJsonFromKey(result, "message");

                        // Shows the server's result.message; the dialog's callback refreshes the
                        // detail so tv_info picks up the new count.
                        DialogUtil.alertDialog(_context, "提交成功", message, "确认", "取消", false, new DialogUtil.ReshActivity() {
                            @Override
                            public void reshActivity() {
                                // Opens its own wait dialog, apart from the one that GoSearch
                                // closes below.
                                DetailRequest(bean);
                            }
                        });

                        break;
                    default:
                        ToastUtil.showShort(_context, json);
                        break;
                }
                // Closes GoSearch's wait dialog after the status switch, whatever status came
                // back.
                DialogThridUtils.closeDialog(dialog);
            }


            @Override
            public void onFailure(int statusCode, String errorMsg) {
                // Each failure shows the error text and closes the dialog without refreshing the
                // count.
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
