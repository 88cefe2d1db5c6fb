/*
 * Shows the amount of a PayBean passed in the "bean" extra and, when the pay button is pressed,
 * requests Alipay order parameters for that trade from the server. A status of 1 yields an
 * AliaBean whose partner id, email, key and notify URL configure an AlipayUtil. Its pay call
 * receives the body text as both of its first two arguments. Once AlipayUtil reports back, the
 * screen opens SurePaymentActivity and closes itself. Status 0 shows err_msg, and other statuses
 * or failures show the text received.
 */
package com.ixrevel.minganatomicalchart.ui.activity.sub.map;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrevel.minganatomicalchart.R;
import com.ixrevel.minganatomicalchart.bean.AliaBean;
import com.ixrevel.minganatomicalchart.bean.PayBean;
import com.ixrevel.minganatomicalchart.ui.activity.base.BaseBussActivity;
import com.ixrevel.minganatomicalchart.util.AlipayUtil;
import com.ixrevel.minganatomicalchart.util.GsonUtil;
import com.ixrevel.minganatomicalchart.util.NetUtil;
import com.ixrevel.minganatomicalchart.util.SharedPreferencesUtil;
import com.ixrevel.minganatomicalchart.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付Activity
 */

public class PaymentActivity extends BaseBussActivity {

    private ImageView iv_back;
    private TextView tv_title;
    private Button btn_sure_pay;
    private TextView tv_money;
    /**
     * Set in initData from the intent; GoingSearchActivity supplies it when the join reply
     * requires payment. It must be present, since its price is displayed at once and its trade
     * number is sent on pay.
     */
    private PayBean bean;

    @Override
    protected void setCustomLayout(Bundle savedInstanceState) {
        super.setCustomLayout(savedInstanceState);
        _context = this;
        setContentView(R.layout.activity_payment);
    }

    @Override
    protected void initView() {
        super.initView();
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_sure_pay = (Button) findViewById(R.id.btn_sure_pay);
        tv_money = (TextView) findViewById(R.id.tv_money);
    }

    @Override
    protected void initData() {
        super.initData();
        tv_title.setText("支付");
        bean = (PayBean) getIntent().getSerializableExtra("bean");
        // The price is shown after the ￥ sign, so a price of 9.9 displays as ￥9.9.
        tv_money.setText("￥" + bean.getPrice());
    }

    @Override
    protected void BindComponentEvent() {
        super.BindComponentEvent();
        iv_back.setOnClickListener(myonclick);
        btn_sure_pay.setOnClickListener(myonclick);
    }

    private View.OnClickListener myonclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_back:
                    onBackPressed();
                    break;

                case R.id.btn_sure_pay:
                    PayRequest();
                    break;
            }
        }
    };


    /**
     * Sends the trade number as order_no and the price under the key "format", plus the stored
     * user_id and auth_key, as a GET request. No dialog blocks the button while it runs.
     */
    private void PayRequest() {
        Map<String, Object> map = new HashMap<>();
        map.put("order_no",bean.getTrade_no());
        map.put("format",bean.getPrice());

        String user_id = (String) SharedPreferencesUtil.getParam(_context, "user_id", "");
        String auth_key = (String) SharedPreferencesUtil.getParam(_context, "auth_key", "");
        map.put("user_id", user_id);
        map.put("auth_key", auth_key);
        NetUtil.Request(NetUtil.RequestMethod.GET, "https://www.app.example/pay/index", map, new NetUtil.RequestCallBack() {
            @Override
            public void onSuccess(int statusCode, String json) {
                String status = GsonUtil.getJsonFromKey(json, "status");
                switch (Integer.parseInt(status)) {
                    case 1:
                        String result = GsonUtil.getJsonFromKey(json, "result");
                        AliaBean bean = (AliaBean) GsonUtil.getBeanFromJson(result, AliaBean.class);
                        AlipayUtil mAlipayUtil = new AlipayUtil(_context,bean.getPid(),bean.getEmail(),
                                bean.getSelf_private_key(),bean.getNotify_url());
                        mAlipayUtil.pay(bean.getBody(), bean.getBody(), bean.getPrice(), bean.getOrder_no(),
                                new AlipayUtil.PayResultCallBack() {
                                    @Override
                                    public void payResultCall(String resultStatus) {
                                        startActivity(SurePaymentActivity.class,null);
                                        onBackPressed();
                                    }
                                });
                        break;

                    case 0:
                        String err_msg = GsonUtil.getJsonFromKey(json, "err_msg");
                        ToastUtil.showShort(_context, err_msg);
                        break;

                    default:
                        ToastUtil.showShort(_context, json);
                        break;
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                // Failures only show the message and leave the screen open, so the pay button can
                // be pressed again.
                ToastUtil.showShort(_context, errorMsg);
            }

            @Override
            public void onFailure(Exception e, String errorMsg) {
                ToastUtil.showShort(_context, errorMsg);
            }
        });
    }

}
