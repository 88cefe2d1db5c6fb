/*
 * Shows the signed-in user's profile and a menu of account actions. initData fetches the profile
 * with the user_id and auth_key stored in SharedPreferences, fills the name, phone and avatar
 * views, and shows the local version name. One shared click listener routes every tappable view:
 * logout clears both stored credentials, three rows open AboutUsActivity with different tag
 * values, one row opens FeedbackActivity and one asks the server for the current client version.
 * Both network calls report server errors and transport failures through toasts.
 */
package com.ixrevel.minganatomicalchart.ui.activity.sub;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixrevel.minganatomicalchart.R;
import com.ixrevel.minganatomicalchart.bean.UserBean;
import com.ixrevel.minganatomicalchart.ui.activity.base.BaseBussActivity;
import com.ixrevel.minganatomicalchart.ui.activity.sub.user.AboutUsActivity;
import com.ixrevel.minganatomicalchart.ui.activity.sub.user.FeedbackActivity;
import com.ixrevel.minganatomicalchart.util.DialogUtil;
import com.ixrevel.minganatomicalchart.util.GsonUtil;
import com.ixrevel.minganatomicalchart.util.NetUtil;
import com.ixrevel.minganatomicalchart.util.SharedPreferencesUtil;
import com.ixrevel.minganatomicalchart.util.ToastUtil;
import com.ixrevel.minganatomicalchart.util.DialogThridUtils;
import com.ixrevel.minganatomicalchart.wegiht.CircleImageView;

import java.util.HashMap;
import java.util.Map;

public class PersonalCenterActivity extends BaseBussActivity {
    private ImageView iv_back;
    private TextView tv_title;
    private Button btn_exist_login;
    private CircleImageView cv_user_head;
    private TextView tv_user_name;
    private TextView tv_user_phone;
    private RelativeLayout rl_about_us;
    private RelativeLayout rl_concern_us;
    private RelativeLayout rl_feedback;
    private RelativeLayout rl_check_version;
    private TextView tv_version;
    private RelativeLayout rl_legal_statement;

    @Override
    protected void setCustomLayout(Bundle savedInstanceState) {
        super.setCustomLayout(savedInstanceState);
        // _context is the base-class field every callback here uses; it must be this Activity,
        // because GetUserInfo casts it to Activity for Glide and CheckVersion starts activities
        // from it.
        _context = this;
        setContentView(R.layout.activity_personal_center);
    }

    @Override
    protected void initView() {
        super.initView();
        // These lookups must finish before initData and BindComponentEvent, which use the fields
        // without null checks.
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_exist_login = (Button) findViewById(R.id.btn_exist_login);
        cv_user_head = (CircleImageView) findViewById(R.id.cv_user_head);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tv_user_phone = (TextView) findViewById(R.id.tv_user_phone);
        rl_about_us = (RelativeLayout) findViewById(R.id.rl_about_us);
        rl_concern_us = (RelativeLayout) findViewById(R.id.rl_concern_us);
        rl_feedback = (RelativeLayout) findViewById(R.id.rl_feedback);
        rl_check_version = (RelativeLayout) findViewById(R.id.rl_check_version);
        tv_version = (TextView) findViewById(R.id.tv_version);
        rl_legal_statement = (RelativeLayout) findViewById(R.id.rl_legal_statement);
    }

    @Override
    protected void initData() {
        super.initData();
        tv_title.setText("个人中心");


        // The request is asynchronous, so the profile views keep their layout defaults until its
        // callback fills them.
        GetUserInfo();

        // Shows the installed version name, or the fallback from getAppVersionName when it cannot
        // be read.
        tv_version.setText(getAppVersionName(_context));
    }

    @Override
    protected void BindComponentEvent() {
        super.BindComponentEvent();
        // All seven views share one listener, which tells them apart by view id.
        iv_back.setOnClickListener(myonclick);
        btn_exist_login.setOnClickListener(myonclick);
        rl_about_us.setOnClickListener(myonclick);
        rl_concern_us.setOnClickListener(myonclick);
        rl_feedback.setOnClickListener(myonclick);
        rl_check_version.setOnClickListener(myonclick);
        rl_legal_statement.setOnClickListener(myonclick);
    }


