/*
 * Runs the customer screens against the seeded tables in server.db. The list is covered through
 * its reload after an outage, pull-down refresh and pull-up paging. The detail screen is checked
 * with its dial intents, the memo editor is checked to save only on change, and a shop's orders
 * appear as expandable groups that reload after an order changes and retry a failed page. Each
 * test logs in first and waits on asynchronous replies with waitFor. Edits to server.db are made
 * under its lock so the next request sees them. pull and editMemo drive the views the way a user's
 * gestures do.
 */
package com.torlatec.producer.customer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torlatec.producer.R;
import com.torlatec.producer.ScreenTest;
import com.torlatec.producer.core.ui.CustomerDetailedActivity;
import com.torlatec.producer.core.ui.CustomerOrderActivity;
import com.torlatec.producer.core.ui.MainActivity;
import com.torlatec.producer.core.ui.OrderDetailedActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The customer jobs, from their screens through the stand-in. */
public class CustomerTest extends ScreenTest {

    @Test
    public void listPagesReloadsAndOpensDetail() {
        login();
        Activity main = start(MainActivity.class, null);
        click(main, "客户管理");
        // Stopping the server here, before the list screen is taken up, makes its first load fail,
        // so the screen offers 重新加载.
        server.stop();  // the backend can't be reached
        Activity screen = next(main);
        PullToRefreshListView pull = screen.findViewById(R.id.listView);
        ListView list = pull.getRefreshableView();
        waitFor(() -> find(screen.getWindow().getDecorView(), "重新加载") != null);
        startServer();
        click(screen, "重新加载");
        // The first page holds ten customers. rows() leaves out the header and footer views the
        // pull-to-refresh list adds.
        waitFor(() -> rows(list) == 10);
        // Adapter positions count the header view, so position 1 is the first customer and
        // position 12 the last of twelve.
        assertEquals(asList("陈晓燕（13912340001）", "晓燕服饰店", "交易：", "￥3470.00    共4笔", "消息：", "共12条"), row(list, 1));

        // Pulling from the end fetches the next page: 10 + 2 makes all 12 customers.
        pull(pull, Mode.PULL_FROM_END);
        waitFor(() -> rows(list) == 12);
        assertEquals("孙悦（13912340012）", row(list, 12).get(0));

        synchronized (server.db) {
            customer("1").put("contact", "陈小燕");
        }
        // A pull from the start brings the list back to ten rows with the changed name, so a
        // refresh replaces the rows instead of appending to them.
        pull(pull, Mode.PULL_FROM_START);
        waitFor(() -> rows(list) == 10);
        assertEquals("陈小燕（13912340001）", row(list, 1).get(0));

        // Position 2 is the second customer; its id travels to CustomerDetailedActivity in a
        // Bundle stored under the extra named bundle.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(CustomerDetailedActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getBundleExtra("bundle").getString("customer_id"));
    }

