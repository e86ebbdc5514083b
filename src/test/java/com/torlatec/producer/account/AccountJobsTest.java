/*
 * Each test walks one account flow screen by screen: logging in, registering, resetting the
 * password, changing the phone, changing the password and logging out. The static helpers fill
 * fields, click, wait for a started screen or a toast, take verification codes from the
 * ApiServer's captchas table, and read rows both from the server's store and from the app's local
 * database; AccountRulesTest imports several of them. Server data is always read inside
 * synchronized (server.db), and changePhone holds that same lock to delay a server reply.
 */
package com.torlatec.producer.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.torlatec.producer.R;
import com.torlatec.producer.ScreenTest;
import com.torlatec.producer.core.ui.ChangePhoneActivity;
import com.torlatec.producer.core.ui.CityActivity;
import com.torlatec.producer.core.ui.CompleteActivity;
import com.torlatec.producer.core.ui.ForgetActivity;
import com.torlatec.producer.core.ui.LoginActivity;
import com.torlatec.producer.core.ui.MainActivity;
import com.torlatec.producer.core.ui.ModifyActivity;
import com.torlatec.producer.core.ui.ModifyPasswordActivity;
import com.torlatec.producer.core.ui.RegisterActivity;
import com.torlatec.producer.core.ui.SettingActivity;
import com.torlatec.producer.core.ui.VerifyPhoneActivity;
import com.torlatec.producer.db.OperateSQLiteHelper;
import com.torlatec.producer.util.PreferencesHelper;
import com.torlatec.producer.util.UserHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import api.ApiServer;

/** The account jobs, screen by screen against the backend stand-in. */
public class AccountJobsTest extends ScreenTest {

