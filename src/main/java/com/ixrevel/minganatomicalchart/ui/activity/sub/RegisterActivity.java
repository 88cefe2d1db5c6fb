/*
 * First step of registration. The user asks for a verification code for a phone number, then
 * submits the phone and code for checking; on success the screen forwards the phone and the
 * server's token to PerfectDataActivity and closes. Both requests go through CodeRequest, which
 * unwraps the status envelope and toasts every error itself. Callers therefore only act in
 * onSuccess, and their failure methods stay empty.
 */
package com.ixrevel.minganatomicalchart.ui.activity.sub;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrevel.minganatomicalchart.R;
import com.ixrevel.minganatomicalchart.ui.activity.base.BaseBussActivity;
import com.ixrevel.minganatomicalchart.util.GsonUtil;
import com.ixrevel.minganatomicalchart.util.NetUtil;
import com.ixrevel.minganatomicalchart.util.StringUtil;
import com.ixrevel.minganatomicalchart.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/****
 * 注册: 验证手机号, 再到完善资料
 */
public class RegisterActivity extends BaseBussActivity {
    private ImageView iv_back;
    private TextView tv_title;
    private EditText et_register_phone;
    private EditText et_register_code;
    private Button btn_send_code;
    private Button btn_next;

    @Override
    protected void setCustomLayout(Bundle savedInstanceState) {
        super.setCustomLayout(savedInstanceState);
        _context = this;
        setContentView(R.layout.activity_register);
    }

    @Override
    protected void initView() {
        super.initView();
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        et_register_phone = (EditText) findViewById(R.id.et_register_phone);
        et_register_code = (EditText) findViewById(R.id.et_register_code);
        btn_send_code = (Button) findViewById(R.id.btn_send_code);
        btn_next = (Button) findViewById(R.id.btn_next);
    }

    @Override
    protected void initData() {
        super.initData();
        tv_title.setText("注册");
    }

    @Override
    protected void BindComponentEvent() {
        super.BindComponentEvent();
        iv_back.setOnClickListener(myonclick);
        btn_send_code.setOnClickListener(myonclick);
        btn_next.setOnClickListener(myonclick);
    }

    private View.OnClickListener myonclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The phone is read once per click, before the switch, so both buttons and the inner
            // callbacks use the same value. It is final so the anonymous callback can capture it.
            final String phone = et_register_phone.getText().toString();
            switch (v.getId()) {
                case R.id.iv_back:
                    onBackPressed();
                    break;
                case R.id.btn_send_code:
                    // Only emptiness is checked; the number's format is left to the server.
                    if (StringUtil.isEmpty(phone)) {
                        ToastUtil.showShort(_context, "手机号不能为空");
                        return;
                    }
                    Map<String, Object> map = new HashMap<>();
                    map.put("phone", phone);
                    // This toast fires only for status 1, because errors are already shown by
                    // CodeRequest.
                    CodeRequest("passport/send_code", map, new NetUtil.RequestCallBack() {
                        @Override
                        public void onSuccess(int statusCode, String result) {
                            ToastUtil.showShort(_context, "验证码已发送");
                        }

                        // Empty because CodeRequest already shows failures.
                        @Override
                        public void onFailure(int statusCode, String errorMsg) {
                        }

                        @Override
                        public void onFailure(Exception e, String errorMsg) {
                        }
                    });
                    break;
                case R.id.btn_next:
                    // The code is read only for this button; the send-code branch ignores it.
                    String code = et_register_code.getText().toString();
                    // The phone is checked before the code, so an empty phone wins when both
                    // fields are empty.
                    if (StringUtil.isEmpty(phone)) {
                        ToastUtil.showShort(_context, "手机号不能为空");
                        return;
                    }
                    if (StringUtil.isEmpty(code)) {
                        ToastUtil.showShort(_context, "请输入验证码");
                        return;
                    }
                    Map<String, Object> params = new HashMap<>();
                    params.put("phone", phone);
                    params.put("code", code);
                    CodeRequest("passport/check_code", params, new NetUtil.RequestCallBack() {
                        @Override
                        public void onSuccess(int statusCode, String result) {
                            // Here result is the inner result value handed over by CodeRequest,
                            // and the token is read from it.
                            Bundle bundle = new Bundle();
                            bundle.putString("phone", phone);
                            bundle.putString("token", GsonUtil.getJsonFromKey(result, "token"));
                            startActivity(PerfectDataActivity.class, bundle);
                            // Calling finish drops this step from the back stack, so back from the
                            // profile step skips it.
                            finish();
                        }

                        @Override
                        public void onFailure(int statusCode, String errorMsg) {
                        }

                        @Override
                        public void onFailure(Exception e, String errorMsg) {
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Posts to the code service; status 1 hands the result to onSuccess, anything else is shown.
     */
    private void CodeRequest(String url, Map<String, Object> map, final NetUtil.RequestCallBack done) {
        // The failure methods of done are never called, so callers cannot react to errors beyond
        // the toasts shown here.
        NetUtil.Request(NetUtil.RequestMethod.POST, url, map, new NetUtil.RequestCallBack() {
            @Override
            public void onSuccess(int statusCode, String json) {
                String status = GsonUtil.getJsonFromKey(json, "status");
                // parseInt needs a numeric status; a missing or non-numeric value throws.
                switch (Integer.parseInt(status)) {
                    case 0:
                        ToastUtil.showShort(_context, GsonUtil.getJsonFromKey(json, "err_msg"));
                        break;
                    case 1:
                        // statusCode passes through unchanged while the json is narrowed to its
                        // result value. For example, {status:1,result:{token:...}} hands over only
                        // {token:...}.
                        done.onSuccess(statusCode, GsonUtil.getJsonFromKey(json, "result"));
                        break;
                    default:
                        // Any status other than 0 or 1 shows the raw reply.
                        ToastUtil.showShort(_context, json);
                        break;
                }
            }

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
}
