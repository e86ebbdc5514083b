/*
 * Checks the rules the account flows depend on: the region picker's levels and results for types 0
 * and 1, the verification screen's input checks, countdown and code expiry, the captcha type the
 * server stores for each verification type, and the wrong-password limit when changing the phone.
 * Screens are started directly with a bundle holding an int "type", and each result is read from
 * the finishing screen's result code and intent.
 */
package com.torlatec.producer.account;

import static com.torlatec.producer.account.AccountJobsTest.count;
import static com.torlatec.producer.account.AccountJobsTest.opened;
import static com.torlatec.producer.account.AccountJobsTest.pick;
import static com.torlatec.producer.account.AccountJobsTest.requestCode;
import static com.torlatec.producer.account.AccountJobsTest.set;
import static com.torlatec.producer.account.AccountJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.torlatec.producer.R;
import com.torlatec.producer.ScreenTest;
import com.torlatec.producer.bean.Province;
import com.torlatec.producer.core.ui.ChangePhoneActivity;
import com.torlatec.producer.core.ui.CityActivity;
import com.torlatec.producer.core.ui.LoginActivity;
import com.torlatec.producer.core.ui.RegisterActivity;
import com.torlatec.producer.core.ui.VerifyPhoneActivity;
import com.torlatec.producer.util.UserHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** The rules the account jobs rest on. */
public class AccountRulesTest extends ScreenTest {

    @Test
    public void cityTwoLevelsOffersWholeCountryAndProvinceAndStopsAtMunicipalities() {
        // Type 0 puts "全国" first in the province list. Each result joins regions_id and name: "全国"
        // gives 00, "北京市" finishes at once with 110000, and "全省" under "广东省" returns the province
        // code 440000 with both names.
        CityActivity city = city(0);
        ListView provinces = (ListView) city.findViewById(R.id.listView1);
        waitFor(() -> provinces.getAdapter().getCount() > 0);
        assertEquals("全国", ((Province) provinces.getAdapter().getItem(0)).getName());
        pick(city, R.id.listView1, "全国");
        assertEquals("00 全国", result(city));

        // A fresh screen is started for each case, because every pick that returns a result
        // finishes the screen.
        city = city(0);
        pick(city, R.id.listView1, "北京市");
        assertEquals("110000 北京市", result(city));

        city = city(0);
        pick(city, R.id.listView1, "广东省");
        pick(city, R.id.listView2, "全省");
        assertEquals("440000 广东省 全省", result(city));

        city = city(0);
        pick(city, R.id.listView1, "广东省");
        pick(city, R.id.listView2, "深圳市");
        assertEquals("440300 广东省 深圳市", result(city));
    }

    @Test
    public void cityThreeLevelsReturnsMunicipalitiesAtTheSecondLevel() {
        // Type 1 has no "全国" entry, "北京市" opens its districts instead of finishing, and the second
        // list has no "全省".
        CityActivity city = city(1);
        pick(city, R.id.listView1, "北京市");
        assertEquals(-1, shadowOf((ListView) city.findViewById(R.id.listView1)).findIndexOfItemContainingText("全国"));
        assertFalse(city.isFinishing());
        pick(city, R.id.listView2, "朝阳区");
        assertEquals(-1, shadowOf((ListView) city.findViewById(R.id.listView2)).findIndexOfItemContainingText("全省"));
        assertEquals("110105 北京市 朝阳区", result(city));
    }

