/*
 * Pins down the order behaviour the screens depend on. It covers how OrderSerialize and
 * OrderDetailedSerialize turn a reply into beans or into a string, and how OrderAdapter maps each
 * order status to a label, a set of buttons and the screen its right button starts. It also covers
 * how GetDataHelper builds request urls and the keys it caches answers under. Fixtures are written
 * with single quotes and passed through ok, which makes them real JSON inside a success envelope.
 * The request test runs inside the ScreenTest harness, using its login and waitFor, and reads the
 * app's Json cache table directly through cached.
 */
package com.torlatec.producer.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torlatec.producer.R;
import com.torlatec.producer.ScreenTest;
import com.torlatec.producer.adapter.OrderAdapter;
import com.torlatec.producer.bean.Order;
import com.torlatec.producer.bean.OrderDetailed;
import com.torlatec.producer.bean.Reason;
import com.torlatec.producer.db.OperateSQLiteHelper;
import com.torlatec.producer.interfaces.DataCallBack;
import com.torlatec.producer.json.BaseSerialize;
import com.torlatec.producer.json.OrderDetailedSerialize;
import com.torlatec.producer.json.OrderSerialize;
import com.torlatec.producer.volley.GetDataHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The rules the order jobs rest on. */
public class OrderRulesTest extends ScreenTest {
    /**
     * One product line shared by the list and detail fixtures; deleting its quantity key is how
     * the detail test produces a product with a missing field.
     */
    private static final String PRODUCT = "{'product_id':'1','product_name':'裙','price':'12.50','quantity':'3','img_path':'p/a.jpg'}";
    /**
     * A list entry with every key the list serializer reads; invoice_no is an empty string so that
     * removing the exact text 'invoice_no':'', leaves an entry missing one key.
     */
    private static final String ORDER = "{'order_id':'5','order_sn':'S5','order_status':'2','shop_name':'店','shipping_fee':'12.50',"
            + "'total_amount':'50.00','total_quantity':'3','shipping_code':'sf','invoice_no':'','products':[" + PRODUCT + "]}";
    /**
     * The replace turns each space into a close-and-reopen, so "a b':'1'}" becomes
     * 'a':'1','b':'1'} and every listed key maps to '1'; message must stay last because the detail
     * test deletes the exact text ,'message':'1'.
     */
    private static final String DETAIL = "{'total_amount':'100.00','shipping_fee':'12.50','products':[" + PRODUCT + "],"
            + ("'order_id order_sn shop_id account original_amount create_time payment_time shipping_time receipt_time sys_refund_time"
            + " sys_receipt_time sys_close_time order_status is_changed shipping_id shipping_code shipping_name invoice_no consignee mobile"
            + " region address message':'1'}").replace(" ", "':'1','");

    /**
     * Every single quote becomes a double quote, so no fixture may hold a literal apostrophe
     * inside a value.
     */
    private static String ok(String result) {
        return ("{'code':0,'message':'成功','result':" + result + "}").replace('\'', '"');
    }

    @Test
    @SuppressWarnings("unchecked")
    public void serializersReadListsAndDetails() {
        OrderSerialize list = new OrderSerialize();
        // deserialize returns Object, so the success case is cast to the List of Order it holds.
        List<Order> orders = (List<Order>) list.deserialize(ok("{'total':'1','list':[" + ORDER + "]}"));
        assertEquals("50.00", orders.get(0).getTotal_amount());  // the list's total already holds shipping
        // A reply with total 0 and no list key still yields an empty list, not an error string.
        assertTrue(((List<?>) list.deserialize(ok("{'total':'0'}"))).isEmpty());
        // One missing key in one entry makes the whole reply deserialize to the empty string, not
        // to a shorter list.
        assertEquals("", list.deserialize(ok("{'total':'1','list':[" + ORDER.replace("'invoice_no':'',", "") + "]}")));
        // A non-zero code yields the server's message text in place of data.
        assertEquals("订单不存在", list.deserialize("{\"code\":1,\"message\":\"订单不存在\"}"));

        OrderDetailedSerialize details = new OrderDetailedSerialize();
        OrderDetailed detail = (OrderDetailed) details.deserialize(ok(DETAIL));
        // The detail's total adds shipping to the server amount: 100.00 + 12.50 = 112.50, while
        // the list entry's total is taken as sent.
        assertEquals("112.50", detail.getTotal_amount());
        assertEquals("12.50", detail.getShipping_fee());
        // A missing top-level key and a missing key inside a product both give the empty string.
        assertEquals("", details.deserialize(ok(DETAIL.replace(",'message':'1'", ""))));
        assertEquals("", details.deserialize(ok(DETAIL.replace("'quantity':'3',", ""))));
        assertEquals("订单不存在", details.deserialize("{\"code\":1,\"message\":\"订单不存在\"}"));
    }