    private View.OnClickListener myonclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    onBackPressed();
                    break;
                case R.id.btn_exist_login:
                    // Logout runs inside the dialog callback rather than directly, so the stored
                    // credentials are cleared only when the dialog invokes it.
                    DialogUtil.alertDialog(_context, "提示", "你确定要退出登录吗?", "确定", "取消", true, new DialogUtil.ReshActivity() {
                        @Override
                        public void reshActivity() {
                            // Empty strings match the defaults GetUserInfo reads with, so a later
                            // profile request is sent with empty credentials.
                            SharedPreferencesUtil.setParam(_context, "user_id", "");
                            SharedPreferencesUtil.setParam(_context, "auth_key", "");
                            // Leaving through onBackPressed means the caller still receives
                            // RESULT_OK after logout.
                            onBackPressed();
                        }
                    });
                    break;
                case R.id.rl_about_us:
                    Bundle bundle = new Bundle();
                    // AboutUsActivity serves three rows; the tag value (1 here, 2 and 3 below) is
                    // the only thing that tells them apart.
                    bundle.putInt("tag", 1);
                    startActivity(AboutUsActivity.class, bundle);
                    break;
                case R.id.rl_concern_us:
                    Bundle bundle2 = new Bundle();
                    bundle2.putInt("tag", 2);
                    startActivity(AboutUsActivity.class, bundle2);
                    break;
                case R.id.rl_feedback:
                    // No extras are needed, so null is passed as the bundle.
                    startActivity(FeedbackActivity.class, null);
                    break;
                case R.id.rl_check_version:
                    CheckVersion();
                    break;
                case R.id.rl_legal_statement:
                    Bundle bundle3 = new Bundle();
                    bundle3.putInt("tag", 3);
                    startActivity(AboutUsActivity.class, bundle3);
                    break;
            }
        }
    };

    /**
     * 获取本地软件版本号名称
     */
    public static String getAppVersionName(Context ctx) {
        // Each lookup step can fail (null context, null PackageManager, null PackageInfo or an
        // unknown package name), and every such case falls through to the fixed fallback at the
        // end.
        if (ctx != null) {
            PackageManager pm = ctx.getPackageManager();
            if (pm != null) {
                try {
                    // Flags 0 requests the basic PackageInfo of this app's own package, which is
                    // enough to read versionName.
                    PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);

                    if (pi != null) {
                        // If the package declares no versionName, this returns null rather than
                        // the fallback.
                        return pi.versionName;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        return "1.0.0";
    }

    /**
     * Asks the server for the current client version with fixed type and from_source values; the
     * outcome is handled entirely in the callback.
     */
    private void CheckVersion() {
        Map<String, Object> map = new HashMap<>();
        map.put("type", 2);
        map.put("from_source", 4);

        NetUtil.Request(NetUtil.RequestMethod.GET, "public/get_client_version", map, new NetUtil.RequestCallBack() {
            @Override
            public void onSuccess(int statusCode, String json) {
                String status = GsonUtil.getJsonFromKey(json, "status");
                // status picks the branch: 1 carries a result object, 0 carries err_msg, and any
                // other value shows the raw JSON body as a toast.
                switch (Integer.parseInt(status)) {
                    case 1:
                        String result = GsonUtil.getJsonFromKey(json, "result");
                        String version = GsonUtil.getJsonFromKey(result, "version");
                        // Declared final so the dialog callback below can capture it.
                        final String url = GsonUtil.getJsonFromKey(result, "url");
                        GsonUtil.getJsonFromKey(result, "create_time");
                        // Exact string comparison with the local version name: server "1.2.0"
                        // against local "1.2.0" reports up to date, while "1.2.0" against "1.1.0"
                        // offers the update, and any difference at all counts as new.
                        if (version.equals(getAppVersionName(_context))) {
                            // Informational only, so the callback is empty, the second button
                            // label is empty and the flag is false.
                            DialogUtil.alertDialog(_context, "提示", "已经是最新版本了", "确定", "", false, new DialogUtil.ReshActivity() {
                                @Override
                                public void reshActivity() {

                                }
                            });
                        } else {
                            DialogUtil.alertDialog(_context, "提示", "发现新版本", "更新", "取消", true, new DialogUtil.ReshActivity() {
                                @Override
                                public void reshActivity() {
                                    // Opens the server-supplied url with ACTION_VIEW, leaving it
                                    // to whichever installed app handles that URI.
                                    Uri uri = Uri.parse(url);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    _context.startActivity(intent);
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
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                // Transport failures, whether reported by status code or by exception, only show
                // the message; nothing is retried.
                ToastUtil.showShort(_context, errorMsg);
            }

            @Override
            public void onFailure(Exception e, String errorMsg) {
                ToastUtil.showShort(_context, errorMsg);
            }
        });
    }


    private void GetUserInfo() {

        // The wait dialog must be closed on every outcome; each callback path below calls
        // closeDialog.
        final Dialog dialog = DialogThridUtils.showWaitDialog(_context, "加载中...", false, true);

        Map<String, Object> map = new HashMap<>();
        // Empty strings are the defaults, which is also the state logout leaves behind, so the
        // request is still sent with empty credentials when nothing is stored.
        String user_id = (String) SharedPreferencesUtil.getParam(_context, "user_id", "");
        String auth_key = (String) SharedPreferencesUtil.getParam(_context, "auth_key", "");

        map.put("user_id", user_id);
        map.put("auth_key", auth_key);


        NetUtil.Request(NetUtil.RequestMethod.POST, "user_account/get_info", map, new NetUtil.RequestCallBack() {
            @Override
            public void onSuccess(int statusCode, String json) {

                String status = GsonUtil.getJsonFromKey(json, "status");
                switch (Integer.parseInt(status)) {
                    case 1:
                        String result = GsonUtil.getJsonFromKey(json, "result");
                        // result is deserialized into UserBean, whose username, phone and avatar
                        // fill the header.
                        UserBean bean = (UserBean) GsonUtil.getBeanFromJson(result, UserBean.class);

                        tv_user_name.setText(bean.getUsername());
                        tv_user_phone.setText(bean.getPhone());
                        // Glide is bound to the Activity, hence the cast of _context; the launcher
                        // icon shows until the avatar loads, and dontAnimate skips the transition
                        // animation.
                        Glide.with((Activity) _context)
                                .load(bean.getAvatar())
                                .dontAnimate()
                                .placeholder(R.mipmap.ic_launcher)
                                .into(cv_user_head);

                        break;
                    case 0:
                        String err_msg = GsonUtil.getJsonFromKey(json, "err_msg");
                        ToastUtil.showShort(_context, err_msg);
                        break;
                    default:
                        ToastUtil.showShort(_context, json);
                        break;
                }

                // Placed after the switch so every status branch dismisses the dialog.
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


    @Override
    public void onBackPressed() {
        // setResult must come before super.onBackPressed, which finishes the activity; the back
        // arrow and logout both come through here, so the caller gets RESULT_OK either way.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

}
