/*
 * Smoke run of the first screen. LoginActivity is started and printed, and without an account
 * property only the presence of the "登录" label is checked. With an account, the form is filled and
 * submitted, then the run waits for either a started screen or a toast. A toast is printed and
 * ends the run; otherwise the opened screen must be MainActivity and is printed.
 */
package com.torlatec.producer;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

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
        // Either outcome ends the wait: a refused login shows a toast and starts no screen.
        waitFor(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null || toast() != null);
        if (toast() != null) {
            System.out.println("[toast] " + toast());
            return;
        }
        // next consumes the started intent and builds that screen with it.
        Activity home = next(login);
        assertTrue(home instanceof MainActivity);
        print(home);
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        print(screen.getWindow().getDecorView());
    }

    /** Prints each visible text, and the hint of an empty field as [hint]. */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText is a TextView, so form fields are covered by this branch too.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                System.out.println(text.getText());
            } else if (text.getHint() != null) {
                System.out.println("[" + text.getHint() + "]");
            }
        }
        // Children are visited in order only under visible parents, so the output follows the
        // on-screen tree from top to bottom.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