    @Test
    public void listStatusTable() {
        // Robolectric's shadow of this activity records every intent the row buttons start, which
        // getNextStartedActivity reads back.
        Activity host = Robolectric.setupActivity(Activity.class);
        List<Order> orders = new ArrayList<Order>();
        OrderAdapter adapter = new OrderAdapter(host, new Handler());
        adapter.setOrderList(orders);
        // status, label, buttons, screen the right button opens, its bundle value
        String[][] table = {
                {"2", "待发货", "发货", "DeliverGoodsActivity", "order_id=O2"},
                {"1", "待付款", "关闭订单 修改金额", "ModifyMoneyActivity", "shipping_fee=5.00"},
                {"5", "无效订单", ""},
                {"6", "已完成", "查看物流"},
                {"4", "买家申请退款", "退款详情", "RefundActivity", "order_sn=S4"},
                {"3", "待收货", "查看物流", "WebActivity", "url=http://app.shop.example/shipments/query/yunda/YD3"},
                {"7", "已关闭", ""},
                {"0", "未知状态，请联系客服", ""}};
        // row starts null so the first getView inflates a fresh row; each later call passes the
        // previous row back in, so a row showing one status must be fully reset for the next, e.g.
        // status 5 with no buttons followed by status 6 with one.
        View row = null;
        for (int i = 0; i < table.length; i++) {
            String[] t = table[i];
            // The order is added before getView for position i, so the adapter always has exactly
            // i + 1 orders.
            orders.add(order(t[0]));
            row = adapter.getView(i, row, new FrameLayout(host));  // each row recycles the one before
            assertEquals(t[1], ((TextView) row.findViewById(R.id.order_status)).getText().toString());
            // The status is the assertion message, so a failing row names itself; an empty
            // expected string means the operate area shows no text at all.
            assertEquals(t[0], t[2], String.join(" ", texts(row.findViewById(R.id.operate))));
            // Only rows with a screen column click the right button; the rest check labels alone.
            if (t.length > 3) {
                row.findViewById(R.id.operate_right).performClick();
                Intent opened = shadowOf(host).getNextStartedActivity();
                // The short class name is cut after its last dot, so only the bare activity name
                // is compared.
                assertEquals(t[3], opened.getComponent().getShortClassName().replaceAll(".*\\.", ""));
                // Splits at the first '=' only; the value is read from the Bundle stored under the
                // extra named bundle, e.g. order_id=O2 for the status 2 order built by order.
                String[] kv = t[4].split("=", 2);
                assertEquals(kv[1], opened.getBundleExtra("bundle").getString(kv[0]));
            }
        }
    }

