/*
 * Feedback form that first checks the text is non-empty, then posts it with the stored user_id and
 * auth_key to api/public/feedback. A wait dialog shows during the call. On status 1 it thanks the
 * user and closes. Status 0 shows the server's err_msg and other statuses show the raw reply,
 * leaving the form open for another try.
 */
package com.ixrevel.minganatomicalchart.ui.activity.sub.user;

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
 * 意见反馈
 */
public class FeedbackActivity extends BaseBussActivity {
    private ImageView iv_back;
    private TextView tv_title;
    private EditText et_feedback;
    private Button btn_submit;

    @Override
    protected void setCustomLayout(Bundle savedInstanceState) {
        super.setCustomLayout(savedInstanceState);
        _context = this;
        setContentView(R.layout.activity_feedback);
    }

    @Override
    protected void initView() {
        super.initView();
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        et_feedback = (EditText) findViewById(R.id.et_feedback);
        btn_submit = (Button) findViewById(R.id.btn_submit);
    }

    @Override
    protected void initData() {
        super.initData();
        tv_title.setText("意见反馈");
    }

    @Override
    protected void BindComponentEvent() {
        super.BindComponentEvent();
        // One listener serves both views and is dispatched by view id.
        iv_back.setOnClickListener(myonclick);
        btn_submit.setOnClickListener(myonclick);
    }

    private View.OnClickListener myonclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    onBackPressed();
                    break;
                case R.id.btn_submit:
                    // Empty text stops here with a toast, so no dialog or request is started.
                    if (StringUtil.isEmpty(et_feedback.getText().toString())) {
                        ToastUtil.showShort(_context, "反馈内容不能为空");
                        return;
                    }
                    Feedback();
                    break;
            }
        }
    };

    private void Feedback() {
        // Opened before the request is built and closed in every callback.
        final Dialog dialog = DialogThridUtils.showWaitDialog(_context, "加载中...", false, true);
        Map<String, Object> map = new HashMap<>();
        map.put("content", et_feedback.getText().toString());
        // Read with empty defaults, so a user who never logged in sends an empty user_id and
        // auth_key and the server decides the outcome.
        map.put("user_id", SharedPreferencesUtil.getParam(_context, "user_id", ""));
        map.put("auth_key", SharedPreferencesUtil.getParam(_context, "auth_key", ""));
        // The same fixed from_source of 4 that the login request sends.
        map.put("from_source", 4);
        NetUtil.Request(NetUtil.RequestMethod.POST, "api/public/feedback", map, new NetUtil.RequestCallBack() {
            @Override
            public void onSuccess(int statusCode, String json) {
                String status = GsonUtil.getJsonFromKey(json, "status");
                // parseInt needs a numeric status and throws on anything else.
                switch (Integer.parseInt(status)) {
                    case 0:
                        ToastUtil.showShort(_context, GsonUtil.getJsonFromKey(json, "err_msg"));
                        break;
                    case 1:
                        ToastUtil.showShort(_context, "提交成功,感谢您的反馈");
                        // finish only schedules the close, so closeDialog below still runs after
                        // it.
                        finish();
                        break;
                    default:
                        // An unknown status shows the raw reply and keeps the form open.
                        ToastUtil.showShort(_context, json);
                        break;
                }
                // Closed after each status branch, including the one that finishes the screen.
                DialogThridUtils.closeDialog(dialog);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                // Failures keep the typed text so the user can submit again.
                ToastUtil.showShort(_context, errorMsg);
                DialogThridUtils.closeDialog(dialog);
            }

            @Override
            public void onFailure(Exception e, String errorMsg) {
                // The exception itself is dropped; only its message is shown.
                ToastUtil.showShort(_context, errorMsg);
                DialogThridUtils.closeDialog(dialog);
            }
        });
    }
}
