/*
 * Completes registration: it takes a phone number and token from the launching intent, collects a
 * name and the password twice, and posts them to passport/register. On success it saves user_id
 * and auth_key to shared preferences, under the same user_id key that MainActivity's login check
 * reads, then opens MainActivity and backs out of this screen.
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
 * 完善资料
 */
public class PerfectDataActivity extends BaseBussActivity {

    private ImageView iv_back;
    private TextView tv_title;
    /**
     * Phone and token come from the intent extras in initData; they are null if the caller did not
     * supply them and are sent unchanged in the register request.
     */
    private String phone;
    private String token;
    private EditText et_register_name;
    private EditText et_register_pass;
    private EditText et_register_pass_again;
    private Button btn_confirm;

    @Override
    protected void setCustomLayout(Bundle savedInstanceState) {
        super.setCustomLayout(savedInstanceState);
        _context = this;
        setContentView(R.layout.activity_perfect_data);
    }

    @Override
    protected void initView() {
        super.initView();
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        et_register_name = (EditText) findViewById(R.id.et_register_name);
        et_register_pass = (EditText) findViewById(R.id.et_register_pass);
        et_register_pass_again = (EditText) findViewById(R.id.et_register_pass_again);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
    }

    @Override
    protected void initData() {
        super.initData();
        tv_title.setText("完善资料");
        phone = getIntent().getStringExtra("phone");
        token = getIntent().getStringExtra("token");
    }

    @Override
    protected void BindComponentEvent() {
        super.BindComponentEvent();
        iv_back.setOnClickListener(myonclick);
        btn_confirm.setOnClickListener(myonclick);
    }

    private View.OnClickListener myonclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    onBackPressed();
                    break;
                case R.id.btn_confirm:
                    // Fields are checked in order (name, password, then confirmation); the first
                    // empty one shows its toast and returns without sending a request.
                    if (StringUtil.isEmpty(et_register_name.getText().toString())) {
                        ToastUtil.showShort(_context, "姓名不能为空");
                        return;
                    }
                    if (StringUtil.isEmpty(et_register_pass.getText().toString())) {
                        ToastUtil.showShort(_context, "请输入密码");
                        return;
                    }
                    if (StringUtil.isEmpty(et_register_pass_again.getText().toString())) {
                        ToastUtil.showShort(_context, "请在次输入密码");
                        return;
                    }
                    Register();
                    break;
            }
        }
    };

    /**
     * Shows a wait dialog, then posts the form; each callback path closes the dialog once the
     * response is handled.
     */
    private void Register() {
        final Dialog dialog = DialogThridUtils.showWaitDialog(_context, "加载中...", false, false);
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        map.put("token", token);
        map.put("password", et_register_pass.getText().toString());
        map.put("confirm_password", et_register_pass_again.getText().toString());
        map.put("name", et_register_name.getText().toString());
        // Optional profile fields are sent as empty strings, along with from_source 4.
        map.put("sex", "");
        map.put("age", "");
        map.put("qq", "");
        map.put("wechat", "");
        map.put("address", "");
        map.put("mac", "");
        map.put("from_source", 4);
        NetUtil.Request(NetUtil.RequestMethod.POST, "passport/register", map, new NetUtil.RequestCallBack() {
            @Override
            public void onSuccess(int statusCode, String json) {
                String status = GsonUtil.getJsonFromKey(json, "status");
                // Status 0 toasts the server's err_msg, status 1 stores the login, and any other
                // status toasts the raw JSON.
                switch (Integer.parseInt(status)) {
                    case 0:
                        String err_msg = GsonUtil.getJsonFromKey(json, "err_msg");
                        ToastUtil.showShort(_context, err_msg);
                        break;
                    case 1:
                        ToastUtil.showShort(_context, "注册成功");
                        String result = GsonUtil.getJsonFromKey(json, "result");
                        // user_id and auth_key are read from the nested result object, not from
                        // the top level of the response.
                        String user_id = GsonUtil.getJsonFromKey(result, "user_id");
                        String auth_key = GsonUtil.getJsonFromKey(result, "auth_key");
                        // Saved so that MainActivity finds a non-empty user_id when it checks the
                        // login after the personal center returns.
                        SharedPreferencesUtil.setParam(_context, "user_id", user_id);
                        SharedPreferencesUtil.setParam(_context, "auth_key", auth_key);
                        startActivity(MainActivity.class, null);
                        // Backing out after starting MainActivity removes this screen, leaving the
                        // home screen in front.
                        onBackPressed();
                        break;
                    default:
                        ToastUtil.showShort(_context, json);
                        break;
                }
                // The dialog closes after every status branch, including errors, and both failure
                // callbacks close it as well.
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
}