    @Test
    public void requestUrlGetsVersionAndCacheKeyIsShared() {
        login();
        Context app = RuntimeEnvironment.getApplication();
        List<Object[]> calls = new ArrayList<Object[]>();
        // Records the isNetwork flag and payload of each success; errors are dropped, so a failed
        // request shows only as a waitFor timeout.
        DataCallBack record = new DataCallBack() {
            public void onDataSuccess(int type, int isNetwork, Object data) {
                calls.add(new Object[] {isNetwork, data});
            }

            public void onDataError(int type, String msg) {
            }
        };
        // a trailing slash is dropped and ?ver= appended; the network answer is stored under that url
        GetDataHelper.getData(app, 265, false, "https://api.vendor.example/order/reason/", record);
        // Waits for both the cache row and the callback, without assuming which one happens first.
        waitFor(() -> cached("https://api.vendor.example/order/reason?ver=1.4.1") && calls.size() == 1);
        // isNetwork is 1 for an answer fetched over the network.
        assertEquals(1, calls.get(0)[0]);
        assertTrue(calls.get(0)[1] instanceof Reason);
        // the cache path without the slash reads the same entry first, then asks the network
        calls.clear();
        GetDataHelper.getData(app, 265, false, "https://api.vendor.example/order/reason", record);
        waitFor(() -> calls.size() == 2);
        // One call can fire the callback twice: the cached copy first with 0, then the fresh
        // answer with 1.
        assertEquals(Arrays.asList(0, 1), Arrays.asList(calls.get(0)[0], calls.get(1)[0]));
        assertTrue(calls.get(0)[1] instanceof Reason);
        // a url with a query gets &ver=; a form request's key is url?k=v&
        GetDataHelper.getData(app, 263, false, "https://api.vendor.example/order/producer/1?limit=10&offset=0&status=6", record);
        waitFor(() -> cached("https://api.vendor.example/order/producer/1?limit=10&offset=0&status=6&ver=1.4.1"));
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("account", "13800000000");
        form.put("password", "123456");
        // The form pairs go into the cache key in map iteration order, which the LinkedHashMap
        // keeps as account then password.
        GetDataHelper.getData(app, 258, false, "https://api.app.example/producer/user/login", form, record);
        // The key is the versioned url, then '?', then each pair followed by '&', so it holds two
        // question marks and ends with '&'.
        waitFor(() -> cached("https://api.app.example/producer/user/login?ver=1.4.1?account=13800000000&password=123456&"));
        calls.clear();
        GetDataHelper.getData(app, 258, false, "https://api.app.example/producer/user/login", form, record);
        waitFor(() -> calls.size() == 2);
        // The repeated form request is answered from the cache first, as the plain GET was.
        assertEquals(0, calls.get(0)[0]);
        // two requests at once: each reply reaches the callback that asked for it
        calls.clear();
        List<Object> other = new ArrayList<Object>();
        // Two requests with different type codes run at once, each with its own callback.
        GetDataHelper.getData(app, 265, true, "https://api.vendor.example/order/reason", record);
        GetDataHelper.getData(app, 263, true, "https://api.vendor.example/order/producer/1?limit=10&offset=0&status=6", new DataCallBack() {
            public void onDataSuccess(int type, int isNetwork, Object data) {
                other.add(data);
            }

            public void onDataError(int type, String msg) {
            }
        });
        // If the replies were crossed, the instanceof checks below would fail: Reason for one, a
        // List for the other.
        waitFor(() -> calls.size() == 1 && other.size() == 1);
        assertTrue(calls.get(0)[1] instanceof Reason);
        assertTrue(other.get(0) instanceof List);
        // iSCache accepts only JSON with code 0; a failure code, a missing code or non-JSON text
        // are all refused.
        assertTrue(BaseSerialize.iSCache("{\"code\":0,\"result\":{}}"));
        assertFalse(BaseSerialize.iSCache("{\"code\":1,\"message\":\"失败\"}"));
        assertFalse(BaseSerialize.iSCache("{\"message\":\"失败\"}"));
        assertFalse(BaseSerialize.iSCache("<html>"));
    }

    private static boolean cached(String key) {
        // Matches the key against the url column of the app's Json table; the finally block closes
        // the cursor even if getCount throws.
        Cursor cursor = OperateSQLiteHelper.getInit(RuntimeEnvironment.getApplication()).queryData("Json", "url", new String[] {key});
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Every id, serial and invoice number carries the status, so the bundle values in the table
     * (O2, S4, YD3) trace back to their row; fees and totals are the same for all.
     */
    private static Order order(String status) {
        Order o = new Order();
        o.setOrder_id("O" + status);
        o.setOrder_sn("S" + status);
        o.setOrder_status(status);
        o.setShop_name("店");
        o.setShipping_fee("5.00");
        o.setTotal_amount("25.00");
        o.setTotal_quantity("2");
        o.setShipping_code("yunda");
        o.setInvoice_no("YD" + status);
        o.setList(new ArrayList<>());
        return o;
    }
}
