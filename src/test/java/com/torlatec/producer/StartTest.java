package com.torlatec.producer;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.torlatec.producer.core.ui.LoginActivity;
import com.torlatec.producer.core.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Shadows;

/**
 * The start: launches the launcher screen against the backend stand-in and prints what it shows;
 * with -Daccount=... -Dpassword=... it logs in and prints the home screen too.
 */
public class StartTest extends ScreenTest {

    @Test
    public void start() {
        Activity login = start(LoginActivity.class, null);
        print(login);
        String account = System.getProperty("account");
        if (account == null) {
            assertTrue(texts(login.getWindow().getDecorView()).contains("登录"));
            return;
        }
        ((EditText) login.findViewById(R.id.account)).setText(account);
        ((EditText) login.findViewById(R.id.password)).setText(System.getProperty("password", ""));
        login.findViewById(R.id.login).performClick();
        waitFor(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null || toast() != null);
        if (toast() != null) {
            System.out.println("[toast] " + toast());
            return;
        }
        Activity home = next(login);
        assertTrue(home instanceof MainActivity);
        print(home);
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        for (String text : texts(screen.getWindow().getDecorView())) {
            System.out.println(text);
        }
    }
}
