/*
 * Turns a list of HealthBean places into list rows showing title, address and distance in
 * kilometres, with a tag that marks recommended entries and an icon that shows whether a phone
 * number is present. dealView creates or reuses a row and its ViewHolder, and ViewHolder.initData
 * rebinds the text and attaches three click handlers. One handler opens a detail screen chosen by
 * the bean's data_from, one launches a driving route through a map URI, and one either dials the
 * place or offers to request its number. Requesting the number goes through GoSearch, which posts
 * the whole bean as JSON with the stored user credentials and reports the server's answer in a
 * dialog or toast.
 */
package com.ixrevel.minganatomicalchart.ui.adapter.sub;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.google.gson.Gson;
import com.ixrevel.minganatomicalchart.R;
import com.ixrevel.minganatomicalchart.bean.HealthBean;
import com.ixrevel.minganatomicalchart.ui.activity.sub.map.GoingRecommendActivity;
import com.ixrevel.minganatomicalchart.ui.activity.sub.map.SearchHealthDetailActivity;
import com.ixrevel.minganatomicalchart.ui.adapter.base.BaseInfoAdapter;
import com.ixrevel.minganatomicalchart.util.DialogUtil;
import com.ixrevel.minganatomicalchart.util.GsonUtil;
import com.ixrevel.minganatomicalchart.util.NetUtil;
import com.ixrevel.minganatomicalchart.util.SharedPreferencesUtil;
import com.ixrevel.minganatomicalchart.util.StringUtil;
import com.ixrevel.minganatomicalchart.util.ToastUtil;
import com.ixrevel.minganatomicalchart.util.DialogThridUtils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HealthAdapter extends BaseInfoAdapter<HealthBean> {
    private HealthBean bean;
    private TextView btn_map;
    private RelativeLayout rl_map;
    private ListView lv_item;
    private MaterialRefreshLayout refresh;
    private String lists;

    public HealthAdapter(Context context, List<HealthBean> list, int layoutId) {
        super(context, list, layoutId);
    }

    public HealthAdapter(Context context, List<HealthBean> list, int layoutId, TextView btn_map, RelativeLayout rl_map, ListView lv_item, MaterialRefreshLayout refresh, String lists) {
        super(context, list, layoutId);
        this.btn_map = btn_map;
        this.rl_map = rl_map;
        this.lv_item = lv_item;
        this.refresh = refresh;
        this.lists = lists;
    }

    /**
     * A row is inflated and its children are looked up only when no recycled view is passed in.
     * The holder is kept in the view's tag, so later calls skip findViewById and only rebind data
     * for the new position.
     */
    @Override
    public View dealView(Context _context, List<HealthBean> list, int layoutId, int position, View convertView) {
        ViewHolder vh = null;
        if (convertView == null) {
            convertView = View.inflate(_context, layoutId, null);
            vh = new ViewHolder();
            vh.initView(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.initData(list, position);
        return convertView;
    }

    /**
     * Caches the child views of one row. A holder stays with its view across recycling, so
     * initData must reset every piece of state that differs between beans.
     */
    class ViewHolder {
        private TextView tv_health_title;
        private TextView tv_health_address;
        private TextView tv_health_distance;
        private LinearLayout ll_health_details;
        private LinearLayout ll_health_route;
        private LinearLayout ll_health_phone;
        private ImageView iv_tel;
        private TextView tv_jian;

        private void initView(View convertView) {
            tv_health_title = (TextView) convertView.findViewById(R.id.tv_health_title);
            tv_health_address = (TextView) convertView.findViewById(R.id.tv_health_address);
            tv_health_distance = (TextView) convertView.findViewById(R.id.tv_health_distance);
            ll_health_details = (LinearLayout) convertView.findViewById(R.id.ll_health_details);
            ll_health_route = (LinearLayout) convertView.findViewById(R.id.ll_health_route);
            ll_health_phone = (LinearLayout) convertView.findViewById(R.id.ll_health_phone);
            iv_tel = (ImageView) convertView.findViewById(R.id.iv_tel);
            tv_jian = (TextView) convertView.findViewById(R.id.tv_jian);
        }

        private void initData(List<HealthBean> list, int position) {
            // bean is final so the listeners below capture the bean of this bind. Rebinding a
            // recycled row replaces all three listeners, so a click always acts on the entry
            // currently shown.
            final HealthBean bean = list.get(position);
            tv_health_title.setText(bean.getTitle());
            //判断是推荐还是个人加入
            if (bean.getData_from() == 1) {
                //个人加入
                tv_jian.setVisibility(View.GONE);
            } else if (bean.getData_from() == 0) {
                // Value 0 shows the tag. A data_from other than 0 or 1 changes nothing here, so a
                // recycled row keeps the previous entry's tag visibility.
                tv_jian.setVisibility(View.VISIBLE);
            }
            //判断是否有电话
            if (StringUtil.isEmpty(bean.getTel())) {
                // Both branches set an image because the ImageView may still hold the icon from an
                // earlier bean.
                iv_tel.setImageResource(R.mipmap.icon_phone);
            } else {
                iv_tel.setImageResource(R.mipmap.icon_tel);
            }
            tv_health_address.setText(bean.getAddress());

            // The distance string is treated as metres and divided by 1000. For example, "1500"
            // becomes 1.5 and shows as "1.50千米", and "500" shows as "0.50千米". The pattern always
            // prints two decimals and at least one integer digit. A null or non-numeric distance
            // makes Double.valueOf throw.
            String distance = bean.getDistance();
            double v = Double.valueOf(distance);
            double v1 = v / 1000;
            DecimalFormat df = new DecimalFormat("######0.00");
            tv_health_distance.setText(df.format(v1) + "千米");

            ll_health_details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // data_from 1 opens SearchHealthDetailActivity and 0 opens
                    // GoingRecommendActivity, both receiving the bean under the "bean" extra, so
                    // HealthBean must be Serializable or Parcelable. Any other value ignores the
                    // click.
                    if (bean.getData_from() == 1) {
                        //个人加入
                        Intent intent = new Intent(_context, SearchHealthDetailActivity.class);
                        intent.putExtra("bean", bean);
                        _context.startActivity(intent);
                    } else if (bean.getData_from() == 0) {
                        Intent intent = new Intent(_context, GoingRecommendActivity.class);
                        intent.putExtra("bean", bean);
                        _context.startActivity(intent);
                    }
                }
            });
            ll_health_route.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //打开腾讯地图的驾车路线规划
                    Intent i = new Intent();
                    i.setAction("android.intent.action.VIEW");
                    // The user's own position comes from the "lat"/"lng" preferences; with none
                    // stored the route starts where the device is.
                    String lat = (String) SharedPreferencesUtil.getParam(_context, "lat", "");
                    String lng = (String) SharedPreferencesUtil.getParam(_context, "lng", "");
                    // fromcoord is added only when a latitude is stored, and then both values are
                    // parsed. For example, lat "39.9" and lng "116.4" give
                    // "&fromcoord=39.9,116.4".
                    String fromcoord = StringUtil.isEmpty(lat) ? "" : "&fromcoord=" + Double.valueOf(lat) + "," + Double.valueOf(lng);
                    // Builds a drive-route request from the current position to the place; the
                    // place's lat/lng must be numeric strings.
                    Uri content_url = Uri.parse("http://apis.map.qq.com/uri/v1/routeplan?type=drive&from=当前位置" + fromcoord + "&to=" + Uri.encode(bean.getAddress()) + "&tocoord=" + Double.valueOf(bean.getLat()) + "," + Double.valueOf(bean.getLng()) + "&policy=1&referer=示例应用");
                    // In the URI above, the address is passed through Uri.encode so spaces and
                    // Chinese text survive as a query value. The destination coordinates go
                    // through Double.valueOf and print in Java's double format.
                    i.setData(content_url);
                    // The VIEW intent lets any installed handler for this http URI, such as a
                    // browser, open the route.
                    _context.startActivity(i);
                }
            });
            ll_health_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty number leads to a confirm dialog offering to request the number
                    // from the place. Confirming calls GoSearch with the bean's own coordinates.
                    if (StringUtil.isEmpty(bean.getTel())) {
                        DialogUtil.alertDialog(_context, "温馨提示", "该商家暂未提供电话,请向商家索要电话", "索要电话", "取消", true, new DialogUtil.ReshActivity() {
                            @Override
                            public void reshActivity() {
                                GoSearch(bean.getLat(), bean.getLng(), bean);
                            }
                        });
                    } else {
                        DialogUtil.alertDialog(_context, "提示", "呼叫:" + bean.getTel(), "呼叫", "取消", true, new DialogUtil.ReshActivity() {
                            @Override
                            public void reshActivity() {
                                // ACTION_CALL dials directly instead of opening the dialer, which
                                // needs the CALL_PHONE permission. When that permission is not
                                // granted, confirming does nothing.
                                Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + bean.getTel()));
                                if (ActivityCompat.checkSelfPermission(_context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                    _context.startActivity(dialIntent);
                                }
                            }
                        });
                    }

                }
            });
        }

        private void GoSearch(String lat, String lng, HealthBean bean) {
            // Shows a wait dialog, then posts type 4, the Gson form of the bean, its coordinates,
            // and the user_id and auth_key from preferences to api/nearby/join. Every callback
            // below ends by closing that dialog.
            final Dialog dialog = DialogThridUtils.showWaitDialog(_context, "加载中...", false, true);
            Map<String, Object> params = new HashMap<>();
            params.put("type", 4);
            Gson gs = new Gson();
            String healthJson = gs.toJson(bean);
            params.put("data", healthJson);
            params.put("lng", lng);
            params.put("lat", lat);
            // Missing preferences come back as empty strings, which are still sent.
            String user_id = (String) SharedPreferencesUtil.getParam(_context, "user_id", "");
            String auth_key = (String) SharedPreferencesUtil.getParam(_context, "auth_key", "");
            params.put("user_id", user_id);
            params.put("auth_key", auth_key);
            NetUtil.Request(NetUtil.RequestMethod.POST, "api/nearby/join", params, new NetUtil.RequestCallBack() {
                @Override
                public void onSuccess(int statusCode, String result) {
                    String status = GsonUtil.getJsonFromKey(result, "status");
                    // status 1 shows result.message in a dialog whose confirm action does nothing.
                    // Status 0 toasts err_msg, and any other status toasts the raw response body.
                    switch (Integer.parseInt(status)) {
                        case 1:
                            String result1 = GsonUtil.getJsonFromKey(result, "result");
                            String message = GsonUtil.getJsonFromKey(result1, "message");
                            DialogUtil.alertDialog(_context, "提交成功", message, "确认", "取消", false, new DialogUtil.ReshActivity() {
                                @Override
                                public void reshActivity() {
                                }
                            });
                            break;
                        case 0:
                            String err_msg = GsonUtil.getJsonFromKey(result, "err_msg");
                            ToastUtil.showShort(_context, err_msg);
                            break;
                        default:
                            ToastUtil.showShort(_context, result);
                            break;
                    }
                    DialogThridUtils.closeDialog(dialog);
                }

                @Override
                public void onFailure(int statusCode, String error) {
                    // Both failure callbacks, the one with a status code and the one with an
                    // exception, report the message as a short toast.
                    ToastUtil.showShort(_context, error);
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
}
