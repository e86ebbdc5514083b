/*
 * Drives the push path end to end. MainActivity binds to the push service and saves the channel
 * and app ids; broadcasts from push then either reach whichever screen is open or become system
 * notifications. pushReachesOpenScreens follows one message into the conversation list, into a
 * chat with the same shop, and into an in-chat banner for another shop. notifications checks
 * notification content, grouping into a count, the settings that silence notifications, and that
 * logging out stops them. Both tests need login and then MainActivity to run first.
 */
package com.torlatec.producer.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torlatec.producer.R;
import com.torlatec.producer.core.ui.ChatActivity;
import com.torlatec.producer.core.ui.MainActivity;
import com.torlatec.producer.core.ui.NewsActivity;
import com.torlatec.producer.core.ui.NoticeSetActivity;
import com.torlatec.producer.core.ui.SettingActivity;
import com.torlatec.producer.util.PreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class PushTest extends MessageTest {

    @Test
    public void pushReachesOpenScreens() {
        login();
        Activity main = start(MainActivity.class, null);  // binds to the push service
        // The channel id is saved some time after binding, so the test polls until it is non-empty
        // and then requires it to be digits only.
        waitFor(() -> !"".equals(PreferencesHelper.getInstance("Setting").getParam(main, "channel_id", "")));
        String channel = (String) PreferencesHelper.getInstance("Setting").getParam(main, "channel_id", "");
        assertTrue(channel, channel.matches("\\d+"));

        click(main, "消息");
        NewsActivity news = next(main);
        ListView conversations = (ListView) news.findViewById(R.id.listView);
        waitFor(() -> rows(conversations).size() == 3);
        // Push times are in seconds. The row shows them as HH:mm in the default time zone, which
        // is why the format below matches.
        long now = System.currentTimeMillis() / 1000;
        push("103", "芳芳童装", "卫衣要50件", now);
        waitFor(() -> rows(conversations).get(0).contains("卫衣要50件"));
        String time = new SimpleDateFormat("HH:mm").format(new Date(now * 1000));
        // The pushed shop's row moves to the top with name, time, message and an unread count of
        // 1. The list stays at three rows because the shop was already listed.
        assertEquals("芳芳童装 " + time + " 卫衣要50件 1", rows(conversations).get(0));
        assertEquals(3, rows(conversations).size());

        // Item positions include the header at position 0.
        conversations.performItemClick(null, 2, 0);  // 晓燕服饰店, below the header and the moved row
        ChatActivity chat = next(news);
        View list = chat.findViewById(R.id.listView);
        // The chat opens with 10 messages, and sending adds an eleventh.
        waitFor(() -> rows(list).size() == 10);
        ((EditText) chat.findViewById(R.id.msg)).setText("稍等");
        click(chat, "发送");
        waitFor(() -> rows(list).size() == 11);
        // The server row for the sent text carries the channel id and app id that were saved at
        // binding.
        assertEquals(channel, chats("message", "稍等").get(0).get("channel_id"));
        String app = (String) PreferencesHelper.getInstance("Setting").getParam(main, "app_id", "");
        assertTrue(app, app.matches("\\d+"));
        assertEquals(app, chats("message", "稍等").get(0).get("app_id"));

        // A push from the shop whose chat is open is appended to that chat as a left-side row.
        push("101", "晓燕服饰店", "好的", now);
        waitFor(() -> rows(list).size() == 12);
        // Left-side rows carry no "> " prefix, because rows adds it only for right-aligned
        // content.
        assertTrue(rows(list).get(11), rows(list).get(11).endsWith("好的") && !rows(list).get(11).startsWith(">"));

        // A push from another shop appears as a "name:message" view inside baseLayout. Clicking
        // that view switches the same ChatActivity to that shop, whose history has three messages.
        push("102", "伟业服装批发", "在吗", now);
        waitFor(() -> find(chat.findViewById(R.id.baseLayout), "伟业服装批发:在吗") != null);
        find(chat.findViewById(R.id.baseLayout), "伟业服装批发:在吗").performClick();
        waitFor(() -> rows(list).size() == 3);
        assertEquals("伟业服装批发", ((TextView) chat.findViewById(R.id.title)).getText().toString());
        assertTrue(rows(list).get(2).endsWith("订单已付款，请发货"));
    }

    @Test
    public void notifications() throws Exception {
        login();
        start(MainActivity.class, null);  // binding resets the count of new messages
        Context app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager manager = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        long now = System.currentTimeMillis() / 1000;
        push("101", "晓燕服饰店", "明天能发货吗", now);
        // The first notification is posted under id 0 and each later one replaces it under the
        // same id, so the test compares instances to detect an update.
        waitFor(() -> manager.getNotification(0) != null);
        Notification one = manager.getNotification(0);
        assertEquals(Arrays.asList("晓燕服饰店", "明天能发货吗"), Arrays.asList(title(one), text(one)));
        // With default settings the notification both vibrates and plays a sound.
        assertTrue((one.defaults & Notification.DEFAULT_VIBRATE) != 0);
        assertNotNull(one.sound);
        // Tapping a single-shop notification opens ChatActivity with the shop id inside the bundle
        // extra.
        Intent opens = shadowOf(one.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("101", opens.getBundleExtra("bundle").getString("shop_id"));

        push("102", "伟业服装批发", "在吗", now);
        waitFor(() -> manager.getNotification(0) != one);
        Notification two = manager.getNotification(0);
        // An unread message from a second shop turns the notification into a count under the app
        // title, and a tap then opens the conversation list.
        assertEquals(Arrays.asList("车品营销宝", "2条新消息"), Arrays.asList(title(two), text(two)));
        opens = shadowOf(two.contentIntent).getSavedIntent();
        assertEquals(NewsActivity.class.getName(), opens.getComponent().getClassName());
        Robolectric.buildActivity(NewsActivity.class, opens).setup().pause().stop();  // read: the count starts again

        ActivityController<NoticeSetActivity> notice = Robolectric.buildActivity(NoticeSetActivity.class).setup();
        // Each click toggles a switch off from its default. The next notification then carries the
        // generic title and a count instead of the shop and message, and has neither vibration nor
        // sound.
        for (int id : new int[] {R.id.showButton, R.id.soundButton, R.id.vibrateButton}) {
            notice.get().findViewById(id).performClick();
        }
        notice.pause().stop().destroy();
        push("103", "芳芳童装", "有货吗", now);
        waitFor(() -> manager.getNotification(0) != two);
        Notification quiet = manager.getNotification(0);
        assertEquals(Arrays.asList("车品营销宝", "1条新消息"), Arrays.asList(title(quiet), text(quiet)));
        assertEquals(0, quiet.defaults & Notification.DEFAULT_VIBRATE);
        assertNull(quiet.sound);
        // Although the text shows only a count of 1, the intent opens the chat of the shop that
        // pushed last.
        quiet.contentIntent.send();  // tapped, with the first shop's notification never tapped
        ActivityController<ChatActivity> tapped = Robolectric.buildActivity(ChatActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        assertEquals("芳芳童装", ((TextView) tapped.get().findViewById(R.id.title)).getText().toString());
        tapped.pause().stop();

        Activity setting = start(SettingActivity.class, null);
        // After logout a push posts nothing: once the main looper has drained, the last
        // notification is still the same object and still the only one.
        click(setting, "退出登录");
        push("101", "晓燕服饰店", "在吗", now);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(quiet, manager.getNotification(0));
        assertEquals(1, manager.size());
    }

    /**
     * Reads the title from the notification extras; String.valueOf turns a missing entry into
     * "null" instead of throwing.
     */
    private static String title(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
