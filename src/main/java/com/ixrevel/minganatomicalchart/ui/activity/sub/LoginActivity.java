/*
 * Login screen that first checks that phone and password are non-empty, then posts them to
 * passport/login. On status 1 it stores user_id and auth_key in shared preferences, where the
 * search and feedback screens read them back; it then opens MainActivity and closes itself. A wait
 * dialog covers the request and is closed on every outcome. Status 0 shows the server's err_msg,
 * and any other status shows the raw reply.
 */
package com.ixrevel.minganatomicalchart.ui.activity.sub;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrevel.minganatomicalchart.R;
import com.ixrevel.minganatomicalchart.ui.activity.base.BaseBussActivity;
import com.ixrevel.minganatomicalchart.util.DialogThridUtils;
import com.ixrevel.minganatomicalchart.util.GsonUtil;
import com.ixrevel.minganatomicalchart.util.NetUtil;
import com.ixrevel.minganatomicalchart.util.SharedPreferencesUtil;
import com.ixrevel.minganatomicalchart.util.StringUtil;
import com.ixrevel.minganatomicalchart.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/****
 * 登录
 */
public class LoginActivity extends BaseBussActivity {
    private ImageView iv_back;
    private TextView tv_title;
    private EditText et_login_phone;
    private EditText et_login_pass;
    private Button btn_login;
    private TextView tv_register;

    @Override
    protected void setCustomLayout(Bundle savedInstanceState) {
        super.setCustomLayout(savedInstanceState);
        // Stores the same value the base onCreate already assigned.
        _context = this;
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initView() {
        super.initView();
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        et_login_phone = (EditText) findViewById(R.id.et_login_phone);
        et_login_pass = (EditText) findViewById(R.id.et_login_pass);
        btn_login = (Button) findViewById(R.id.btn_login);
        tv_register = (TextView) findViewById(R.id.tv_register);
    }

    @Override
    protected void initData() {
        super.initData();
        tv_title.setText("登录");
    }

    @Override
    protected void BindComponentEvent() {
        super.BindComponentEvent();
        iv_back.setOnClickListener(myonclick);
        btn_login.setOnClickListener(myonclick);
        tv_register.setOnClickListener(myonclick);
    }

    /**
     * Shared by the back, register and login views and dispatched by view id.
     */
    private View.OnClickListener myonclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    onBackPressed();
                    break;
                case R.id.tv_register:
                    // Register opens on top without finishing this screen, so back returns here.
                    startActivity(RegisterActivity.class, null);
                    break;
                case R.id.btn_login:
                    // The checks run in order and stop at the first empty field, so only one toast
                    // shows.
                    if (StringUtil.isEmpty(et_login_phone.getText().toString())) {
                        ToastUtil.showShort(_context, "手机号不能为空");
                        return;
                    }
                    if (StringUtil.isEmpty(et_login_pass.getText().toString())) {
                        ToastUtil.showShort(_context, "请输入密码");
                        return;
                    }
                    Login();
                    break;
            }
        }
    };

    private void Login() {
        // Shown before the request and closed in every callback path.
        final Dialog dialog = DialogThridUtils.showWaitDialog(_context, "加载中...", false, false);
        Map<String, Object> map = new HashMap<>();
        map.put("phone", et_login_phone.getText().toString());
        map.put("password", et_login_pass.getText().toString());
        // The same fixed from_source of 4 is also sent by the feedback request.
        map.put("from_source", 4);
        NetUtil.Request(NetUtil.RequestMethod.POST, "passport/login", map, new NetUtil.RequestCallBack() {
            @Override
            public void onSuccess(int statusCode, String json) {
                // parseInt expects a numeric status and throws on anything else.
                String status = GsonUtil.getJsonFromKey(json, "status");
                switch (Integer.parseInt(status)) {
                    case 0:
                        String err_msg = GsonUtil.getJsonFromKey(json, "err_msg");
                        ToastUtil.showShort(_context, err_msg);
                        break;
                    case 1:
                        // result is itself a JSON object string, which is read again for its two
                        // keys.
                        String result = GsonUtil.getJsonFromKey(json, "result");
                        // Saved as strings under keys that other screens read back with an empty
                        // default.
                        SharedPreferencesUtil.setParam(_context, "user_id", GsonUtil.getJsonFromKey(result, "user_id"));
                        SharedPreferencesUtil.setParam(_context, "auth_key", GsonUtil.getJsonFromKey(result, "auth_key"));
                        ToastUtil.showShort(_context, "登录成功");
                        // Calling finish after starting MainActivity removes login from the back
                        // stack, so back from the main screen does not return here.
                        startActivity(MainActivity.class, null);
                        finish();
                        break;
                    default:
                        // For an unknown status, the whole reply text is shown as the message.
                        ToastUtil.showShort(_context, json);
                        break;
                }
                // Closed after every branch, including the one that finishes the screen.
                DialogThridUtils.closeDialog(dialog);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                // Both failure forms show the message and close the dialog, leaving the typed
                // fields in place for a retry.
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
