/*
 * Drives the account and profile screens end to end against the shared AppServer. The flows
 * covered are login, registration with a verification code, the personal centre's profile, logout,
 * the info pages, feedback and the version check. Each test builds activities with Robolectric,
 * types into fields and clicks by id. It then either checks a toast that appears at once or uses
 * Support.await to pump the main looper until the server's answer has been handled. The server
 * keeps state between tests, so the version check restores what it changes in a finally block.
 */
package com.ixrevel.minganatomicalchart;

import static com.ixrevel.minganatomicalchart.Support.await;
import static com.ixrevel.minganatomicalchart.Support.click;
import static com.ixrevel.minganatomicalchart.Support.follow;
import static com.ixrevel.minganatomicalchart.Support.text;
import static com.ixrevel.minganatomicalchart.Support.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ixrevel.minganatomicalchart.ui.activity.sub.LoginActivity;
import com.ixrevel.minganatomicalchart.ui.activity.sub.MainActivity;
import com.ixrevel.minganatomicalchart.ui.activity.sub.PerfectDataActivity;
import com.ixrevel.minganatomicalchart.ui.activity.sub.PersonalCenterActivity;
import com.ixrevel.minganatomicalchart.ui.activity.sub.RegisterActivity;
import com.ixrevel.minganatomicalchart.ui.activity.sub.user.AboutUsActivity;
import com.ixrevel.minganatomicalchart.ui.activity.sub.user.FeedbackActivity;
import com.ixrevel.minganatomicalchart.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class UserTest {
    /**
     * The same instance Support gives every test, so the feedback list and version object read
     * here are the ones the app talked to.
     */
    private AppServer server;

    @Before
    public void startServer() throws Exception {
        server = Support.server();
    }

    /**
     * Text of the most recent toast shown in this test, or null if none has been shown.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Reaches the personal centre the way a user does, by tapping iv_home on the home screen. It
     * fails unless that tap started PersonalCenterActivity.
     */
    private static PersonalCenterActivity personalCenter() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        click(home, R.id.iv_home);
        return follow(home, PersonalCenterActivity.class);
    }

    @Test
    public void personalCenterShowsProfileAndVersion() throws Exception {
        Support.login();
        final PersonalCenterActivity center = personalCenter();
        // The profile arrives asynchronously, so the test waits for a non-empty name before
        // comparing it with the server's data for the signed-in phone.
        await(() -> text(center, R.id.tv_user_name).length() > 0);
        assertEquals("张医生", text(center, R.id.tv_user_name));
        assertEquals(Support.PHONE, text(center, R.id.tv_user_phone));
        assertEquals("1.0.0", text(center, R.id.tv_version));
    }

    @Test
    public void personalCenterWithoutLoginShowsServerMessage() {
        // There is no Support.login() here, so the request goes out without stored credentials and
        // the server's refusal appears as a toast.
        personalCenter();
        await(() -> "请先登录".equals(toast()));
    }

    @Test
    public void logoutClearsCredentialsAndHomeSendsToLogin() throws Exception {
        Support.login();
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        click(home, R.id.iv_home);
        PersonalCenterActivity center = follow(home, PersonalCenterActivity.class);
        // Logout asks for confirmation first; confirm() presses the dialog's positive button and
        // idles the looper.
        click(center, R.id.btn_exist_login);
        Support.confirm();
        // The default "x" shows that the key now holds an empty string, rather than reading back a
        // default.
        assertEquals("", SharedPreferencesUtil.getParam(center, "user_id", "x"));
        assertTrue(center.isFinishing());
        // Home opened the personal centre for a result. Feeding RESULT_OK back to home is what
        // makes it start LoginActivity and finish.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void loginStoresCredentialsAndOpensHome() {
        final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // Empty fields are refused before any request is sent, so this toast is checked at once,
        // without an await.
        click(login, R.id.btn_login);
        assertEquals("手机号不能为空", toast());
        type(login, R.id.et_login_phone, Support.PHONE);
        type(login, R.id.et_login_pass, "wrong");
        click(login, R.id.btn_login);
        // A wrong password is checked by the server, so its error toast has to be awaited.
        await(() -> "手机号或密码错误".equals(toast()));
        type(login, R.id.et_login_pass, Support.PASSWORD);
        click(login, R.id.btn_login);
        await(login::isFinishing);
        // A successful login stores a non-empty auth_key, which this test uses as its sign-in
        // marker.
        assertFalse("".equals(SharedPreferencesUtil.getParam(login, "auth_key", "")));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerVerifiesPhoneThenSignsIn() {
        final String phone = "13900000001";
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        click(login, R.id.tv_register);
        final RegisterActivity register = follow(login, RegisterActivity.class);
        type(register, R.id.et_register_phone, phone);
        click(register, R.id.btn_send_code);
        await(() -> "验证码已发送".equals(toast()));
        // Types a code that must differ from the one the server recorded for this number: 000000,
        // unless that is the real code, in which case 111111.
        type(register, R.id.et_register_code, "000000".equals(server.codeSentTo(phone)) ? "111111" : "000000");
        click(register, R.id.btn_next);
        await(() -> "验证码错误".equals(toast()));
        // codeSentTo reads the code the server recorded for this phone, so the test can enter the
        // right one.
        type(register, R.id.et_register_code, server.codeSentTo(phone));
        click(register, R.id.btn_next);
        await(register::isFinishing);
        final PerfectDataActivity data = follow(register, PerfectDataActivity.class);
        type(data, R.id.et_register_name, "李四");
        type(data, R.id.et_register_pass, "abc123");
        // The two passwords differ only in their last character, so the mismatch toast is expected
        // and no account is created yet.
        type(data, R.id.et_register_pass_again, "abc124");
        click(data, R.id.btn_confirm);
        await(() -> "两次输入的密码不一致".equals(toast()));
        type(data, R.id.et_register_pass_again, "abc123");
        click(data, R.id.btn_confirm);
        await(data::isFinishing);
        assertEquals("注册成功", toast());
        assertFalse("".equals(SharedPreferencesUtil.getParam(data, "user_id", "")));
        assertEquals(MainActivity.class.getName(), shadowOf(data).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void infoPagesShowTheirTitles() {
        PersonalCenterActivity center = personalCenter();
        // All three rows open the same AboutUsActivity, told apart only by title. Rows and titles
        // are paired by array index.
        int[] rows = {R.id.rl_about_us, R.id.rl_concern_us, R.id.rl_legal_statement};
        String[] titles = {"关于我们", "关注我们", "法律声明"};
        for (int i = 0; i < rows.length; i++) {
            click(center, rows[i]);
            // Each click queues one intent and follow() consumes it, so the next pass of the loop
            // sees only its own navigation.
            AboutUsActivity page = follow(center, AboutUsActivity.class);
            assertEquals(titles[i], text(page, R.id.tv_title));
            assertTrue(text(page, R.id.tv_content).length() > 0);
        }
    }

    @Test
    public void feedbackIsSentAndEmptyTextRefused() throws Exception {
        Support.login();
        PersonalCenterActivity center = personalCenter();
        click(center, R.id.rl_feedback);
        final FeedbackActivity feedback = follow(center, FeedbackActivity.class);
        // An empty submission is refused on the screen, with no request, so the toast is checked
        // at once.
        click(feedback, R.id.btn_submit);
        assertEquals("反馈内容不能为空", toast());
        type(feedback, R.id.et_feedback, "希望增加更多穴位图");
        click(feedback, R.id.btn_submit);
        await(feedback::isFinishing);
        // Only the ending of the last stored entry is checked, so whatever the server stores ahead
        // of the typed text does not matter.
        assertTrue(server.feedback.get(server.feedback.size() - 1).endsWith("希望增加更多穴位图"));
    }

    @Test
    public void checkVersionComparesWithServer() {
        PersonalCenterActivity center = personalCenter();
        click(center, R.id.rl_check_version);
        // The version answer arrives asynchronously, so the test waits until a dialog has been
        // shown.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("已经是最新版本了", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Raising the server's version above the app's 1.0.0 turns the same check into an update
        // offer. The finally block puts it back because later tests share the server.
        server.version.addProperty("version", "1.0.1");
        try {
            // Forgets the first dialog, so the next await waits for the new one instead of finding
            // the old one at once.
            ShadowAlertDialog.reset();
            click(center, R.id.rl_check_version);
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals("发现新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            Support.confirm();
            // Confirming the update starts an activity whose data is the APK path on the same
            // server.
            assertEquals(server.getUrl() + "/files/app.apk", shadowOf(center).getNextStartedActivity().getDataString());
        } finally {
            server.version.addProperty("version", "1.0.0");
        }
    }
}
