/*
 * Drives ChatActivity, opened either from an order's 联系买家 button or directly with a shop. It shows
 * a page of messages and loads the older page on pull-down. It sends a message and refuses empty
 * or over-long text, and copies or deletes a message through ContextMenuActivity. The default time
 * zone is switched to Asia/Shanghai before each test and restored after. menu performs a long
 * press and the choice in the menu that opens.
 */
package com.torlatec.producer.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torlatec.producer.R;
import com.torlatec.producer.core.ui.ChatActivity;
import com.torlatec.producer.core.ui.ContextMenuActivity;
import com.torlatec.producer.core.ui.OrderDetailedActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Map;
import java.util.TimeZone;

public class ChatTest extends MessageTest {
    /**
     * The zone in force when the test object is built, put back after each test so later tests are
     * unaffected.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void chinaTime() {  // the seed's messages are China time; their days differ there
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void restoreTime() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void chatFromOrder() {
        login();
        Bundle bundle = new Bundle();
        bundle.putString("order_id", "1");
        bundle.putString("shop_name", "晓燕服饰店");
        Activity order = start(OrderDetailedActivity.class, bundle);
        // Waits until the order number is shown, meaning the order detail has loaded.
        waitFor(() -> texts(order.getWindow().getDecorView()).toString().contains("2025062010001"));
        click(order, "联系买家");
        ChatActivity chat = next(order);
        PullToRefreshListView list = (PullToRefreshListView) chat.findViewById(R.id.listView);
        waitFor(() -> rows(list).size() == 10);
        assertEquals("晓燕服饰店", ((TextView) chat.findViewById(R.id.title)).getText().toString());
        // Each row is read as text: a date-time prefix only where a new time group starts, and ">
        // " before messages the factory sent itself.
        assertEquals(Arrays.asList("2025-06-18 09:35 批发200件什么价？", "> 200件起批32元一件", "好的，我考虑一下",
                "2025-06-19 14:02 牛仔裤有28码吗？", "> 28到36码都有", "那我一起下单", "> 好的，下单后尽快安排发货",
                "2025-06-20 10:01 已经下单了，麻烦改一下运费", "> 收到，稍后为您修改", "谢谢！"), rows(list));

        chat.onRefresh(list);  // pulled down: the older page goes on top
        // The older page adds two messages at the top. The message that used to open the day now
        // follows them without its own time prefix.
        waitFor(() -> rows(list).size() == 12);
        assertEquals(Arrays.asList("2025-06-18 09:30 你好，T恤白色L码还有货吗？", "> 有的，库存充足", "批发200件什么价？"),
                rows(list).subList(0, 3));

        EditText msg = (EditText) chat.findViewById(R.id.msg);
        msg.setText("明天发货");
        click(chat, "发送");
        // The sent message is appended as the 13th row with "> " and its time, and the input is
        // cleared.
        waitFor(() -> rows(list).size() == 13);
        String last = rows(list).get(12);
        assertTrue(last, last.startsWith("> ") && last.endsWith(" 明天发货"));
        assertEquals("", msg.getText().toString());
        Map<String, Object> sent = chats("message", "明天发货").get(0);
        // The start bundle only named the shop, so shop_id 101 reached the chat through the order.
        // oneself "1" marks the factory's own message.
        assertEquals(Arrays.asList("101", "1"), Arrays.asList(sent.get("shop_id"), sent.get("oneself")));

        click(chat, "发送");
        assertEquals("消息不能为空", toast());
        // 301 characters is one over the limit given in the toast.
        char[] longText = new char[301];
        Arrays.fill(longText, '好');
        msg.setText(new String(longText));
        click(chat, "发送");
        assertEquals("字符超出限制，最多300个字符", toast());
    }

    @Test
    public void copyAndDeleteMessage() {
        login();
        Bundle bundle = new Bundle();
        bundle.putString("shop_id", "102");
        bundle.putString("shop_name", "伟业服装批发");
        ChatActivity chat = start(ChatActivity.class, bundle);
        View list = chat.findViewById(R.id.listView);
        // Shop 102 has three messages in the seed.
        waitFor(() -> rows(list).size() == 3);

        // Copies the second message's text to the clipboard.
        menu(chat, 1, "复制");
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("有浅蓝和深蓝两种", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Deleting the first message removes chat 13 from the db and leaves two rows, now starting
        // with the copied message.
        menu(chat, 0, "删除");
        waitFor(() -> rows(list).size() == 2);
        assertTrue(rows(list).get(0).endsWith("有浅蓝和深蓝两种"));
        assertTrue(chats("chat_id", "13").isEmpty());
        assertEquals(2, chats("shop_id", "102").size());
    }

    /** Long-presses a message and picks an entry of the menu that opens. */
    private static void menu(ChatActivity chat, int position, String entry) {
        // Row views are built from the adapter at position plus the header count. A long press on
        // the content view starts ContextMenuActivity, and that same intent builds the menu
        // activity and then carries its result back to the chat.
        ListView lv = ((PullToRefreshListView) chat.findViewById(R.id.listView)).getRefreshableView();
        lv.getAdapter().getView(position + lv.getHeaderViewsCount(), null, lv).findViewById(R.id.content).performLongClick();
        Intent request = shadowOf(chat).getNextStartedActivity();
        Activity menu = Robolectric.buildActivity(ContextMenuActivity.class, request).setup().get();
        click(menu, entry);
        assertTrue(menu.isFinishing());
        shadowOf(chat).receiveResult(request, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
    }
}
