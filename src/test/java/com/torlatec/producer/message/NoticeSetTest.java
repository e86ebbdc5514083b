/*
 * Walks from the settings screen to the notification settings, flips two switches, leaves, and
 * reopens the screen to check that the choices were kept. SWITCHES fixes the order in which switch
 * states are read, so each expected list lines up with showButton, disturbButton, soundButton and
 * vibrateButton.
 */
package com.torlatec.producer.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Checkable;

import com.torlatec.producer.R;
import com.torlatec.producer.core.ui.NoticeSetActivity;
import com.torlatec.producer.core.ui.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NoticeSetTest extends MessageTest {
    private static final int[] SWITCHES = {R.id.showButton, R.id.disturbButton, R.id.soundButton, R.id.vibrateButton};

    @Test
    public void noticeSettings() {
        login();
        Activity setting = start(SettingActivity.class, null);
        click(setting, "新消息提醒");
        // The settings screen only records the started intent. The notification screen is built
        // from that intent with a controller, so it can be paused, stopped and destroyed later.
        ActivityController<NoticeSetActivity> notice =
                Robolectric.buildActivity(NoticeSetActivity.class, shadowOf(setting).getNextStartedActivity()).setup();
        assertEquals("消息提醒设置", texts(notice.get().getWindow().getDecorView()).get(1));
        // Defaults are all on except disturbButton.
        assertEquals(Arrays.asList(true, false, true, true), switches(notice.get()));
        notice.get().findViewById(R.id.disturbButton).performClick();
        notice.get().findViewById(R.id.soundButton).performClick();
        click(notice.get(), "返回");
        assertTrue(notice.get().isFinishing());
        // The first instance is torn down fully before reopening, so the second check reads the
        // saved settings rather than state held by the same instance.
        notice.pause().stop().destroy();

        click(setting, "新消息提醒");
        // Only the two clicked switches have flipped.
        assertEquals(Arrays.asList(true, true, false, true), switches(next(setting)));
    }

    private static List<Boolean> switches(Activity notice) {
        List<Boolean> out = new ArrayList<Boolean>();
        for (int id : SWITCHES) {
            out.add(((Checkable) notice.findViewById(id)).isChecked());
        }
        return out;
    }
}