    @Test
    public void logIn() {
        LoginActivity login = start(LoginActivity.class, null);
        // An empty form is rejected before any request, and each missing field gets its own toast.
        login.findViewById(R.id.login).performClick();
        assertEquals("请输入手机号", toast());
        set(login, R.id.account, "13800000000");
        login.findViewById(R.id.login).performClick();
        assertEquals("请输入密码", toast());
        // One looper round followed by no dialog shows the rejected clicks opened no progress
        // dialog.
        waitFor(() -> true);
        assertNull(ShadowDialog.getLatestDialog());

        assertEquals("账号或密码错误", logInWith(login, "13800000000", "654321"));
        assertFalse(login.isFinishing());
        // A wrong password keeps the screen open and writes no user row.
        assertEquals(0, count("user"));

        assertEquals(MainActivity.class.getName(), logInWith(login, "13800000000", "123456"));
        // The saved row reads account, password, factory_id; factory 1 is the same one that
        // login() uses.
        assertEquals("13800000000 123456 1", savedUser());
        assertEquals(true, PreferencesHelper.getInstance("Setting").getParam(login, "isLine", false));

        // With a stored user, a new LoginActivity opens MainActivity and finishes itself without
        // showing the form.
        UserHelper.init(login).setUserInfo(null); // a new process reads the saved row
        LoginActivity again = start(LoginActivity.class, null);
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void register() {
        LoginActivity login = start(LoginActivity.class, null);
        click(login, "注册");
        VerifyPhoneActivity verify = next(login);
        // The code is read from the server's store; a wrong code is tried first, and it must give
        // a toast and clear the field.
        String code = requestCode(server, verify, "13900000001");
        set(verify, R.id.code, "000000");
        click(verify, "下一步");
        assertEquals("验证码不正确，请重新输入", toast());
        assertEquals("", text(verify, R.id.code));
        set(verify, R.id.code, code);
        click(verify, "下一步");
        RegisterActivity register = next(verify);

        set(register, R.id.company_name, "佛山新厂");
        set(register, R.id.company_tel, "020－12345678");
        click(register, "所在地区");
        // The request is peeked before next consumes it, because receiveResult needs the original
        // intent to route the city result back.
        Intent request = shadowOf(register).peekNextStartedActivity();
        CityActivity city = next(register);
        pick(city, R.id.listView1, "广东省");
        pick(city, R.id.listView2, "广州市");
        pick(city, R.id.listView3, "天河区");
        assertTrue(city.isFinishing());
        // Robolectric does not pass results between screens by itself, so the picker's result code
        // and intent are delivered to the register screen by hand.
        shadowOf(register).receiveResult(request, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        assertEquals("广东省 广州市 天河区", text(register, R.id.region_name));
        set(register, R.id.password, "abc123");
        plainHttpFails(true);  // the password goes over https
        click(register, "完成");
        // Reaching CompleteActivity while plain http points at a dead port shows that the
        // registration request never used plain http.
        assertEquals(CompleteActivity.class.getName(), opened(register));
        plainHttpFails(false);
        Map<String, Object> factory = row("factories", "account", "13900000001");
        // The new factory gets id 2 after the existing 1, region 440106 from the picked district,
        // and the full-width dash typed into company_tel is stored as an ASCII hyphen.
        assertEquals("2 abc123 佛山新厂 440106 020-12345678", factory.get("factory_id") + " " + factory.get("password") + " "
                + factory.get("factory_name") + " " + factory.get("region_id") + " " + factory.get("factory_tel"));

        CompleteActivity complete = next(register);
        assertTrue(texts(complete.getWindow().getDecorView()).contains("注册成功"));
        click(complete, "进入首页");
        assertTrue(next(complete) instanceof MainActivity);

        // Both the row and the cache go, so the new LoginActivity shows its form instead of
        // jumping straight to MainActivity.
        forgetUser();
        login = start(LoginActivity.class, null);
        assertEquals(MainActivity.class.getName(), logInWith(login, "13900000001", "abc123"));
        assertEquals("13900000001 abc123 2", savedUser());
    }

    @Test
    public void resetPassword() {
        LoginActivity login = start(LoginActivity.class, null);
        click(login, "忘记密码");
        VerifyPhoneActivity verify = next(login);
        set(verify, R.id.code, requestCode(server, verify, "13800000000"));
        click(verify, "下一步");
        ForgetActivity forget = next(verify);
        set(forget, R.id.password, "newpass1");
        plainHttpFails(true);  // the password goes over https
        click(forget, "完成");
        // Success opens LoginActivity with a toast; the old password then fails and the new one
        // works, which shows the server record changed.
        assertEquals(LoginActivity.class.getName(), opened(forget));
        plainHttpFails(false);
        assertEquals("密码重置成功，请重新登录", toast());

        login = next(forget);
        assertEquals("账号或密码错误", logInWith(login, "13800000000", "123456"));
        assertEquals(MainActivity.class.getName(), logInWith(login, "13800000000", "newpass1"));
    }

    @Test
    public void changePhone() {
        login();
        SettingActivity setting = start(SettingActivity.class, null);
        click(setting, "账号与密码");
        ModifyActivity modify = next(setting);
        click(modify, "更换手机号");
        ChangePhoneActivity change = next(modify);
        // The screen shows the account saved by login().
        assertTrue(text(change, R.id.phone).startsWith("当前手机号：13800000000"));
        set(change, R.id.password, "badpass");
        click(change, "下一步");
        // A wrong password only shows the warning; no screen is opened.
        waitFor(() -> "密码错误,3次后将需重新登录".equals(toast()));
        assertNull(shadowOf(change).peekNextStartedActivity());

        set(change, R.id.password, "123456");
        click(change, "下一步");
        waitFor(() -> shadowOf(change).peekNextStartedActivity() != null);
        // The controller is kept, not just the activity, so the test can drive the screen's pause,
        // stop and destroy below.
        ActivityController<VerifyPhoneActivity> screen = Robolectric.buildActivity(VerifyPhoneActivity.class,
                shadowOf(change).getNextStartedActivity()).setup();
        VerifyPhoneActivity verify = screen.get();
        // VerifyPhoneActivity serves this flow as well; here the phone field's hint asks for the
        // new number.
        assertEquals("请输入新手机号码", ((TextView) verify.findViewById(R.id.phone)).getHint().toString());
        plainHttpFails(true);  // the code and the password go over https
        set(verify, R.id.code, requestCode(server, verify, "13900000002"));
        // While the lock is held the click and its request run but the reply is held back; if the
        // screen is already finishing it is torn down first, so the assertion below checks that
        // the reply is still handled on a destroyed screen.
        synchronized (server.db) {  // the server answers after this block
            click(verify, "下一步");
            shadowOf(Looper.getMainLooper()).idle();  // the change request is sent
            if (verify.isFinishing()) {  // Android stops a finishing screen before the reply comes
                screen.pause().stop().destroy();
            }
        }
        assertEquals(LoginActivity.class.getName(), opened(verify));
        plainHttpFails(false);
        assertEquals("修改成功,请重新登录", toast());
        // The change clears the local user row, and factory 1 on the server now carries the new
        // number.
        assertEquals(0, count("user"));
        assertEquals("13900000002", row("factories", "factory_id", "1").get("account"));

        LoginActivity login = next(verify);
        assertEquals(MainActivity.class.getName(), logInWith(login, "13900000002", "123456"));
    }

    @Test
    public void changePassword() {
        login();
        MainActivity main = start(MainActivity.class, null);
        click(main, "设置");
        SettingActivity setting = next(main);
        click(setting, "账号与密码");
        ModifyActivity account = next(setting);
        click(account, "修改密码");
        ModifyPasswordActivity modify = next(account);
        // Each row holds the old password, the new password and the expected toast; the last row
        // shows that five characters are below the 6-character minimum.
        String[][] cases = {{"", "abcdef", "请填写原密码"}, {"123456", "", "请填写新密码"},
                {"123456", "123456", "原密码不能和新密码相同"}, {"123456", "abc12", "密码必须为6-16个字符，区分大小写"}};
        for (String[] c : cases) {
            set(modify, R.id.old_password, c[0]);
            set(modify, R.id.new_password, c[1]);
            click(modify, "提交");
            assertEquals(c[2], toast());
        }
        // A single looper round with no dialog shows that none of the four rejected submissions
        // reached the progress stage.
        waitFor(() -> true);
        assertNull(ShadowDialog.getLatestDialog());

        set(modify, R.id.new_password, "abc123");
        click(modify, "提交");
        assertEquals(LoginActivity.class.getName(), opened(modify));
        assertEquals("修改成功,请重新登录", toast());
        assertEquals(0, count("user"));

        LoginActivity login = next(modify);
        // Every screen along the path from main is finishing, not only the one that opened login.
        assertFinished(main, setting, account, modify);
        assertEquals(MainActivity.class.getName(), logInWith(login, "13800000000", "abc123"));
    }

    @Test
    public void logOut() {
        login();
        // A cached response row is put into Json so the test can show that logout clears it,
        // together with the user row and the isLine flag.
        ContentValues json = new ContentValues();
        json.put("url", "http://api.vendor.example/producer/details/1");
        json.put("json", "{}");
        OperateSQLiteHelper.getInit(RuntimeEnvironment.getApplication()).insertData("Json", json);
        MainActivity main = start(MainActivity.class, null);
        click(main, "设置");
        SettingActivity setting = next(main);
        click(setting, "退出登录");
        assertTrue(setting.isFinishing());
        assertEquals(0, count("user"));
        assertEquals(0, count("Json"));
        assertEquals(false, PreferencesHelper.getInstance("Setting").getParam(setting, "isLine", true));
        LoginActivity login = next(setting);
        assertFinished(main);
        assertFalse(login.isFinishing());
        assertTrue(texts(login.getWindow().getDecorView()).contains("忘记密码"));
    }

    // ---- helpers

    /** No earlier screen is left open under the login screen, so Back from it leaves the app. */
    static void assertFinished(Activity... earlier) {
        for (Activity a : earlier) {
            // The class name is the failure message, which names the screen left open.
            assertTrue(a.getClass().getSimpleName(), a.isFinishing());
        }
    }

    static void set(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Fills the form, clicks 登录 and returns the screen it opened, or else its toast. */
    static String logInWith(LoginActivity login, String account, String password) {
        set(login, R.id.account, account);
        set(login, R.id.password, password);
        // The reset keeps a toast from an earlier attempt from ending the wait or being returned.
        ShadowToast.reset();
        login.findViewById(R.id.login).performClick();
        // A started screen takes priority over a toast when both appear; peek leaves the intent
        // queued for a later next.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || toast() != null);
        Intent next = shadowOf(login).peekNextStartedActivity();
        return next != null ? next.getComponent().getClassName() : toast();
    }

    /** Waits until the screen opens another and returns that one's class name. */
    static String opened(Activity a) {
        // Peeking leaves the intent queued, so next can still start the opened screen.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).peekNextStartedActivity().getComponent().getClassName();
    }

    /** Asks for a code for the number and reads it from the store, as the user reads the SMS. */
    static String requestCode(ApiServer server, VerifyPhoneActivity verify, String mobile) {
        // Only a toast produced by this request can end the wait.
        ShadowToast.reset();
        set(verify, R.id.phone, mobile);
        click(verify, "获取验证码");
        waitFor(() -> "验证码发送成功".equals(toast()));
        synchronized (server.db) {
            List<Map<String, Object>> rows = server.db.get("captchas");
            // The last row of captchas is the one this request added.
            return (String) rows.get(rows.size() - 1).get("code");
        }
    }

    /**
     * Returns the first row whose value under key equals value; equals only matches a stored
     * String, so a factory_id of "1" matches but a stored number would not.
     */
    Map<String, Object> row(String table, String key, String value) {
        synchronized (server.db) {
            for (Map<String, Object> row : server.db.get(table)) {
                if (value.equals(row.get(key))) {
                    return row;
                }
            }
        }
        throw new AssertionError("no " + table + " row with " + key + " " + value);
    }

    static void pick(Activity a, int list, String name) {
        ListView view = (ListView) a.findViewById(list);
        // The list can still be empty right after the screen starts, so the wait lasts until items
        // exist.
        waitFor(() -> view.getAdapter().getCount() > 0);
        // Matches by substring, so the first item whose text contains name is chosen.
        shadowOf(view).clickFirstItemContainingText(name);
        // One more looper round lets the click's follow-up run, whether that fills the next list
        // or finishes the screen.
        waitFor(() -> true);
    }

    static int count(String table) {
        // The cursor is closed before returning, so repeated counts do not leave cursors open.
        Cursor c = OperateSQLiteHelper.getInit(RuntimeEnvironment.getApplication()).queryData(table);
        int n = c.getCount();
        c.close();
        return n;
    }

    static String savedUser() {
        Cursor c = OperateSQLiteHelper.getInit(RuntimeEnvironment.getApplication()).queryData("user");
        // Exactly one user row is required; a second login must replace the first rather than add
        // to it.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        String s = c.getString(c.getColumnIndex("account")) + " " + c.getString(c.getColumnIndex("password")) + " "
                + c.getString(c.getColumnIndex("factory_id"));
        c.close();
        return s;
    }

    static void forgetUser() {
        // Both must go: with only the cache cleared, the next LoginActivity would reload the row
        // and skip its form.
        OperateSQLiteHelper.getInit(RuntimeEnvironment.getApplication()).deleteData("user");
        UserHelper.init(RuntimeEnvironment.getApplication()).setUserInfo(null);
    }
}
