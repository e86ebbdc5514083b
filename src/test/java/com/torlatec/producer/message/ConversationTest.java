/*
 * Seeds nine extra chats in server.db so NewsActivity's conversation list runs to a second page.
 * It checks each row's time format, paging with onLoadMore, and reordering on onRefresh after a
 * newer message. It also checks deleting through the swipe menu, including the last row after
 * scrolling. Each row is one shop with its latest message, whose time shows only the hour for now,
 * month and day for a day earlier this month, and the full date for an older seed message.
 */
package com.torlatec.producer.message;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.torlatec.producer.R;
import com.torlatec.producer.core.ui.MainActivity;
import com.torlatec.producer.core.ui.NewsActivity;
import com.torlatec.producer.swipeMenu.PullToRefreshSwipeMenuListView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationTest extends MessageTest {

    @Test
    public void conversations() {
        login();
        // Seconds, the unit create_time is stored in.
        long now = System.currentTimeMillis() / 1000;
        Calendar month = Calendar.getInstance();  // this month, not today
        // Day 1, or day 2 when today is the 1st, at noon, so the time falls in this month but
        // never today.
        month.set(Calendar.DAY_OF_MONTH, month.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        month.set(Calendar.HOUR_OF_DAY, 12);
        synchronized (server.db) {
            chats("chat_id", "12").get(0).put("create_time", "" + now);
            chats("chat_id", "15").get(0).put("create_time", "" + month.getTimeInMillis() / 1000);
            for (int shop = 104; shop <= 112; shop++) {  // nine more conversations, older ones
                Map<String, Object> row = new HashMap<String, Object>();
                // Shops 104 to 112 get chat ids 20 to 28, and each shop's time is 600 seconds
                // later than the previous one's.
                row.put("chat_id", "" + (shop - 84));
                row.put("factory_id", "1");
                row.put("shop_id", "" + shop);
                row.put("oneself", "0");
                row.put("message", "问价" + shop);
                row.put("create_time", "" + (1748736000L + shop * 600));
                server.db.get("chats").add(row);
            }
        }
        Activity main = start(MainActivity.class, null);
        click(main, "消息");
        NewsActivity news = next(main);
        View list = news.findViewById(R.id.listView);
        // The first page holds ten of the twelve conversations.
        waitFor(() -> rows(list).size() == 10);
        List<String> rows = rows(list);
        assertTrue(rows.toString(), rows.contains("晓燕服饰店 " + format("HH:mm", now) + " 谢谢！"));
        assertTrue(rows.toString(), rows.contains("伟业服装批发 " + format("MM-dd  HH:mm", month.getTimeInMillis() / 1000) + " 订单已付款，请发货"));
        assertTrue(rows.toString(), rows.contains("芳芳童装 " + format("yyyy-MM-dd  HH:mm", 1750035600) + " 有现货，当天可发"));

        news.onLoadMore();
        // Loading more appends the remaining two.
        waitFor(() -> rows(list).size() == 12);
        synchronized (server.db) {  // conversation 103 now has the newest message
            chats("chat_id", "17").get(0).put("create_time", "" + (now + 1));
        }
        news.onRefresh();
        // A refresh goes back to a single page of ten, with conversation 103 first, so rows are
        // ordered by latest message time.
        waitFor(() -> rows(list).size() == 10 && rows(list).get(0).startsWith("芳芳童装"));

        int position = rows(list).indexOf("伟业服装批发 " + format("MM-dd  HH:mm", month.getTimeInMillis() / 1000) + " 订单已付款，请发货");
        PullToRefreshSwipeMenuListView swipe = (PullToRefreshSwipeMenuListView) list;
        // toggleMenu slides the row open, shown by scrollX > 0. getChildAt counts only on-screen
        // views, hence the header and first-visible offsets.
        swipe.toggleMenu(position);
        ViewGroup row = (ViewGroup) swipe.getChildAt(position + swipe.getHeaderViewsCount() - swipe.getFirstVisiblePosition());
        assertTrue(row.getScrollX() > 0);
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        // The row's second child holds the menu, and its first button deletes the whole
        // conversation, leaving no chats for shop 102.
        waitFor(() -> rows(list).size() == 9);
        assertTrue(rows(list).toString(), !rows(list).toString().contains("伟业服装批发"));
        assertTrue(chats("shop_id", "102").isEmpty());

        int last = rows(list).size() - 1;  // scrolled to the end, the last row is deleted
        String gone = rows(list).get(last);
        // Scrolling makes getFirstVisiblePosition non-zero, so the child index offset is actually
        // exercised on the delete.
        swipe.setSelection(last + swipe.getHeaderViewsCount());
        waitFor(() -> swipe.getFirstVisiblePosition() > 0);
        swipe.toggleMenu(last);
        row = (ViewGroup) swipe.getChildAt(last + swipe.getHeaderViewsCount() - swipe.getFirstVisiblePosition());
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        waitFor(() -> rows(list).size() == 8);
        assertFalse(rows(list).contains(gone));
    }

    /**
     * Builds the expected time text from seconds in the default time zone and locale.
     */
    private static String format(String pattern, long seconds) {
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
    }
}