    @Test
    public void detailShowsCustomerAndDials() {
        login();
        // Customer 2 loses both numbers so its screen shows the no-phone case.
        synchronized (server.db) {
            customer("2").put("tel", "");
            customer("2").put("mobile", "");
        }
        Activity screen = start(CustomerDetailedActivity.class, bundle("customer_id", "1"));
        waitFor(() -> texts(screen.findViewById(R.id.baseLayout)).contains("陈晓燕"));
        // texts() returns labels and values in layout order, so the whole sequence is pinned,
        // including the order count and the memo.
        assertEquals(asList("客户姓名", "陈晓燕", "手机号码", "13912340001", "店铺名称", "晓燕服饰店", "固定电话", "020-87650101",
                "交易订单", "￥3470.00", "共4笔", "备注", "老客户，月结"), texts(screen.findViewById(R.id.baseLayout)));
        screen.findViewById(R.id.customer_mobile).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13912340001", dial.getDataString());
        screen.findViewById(R.id.customer_tel).performClick();
        assertEquals("tel:020-87650101", shadowOf(screen).getNextStartedActivity().getDataString());

        Activity other = start(CustomerDetailedActivity.class, bundle("customer_id", "2"));
        waitFor(() -> texts(other.findViewById(R.id.baseLayout)).contains("李伟"));
        // With tel empty the fixed-phone row is hidden, and tapping the mobile only shows a toast,
        // with no dial intent started.
        assertEquals(View.GONE, other.findViewById(R.id.tel).getVisibility());
        other.findViewById(R.id.customer_mobile).performClick();
        assertEquals("抱歉，该客户暂无电话", toast());
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void memoIsSavedOnlyWhenChanged() {
        login();
        Activity detail = start(CustomerDetailedActivity.class, bundle("customer_id", "1"));
        TextView note = detail.findViewById(R.id.note);
        waitFor(() -> "老客户，月结".equals(note.getText().toString()));

        // Confirming unchanged text returns no RESULT_OK. After the main looper is idled no dialog
        // has appeared, so no save was started.
        Activity edit = editMemo(detail, null);
        assertEquals("客户备注", ((TextView) edit.findViewById(R.id.title)).getText().toString());
        assertEquals("老客户，月结", ((EditText) edit.findViewById(R.id.content)).getText().toString());
        assertNotEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        // The surrounding spaces are trimmed before the memo is saved and shown.
        editMemo(detail, " 老客户，季结 ");
        waitFor(() -> "修改备注成功".equals(toast()));
        assertEquals("老客户，季结", note.getText().toString());
        synchronized (server.db) {
            assertEquals("老客户，季结", customer("1").get("memo"));
        }
    }

    @Test
    public void customerOrdersShowProductsAndReloadAfterChange() {
        login();
        Activity screen = start(CustomerOrderActivity.class, bundle("shop_id", "101"));
        ExpandableListView list = ((PullToRefreshExpandableListView) screen.findViewById(R.id.listView)).getRefreshableView();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Shop 101's seeded orders make four groups.
        waitFor(() -> adapter.getGroupCount() == 4);
        // The expected time is formatted with the same pattern in the default locale and time
        // zone, so the check holds wherever the test runs.
        String time = new SimpleDateFormat("yyyy-MM-dd  HH:mm", Locale.getDefault()).format(new Date(1750381860000L));
        assertEquals(asList(time, "待付款"), texts(adapter.getGroupView(0, true, null, list)));
        assertEquals("已完成", texts(adapter.getGroupView(3, true, null, list)).get(1));
        // Group 0 starts expanded with three products; its last child view also carries the amount
        // paid.
        assertEquals(3, adapter.getChildrenCount(0));
        assertTrue(list.isGroupExpanded(0));
        assertEquals(asList("纯棉圆领短袖T恤", "￥39.00  x  20"), texts(adapter.getChildView(0, 0, false, null, list)));
        assertEquals(asList("雪纺碎花连衣裙", "￥69.00  x  10", "实付：￥2645.00"), texts(adapter.getChildView(0, 2, true, null, list)));

        // performItemClick takes flat list positions, which count group rows too, so the child's
        // packed position is converted first.
        int child = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1));
        list.performItemClick(null, child, 0);
        // The detail is started for a result; handing RESULT_OK back below is what makes the
        // screen reload.
        IntentForResult opened = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(OrderDetailedActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals("1", opened.intent.getBundleExtra("bundle").getString("order_id"));

        synchronized (server.db) {
            for (Map<String, Object> o : server.db.get("orders")) {
                if ("1".equals(o.get("order_id"))) {
                    o.put("order_status", "7");
                }
            }
        }
        // Order 1 was closed in the db first, so the reload after RESULT_OK shows the new status
        // on group 0.
        shadowOf(screen).receiveResult(opened.intent, Activity.RESULT_OK, null);
        waitFor(() -> texts(adapter.getGroupView(0, true, null, list)).contains("已关闭"));

        synchronized (server.db) {  // the shop now has all 14 orders
            server.db.get("orders").forEach(o -> o.put("shop_id", "101"));
        }
        PullToRefreshExpandableListView pull = screen.findViewById(R.id.listView);
        pull(pull, Mode.PULL_FROM_START);
        // A pull from the start reloads from page one, which holds ten of the fourteen orders.
        waitFor(() -> adapter.getGroupCount() == 10);
        // The retry after the failed page reaches 14 groups, so the failed page was not counted as
        // loaded.
        plainHttpFails(true);
        pull(pull, Mode.PULL_FROM_END);  // the next page fails
        waitFor(() -> screen.getString(R.string.network_error).equals(toast()));
        plainHttpFails(false);
        pull(pull, Mode.PULL_FROM_END);  // and is asked for again
        waitFor(() -> adapter.getGroupCount() == 14);
    }

    /** Opens 客户备注, types the text (none: leaves it), confirms and hands the result back. */
    private static Activity editMemo(Activity detail, String text) {
        click(detail, "备注");
        // peek reads the started intent without removing it from the queue; it is kept to be
        // passed back as the request along with the editor's result.
        Intent intent = shadowOf(detail).peekNextStartedActivity();
        Activity edit = next(detail);
        if (text != null) {
            ((EditText) edit.findViewById(R.id.content)).setText(text);
        }
        click(edit, "确定");
        assertTrue(edit.isFinishing());
        shadowOf(detail).receiveResult(intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        return edit;
    }

    /** Pulls the list in the given direction and lets go, as a finger does: the view calls its listener. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void pull(PullToRefreshBase<?> view, Mode direction) {
        // The mode is set to the pulled direction while the listener runs, so the listener can
        // tell which end was pulled, and the old mode is put back afterwards.
        Mode mode = view.getMode();
        view.setMode(direction);
        try {
            // The listener is read from the private mOnRefreshListener field by reflection; a
            // missing field fails the test as an AssertionError.
            Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
            listener.setAccessible(true);
            ((PullToRefreshBase.OnRefreshListener) listener.get(view)).onRefresh(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        view.setMode(mode);
    }

    /**
     * Returns the live row map, so puts on it change what the server serves next; callers hold
     * server.db's lock. An unknown id fails the test.
     */
    private Map<String, Object> customer(String id) {
        for (Map<String, Object> c : server.db.get("customers")) {
            if (id.equals(c.get("customer_id"))) {
                return c;
            }
        }
        throw new AssertionError("no customer " + id);
    }

    /**
     * Counts data rows only, leaving out header and footer views.
     */
    private static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static List<String> row(ListView list, int position) {
        return texts(list.getAdapter().getView(position, null, list));
    }

    private static Bundle bundle(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }
}