    @Test
    public void verifyPhoneCountsDownAndChecksTheCode() {
        VerifyPhoneActivity verify = verify(2);
        TextView gain = (TextView) verify.findViewById(R.id.gain_code);
        TextView next = (TextView) verify.findViewById(R.id.next);
        // The next button shows no text until a code has been sent.
        assertEquals("", next.getText().toString());
        click(verify, "获取验证码");
        assertEquals("请填写手机号", toast());
        set(verify, R.id.phone, "1390000000");
        click(verify, "获取验证码");
        assertEquals("请填写正确格式手机号", toast());
        assertEquals(0, captchas().size());

        String code = requestCode(server, verify, "13900000001");
        // The countdown starts at 59 s, and the button is not clickable while it runs.
        assertEquals("重新获取(59s)", gain.getText().toString());
        assertFalse(gain.isClickable());
        assertEquals("下一步", next.getText().toString());
        set(verify, R.id.code, "12345");
        next.performClick();
        assertEquals("验证码不正确，请重新输入", toast());
        assertEquals("", text(verify, R.id.code));

        // Each second of looper time ticks the countdown down by one, from 59 to 58. After 57 s in
        // total it is still counting; five more seconds, 62 in all, bring back the label and the
        // click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("重新获取(58s)", gain.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(56));
        assertTrue(gain.getText().toString().startsWith("重新获取("));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("获取验证码", gain.getText().toString());
        assertTrue(gain.isClickable());
        set(verify, R.id.code, code);
        next.performClick();
        // A code that was correct is refused after the 62 s idled here, and no screen opens.
        assertEquals("验证码不正确，请重新输入", toast()); // expired
        assertNull(shadowOf(verify).peekNextStartedActivity());

        set(verify, R.id.code, requestCode(server, verify, "13900000001"));
        next.performClick();
        // A fresh code passes; the screen finishes and passes the number to RegisterActivity under
        // "mobile" in the bundle extra.
        assertTrue(verify.isFinishing());
        Intent register = shadowOf(verify).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertEquals("13900000001", register.getBundleExtra("bundle").getString("mobile"));
    }

    @Test
    public void captchaTypeIsTwoForResetAndOneOtherwise() {
        // The first captcha, requested from the type 1 screen, is stored with type 2.
        requestCode(server, verify(1), "13800000000");
        assertEquals("2", captchas().get(0).get("type"));

        VerifyPhoneActivity register = verify(2);
        set(register, R.id.phone, "13800000000");
        click(register, "获取验证码");
        // An already registered number is refused on the type 2 screen; the button stays clickable
        // and next stays blank, so no countdown started.
        waitFor(() -> "该手机号已注册".equals(toast()));
        assertTrue(register.findViewById(R.id.gain_code).isClickable());
        assertEquals("", text(register, R.id.next));
        requestCode(server, register, "13900000001");

        login();
        requestCode(server, verify(3), "13900000002");
        List<Map<String, Object>> rows = captchas();
        assertEquals(3, rows.size());
        // Rows 1 and 2 come from the type 2 and type 3 screens and both have type 1; the refused
        // request added no row, as the total of 3 shows.
        assertEquals("1 1", rows.get(1).get("type") + " " + rows.get(2).get("type"));
    }

    @Test
    public void changePhoneSendsToLoginAfterMoreThanThreeWrongPasswords() {
        login();
        ActivityController<ChangePhoneActivity> first = Robolectric.buildActivity(ChangePhoneActivity.class).setup();
        for (int i = 0; i < 3; i++) {
            // Three wrong passwords on one screen open nothing.
            wrongPassword(first.get());
        }
        assertNull(shadowOf(first.get()).peekNextStartedActivity());
        first.pause().stop();

        // The attempt count carries over into a new ChangePhoneActivity, where a fourth wrong
        // password sends the user to login.
        ChangePhoneActivity again = start(ChangePhoneActivity.class, null);
        wrongPassword(again);
        assertEquals(LoginActivity.class.getName(), opened(again));
        assertTrue(again.isFinishing());
        assertEquals(0, count("user"));
        // getUserInfo still returns an object, but its factory id is now null.
        assertEquals(null, UserHelper.init(again).getUserInfo().getFactory_id());
    }

    // ---- helpers

    private static CityActivity city(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        return start(CityActivity.class, bundle);
    }

    private static VerifyPhoneActivity verify(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        return start(VerifyPhoneActivity.class, bundle);
    }

    private static String result(Activity city) {
        // Result codes and intents are read only from a screen that has already finished.
        assertTrue(city.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(city).getResultCode());
        Intent data = shadowOf(city).getResultIntent();
        return data.getStringExtra("regions_id") + " " + data.getStringExtra("name");
    }

    private List<Map<String, Object>> captchas() {
        synchronized (server.db) {
            // The rows are copied under the lock, so the caller can read them after release while
            // the server keeps appending.
            return new java.util.ArrayList<Map<String, Object>>(server.db.get("captchas"));
        }
    }

    private static void wrongPassword(ChangePhoneActivity change) {
        ShadowToast.reset();
        set(change, R.id.password, "badpass");
        click(change, "下一步");
        // The warning text is the same for every attempt, so the reset beforehand lets the wait
        // see the new toast.
        waitFor(() -> "密码错误,3次后将需重新登录".equals(toast()));
    }
}
