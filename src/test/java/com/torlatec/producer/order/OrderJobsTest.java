/*
 * Tests each order job through its screens: listing with tabs and paging, closing, changing the
 * amount, shipping, detail by status, refund details, and contacting the buyer. Each test logs in,
 * starts a screen, waits for the server's reply to reach the views, acts, and then checks both the
 * views and the rows in server.db. Helpers read the pull-to-refresh list as data rows without
 * header and footer, and open a detail screen that is already loaded. handBack passes a finished
 * child screen's result to its opener, since results are not delivered between screens by
 * themselves here.
 */
package com.torlatec.producer.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torlatec.producer.R;
import com.torlatec.producer.ScreenTest;
import com.torlatec.producer.core.ui.ChatActivity;
import com.torlatec.producer.core.ui.MainActivity;
import com.torlatec.producer.core.ui.OrderActivity;
import com.torlatec.producer.core.ui.OrderDetailedActivity;
import com.torlatec.producer.core.ui.RefundActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** The order jobs, each from its screen against the backend stand-in. */
public class OrderJobsTest extends ScreenTest {
    /**
     * rowOf matches this text against a row's texts. The amount is goods plus freight, 2630.00 +
     * 15.00.
     */
    private static final String ONE = "应收：￥2645.00";  // order 1's row in the list

    @Test
    public void listShowsTabsPagesAndMoreProducts() {
        login();
        Activity main = start(MainActivity.class, null);
        click(main, "订单管理");
        OrderActivity orders = next(main);
        // The first page has 10 orders. Pulling from the end loads 4 more, and a second pull finds
        // none and only shows a toast.
        waitFor(() -> count(orders) == 10);
        int one = rowOf(orders, ONE);  // three products, two shown until "more"
        // row builds a new view on each call, so the count of 3 after the click shows that the
        // expansion is kept in the adapter's data, not only in the clicked view.
        assertEquals(2, products(row(orders, one)));
        row(orders, one).findViewById(R.id.more_products).performClick();
        assertEquals(3, products(row(orders, one)));
        assertEquals(View.GONE, row(orders, one).findViewById(R.id.more_products).getVisibility());
        pull(orders, Mode.PULL_FROM_END);
        waitFor(() -> count(orders) == 14);
        pull(orders, Mode.PULL_FROM_END);
        waitFor(() -> "暂无更多数据".equals(toast()));
        assertEquals(14, count(orders));
        // Each tab pairs its label with the order_status it filters by. The expected row count
        // comes straight from server.db, and every row's status text must equal the tab label.
        for (String[] tab : new String[][] {{"待付款", "1"}, {"待收货", "3"}, {"已完成", "6"}}) {
            find(orders.getWindow().getDecorView(), tab[0]).performClick();
            waitFor(() -> count(orders) == rows("orders", "order_status", tab[1]).size());
            for (int i = 0; i < count(orders); i++) {
                assertEquals(tab[0], ((TextView) row(orders, i).findViewById(R.id.order_status)).getText().toString());
            }
        }
    }

    @Test
    public void closeOrderFromListAndFromDetail() {
        login();
        OrderActivity orders = start(OrderActivity.class, null);
        waitFor(() -> count(orders) == 10);
        // operate_left on an unpaid order opens a dialog of five close reasons, and picking item 0
        // closes the order.
        row(orders, rowOf(orders, ONE)).findViewById(R.id.operate_left).performClick();
        AlertDialog reasons = reasons();
        assertEquals("买家不想买了", shadowOf(reasons).getItems()[0].toString());
        assertEquals(5, shadowOf(reasons).getItems().length);
        shadowOf(reasons).clickOnItem(0);
        // After the close the list reloads: still 10 rows, with order 1 now shown as closed. The
        // server stores status 7 and the text of the chosen reason.
        waitFor(() -> "取消订单成功".equals(toast()) && count(orders) == 10
                && texts(row(orders, rowOf(orders, ONE))).contains("已关闭"));
        assertEquals(Arrays.asList("7", "买家不想买了"), Arrays.asList(order("1").get("order_status"), order("1").get("close_reason")));

        // Closing from the detail screen finishes it with RESULT_OK, and item 3's text is stored
        // as the reason.
        OrderDetailedActivity detail = detail("2");
        click(detail, "关闭订单");
        shadowOf(reasons()).clickOnItem(3);
        waitFor(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals(Arrays.asList("7", "缺货"), Arrays.asList(order("2").get("order_status"), order("2").get("close_reason")));
    }

    @Test
    public void modifyAmountFromDetail() {
        login();
        OrderDetailedActivity detail = detail("1");
        // Order 1's total of 2645.00 is split on the amount screen into goods 2630.00 and freight
        // 15.00.
        assertEquals("￥2645.00", text(detail, R.id.order_amount));
        click(detail, "修改金额");
        Activity money = next(detail);
        EditText goods = money.findViewById(R.id.goods_money), fee = money.findViewById(R.id.freight);
        assertEquals("2630.00", goods.getText().toString());
        assertEquals("15.00", fee.getText().toString());
        assertEquals("￥2645.00", text(money, R.id.total));
        // The total is recomputed on each edit: 2500 + 15.00 gives 2515.00.
        goods.setText("2500");
        assertEquals("￥2515.00", text(money, R.id.total));
        goods.setText(".");  // a partial number leaves the total
        assertEquals("￥2515.00", text(money, R.id.total));
        goods.setText("2500");
        // An empty freight counts as zero in the total, 2500.00, but is rejected on submit. The
        // freight check runs before the goods check.
        fee.setText("");
        assertEquals("￥2500.00", text(money, R.id.total));
        click(money, "完成");
        assertEquals("请填写运费", toast());
        goods.setText("");
        click(money, "完成");
        assertEquals("请填写货款", toast());
        goods.setText("2500");
        fee.setText("8.5");
        // 2500 + 8.5 is shown as 2508.50 with two decimals, and the server stores amount and
        // shipping_fee in the same format.
        assertEquals("￥2508.50", text(money, R.id.total));
        click(money, "完成");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).containsAll(Arrays.asList("确定", "取消")));
        plainHttpFails(true);  // the amount goes over https
        find(confirm.getWindow().getDecorView(), "确定").performClick();
        waitFor(money::isFinishing);
        // Reset once the amount screen has finished and before the detail screen reloads.
        plainHttpFails(false);
        // Once the detail screen has the amount screen's result, it reloads and shows the new
        // total.
        handBack(detail, money);
        waitFor(() -> "￥2508.50".equals(text(detail, R.id.order_amount)));
        assertEquals(Arrays.asList("2500.00", "8.50"), Arrays.asList(order("1").get("amount"), order("1").get("shipping_fee")));
    }

    @Test
    public void shipWithPickedCompanyAndScannedNumber() {
        login();
        OrderDetailedActivity detail = detail("4");
        click(detail, "发货");
        Activity deliver = next(detail);
        // The checks run in order: the express number first, then the company.
        click(deliver, "确认发货");
        assertEquals("请填写订单号", toast());
        ((EditText) deliver.findViewById(R.id.express_sn)).setText("X1");
        click(deliver, "确认发货");
        assertEquals("请选择快递公司", toast());

        deliver.findViewById(R.id.express_company).performClick();
        Activity express = next(deliver);
        ListView companies = express.findViewById(R.id.listView);
        // The company picker lists 6 entries until more is clicked, then 9. Position 6 is the
        // first of the added entries.
        waitFor(() -> companies.getAdapter().getCount() == 6);
        click(express, "更多快递公司");
        assertEquals(9, companies.getAdapter().getCount());
        companies.performItemClick(null, 6, 6);
        handBack(deliver, express);
        assertEquals("天天快递", text(deliver, R.id.express_company));

        deliver.findViewById(R.id.scan_layout).performClick();
        Activity capture = next(deliver);
        // The capture screen's private camera field is read by reflection, so its preview size can
        // set the frame size.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        // Encodes the express number as a Code 128 barcode of the preview size, so the scanner
        // decodes exactly that text.
        BitMatrix bars = new Code128Writer().encode("TT20250701", BarcodeFormat.CODE_128, w, h);
        byte[] frame = new byte[w * h * 3 / 2];  // NV21: luminance, then chroma at 128
        // Filling every byte with 128 gives neutral chroma. The loop then overwrites only the
        // first w*h luminance bytes; for example, 640x480 rewrites 307200 of the 460800 bytes.
        Arrays.fill(frame, (byte) 128);
        for (int i = 0; i < w * h; i++) {
            // Dark bars become luminance 0 and gaps become 255. Byte i sits at column i % w and
            // row i / w, so with w = 640, byte 641 is column 1 of row 1.
            frame[i] = (byte) (bars.get(i % w, i / w) ? 0 : 255);
        }
        // One preview frame is enough: the capture screen is finishing right after the callback
        // returns.
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(capture.isFinishing());
        handBack(deliver, capture);
        assertEquals("TT20250701", text(deliver, R.id.express_sn));

        click(deliver, "确认发货");
        waitFor(deliver::isFinishing);
        assertEquals("发货成功", toast());
        handBack(detail, deliver);
        waitFor(() -> "等待买家收货".equals(text(detail, R.id.order_state)));
        assertEquals("天天快递", text(detail, R.id.express_name));
        Map<String, Object> o = order("4");
        // Shipping stores status 3, the picked company's shipping_id 7 and the scanned number.
        assertEquals(Arrays.asList("3", "7", "TT20250701"), Arrays.asList(o.get("order_status"), o.get("shipping_id"), o.get("invoice_no")));
    }

    @Test
    public void detailForEachStatus() {
        login();
        // order id, state, buttons, time rows shown (pay, send, receive, deadline), tracking
        String[][] table = {
                {"1", "等待买家付款", "关闭订单 修改金额", "---c"},
                {"4", "等待卖家发货", "发货", "p---"},
                {"6", "等待买家收货", "查看物流", "ps-c", "shunfeng/SF1002003004"},
                {"8", "买家申请退款", "退款详情", "p---"},
                {"9", "无效订单", "", "----"},
                {"10", "已确认收货", "查看物流", "psr-", "shentong/ST2200330044"},
                {"12", "取消订单", "", "----"}};
        // The fourth column gives one character per time row, in the order p, s, r, c, with '-'
        // for hidden; order 6, for example, shows pay, send and deadline, which gives "ps-c".
        for (String[] row : table) {
            OrderDetailedActivity detail = detail(row[0]);
            Map<String, Object> o = order(row[0]);
            assertEquals(row[1], text(detail, R.id.order_state));
            // The texts of the buttons in linearLayout, joined by spaces; an empty string means no
            // buttons.
            assertEquals(row[2], String.join(" ", texts(detail.findViewById(R.id.linearLayout))));
            String shown = "";
            int[] rows = {R.id.pay_linearLayout, R.id.send_linearLayout, R.id.receive_linearLayout, R.id.refund};
            for (int i = 0; i < 4; i++) {
                shown += detail.findViewById(rows[i]).getVisibility() == View.VISIBLE ? "psrc".charAt(i) : '-';
            }
            // The order id is the failure message, so it names the table row that failed.
            assertEquals(row[0], row[3], shown);
            assertEquals(date(o.get("create_time")), text(detail, R.id.order_time));
            if (row[3].contains("p")) {
                assertEquals(date(o.get("payment_time")), text(detail, R.id.pay_time));
            }
            BigDecimal fee = new BigDecimal((String) o.get("shipping_fee"));
            // The expected total is amount plus shipping_fee as BigDecimal, keeping the server's
            // scale: 2630.00 + 15.00 prints 2645.00.
            assertEquals("￥" + new BigDecimal((String) o.get("amount")).add(fee), text(detail, R.id.order_amount));
            assertEquals("￥" + fee, text(detail, R.id.freight));
            List<String> lines = texts(detail.findViewById(R.id.listView));
            for (Map<String, Object> p : (List<Map<String, Object>>) o.get("products")) {
                BigDecimal price = new BigDecimal((String) p.get("price")), qty = new BigDecimal((String) p.get("quantity"));
                // BigDecimal multiply adds the scales, so the expected line total depends on how
                // the server writes the values: 10.00 times 2 gives 20.00, but times 2.0 gives
                // 20.000.
                assertTrue(lines.containsAll(Arrays.asList("￥" + price + " X " + qty, "￥" + price.multiply(qty))));
            }
            // Only rows with a fifth column have tracking. The detail screen first fetches a track
            // line, then the tracking button opens a web screen whose URL ends in the company code
            // and the number.
            if (row.length > 4) {
                waitFor(() -> text(detail, R.id.express_track).startsWith("快件"));
                click(detail, "查看物流");
                Activity web = next(detail);
                assertEquals("物流查询", text(web, R.id.title));
                assertEquals("http://app.orders.example/shipments/query/" + row[4],
                        shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
            }
        }
        // Order 9 first shows as invalid. Its status is edited on the server under the lock, and
        // the refresh listener is called directly to show the reload.
        OrderDetailedActivity detail = detail("9");
        synchronized (server.db) {
            order("9").put("order_status", "8");  // pulling down shows the change; an unknown status hides the buttons
        }
        ((PullToRefreshBase.OnRefreshListener<ScrollView>) detail).onRefresh(detail.findViewById(R.id.scrollView));
        waitFor(() -> "未知状态，请联系客服".equals(text(detail, R.id.order_state)));
        assertEquals(View.GONE, detail.findViewById(R.id.linearLayout).getVisibility());
    }

    @Test
    public void refundDetailsForEachRefundStatus() {
        login();
        OrderDetailedActivity detail = detail("8");
        click(detail, "退款详情");
        // Built from the recorded intent so the test drives each lifecycle step itself.
        ActivityController<RefundActivity> left = Robolectric.buildActivity(RefundActivity.class, shadowOf(detail).getNextStartedActivity());
        synchronized (server.db) {  // the server answers after this block
            left.setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));  // the request is sent
            left.pause().stop();  // the user leaves before the reply
        }
        // After the user comes back, the result must appear even though the reply was sent while
        // the screen was stopped.
        left.restart().resume();
        waitFor(() -> "管理员审核中".equals(text(left.get(), R.id.handle_result)));
        // status, return_goods, result text, refusal shown
        String[][] table = {{"0", "0", "管理员审核中", "需要退货", ""}, {"1", "1", "拒绝退款", "不需要退货", "凭证不足"}, {"2", "0", "同意退款", "需要退货", ""}};
        // Each case rewrites the first refund row under the lock and then reopens the refund
        // screen from the detail.
        for (String[] row : table) {
            synchronized (server.db) {
                Map<String, Object> refund = server.db.get("refunds").get(0);
                refund.put("status", row[0]);
                refund.put("return_goods", row[1]);
                refund.put("reject_reason", row[4]);
            }
            click(detail, "退款详情");
            Activity refund = next(detail);
            waitFor(() -> row[2].equals(text(refund, R.id.handle_result)));
            assertEquals(row[3], text(refund, R.id.is_return));
            assertEquals("商品有质量问题，申请退货退款", text(refund, R.id.return_reason));
            assertEquals("￥668.00", text(refund, R.id.return_amount));
            assertEquals(date("1749886200"), text(refund, R.id.apply_time));
            // The refusal block is visible only when reject_reason is non-empty.
            assertEquals(row[4].isEmpty() ? View.GONE : View.VISIBLE, refund.findViewById(R.id.linearLayout).getVisibility());
            assertEquals(row[4], text(refund, R.id.refuse_reason));
        }
    }

    @Test
    public void callAndChatWithTheBuyer() {
        login();
        OrderActivity orders = start(OrderActivity.class, null);
        waitFor(() -> count(orders) == 10);
        ListView list = list(orders);
        // rowOf counts data rows only, while performItemClick takes an adapter position, so the
        // header views are added back.
        int one = rowOf(orders, ONE) + list.getHeaderViewsCount();
        list.performItemClick(null, one, one);
        OrderDetailedActivity detail = next(orders);
        waitFor(() -> "等待买家付款".equals(text(detail, R.id.order_state)));
        click(detail, "拨打电话");
        // The tap only starts a dial intent with the buyer's number as a tel: URI; no call is
        // placed.
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13912340001", dial.getDataString());
        click(detail, "联系买家");
        Activity chat = next(detail);
        assertTrue(chat instanceof ChatActivity);
        assertEquals("101", chat.getIntent().getBundleExtra("bundle").getString("shop_id"));
        // The chat title is the shop_name that the server's customers table holds for that
        // shop_id.
        assertEquals(rows("customers", "shop_id", "101").get(0).get("shop_name"), text(chat, R.id.title));
    }

    /**
     * Starts the detail screen for an order id and waits until order_sn matches the server row, so
     * callers get loaded data.
     */
    private OrderDetailedActivity detail(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("order_id", id);
        OrderDetailedActivity detail = start(OrderDetailedActivity.class, bundle);
        waitFor(() -> order(id).get("order_sn").equals(text(detail, R.id.order_sn)));
        return detail;
    }

    private static String date(Object seconds) {
        // Server times are seconds held as strings. The pattern puts two spaces between date and
        // time and uses the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss").format(new Date(Long.parseLong((String) seconds) * 1000));
    }

    private static AlertDialog reasons() {
        // Waits until the newest alert dialog exists and is showing before returning it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Hands the result of a screen back to the one that opened it. */
    private static void handBack(Activity from, Activity screen) {
        // The child's own starting intent serves as the request, together with the child's
        // recorded result code and data.
        shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static void pull(Activity screen, Mode mode) {
        PullToRefreshListView view = screen.findViewById(R.id.listView);
        // The mode is set before the screen's refresh listener is called directly, so the call
        // counts as a pull from that end.
        view.setMode(mode);
        ((PullToRefreshBase.OnRefreshListener<ListView>) screen).onRefresh(view);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static ListView list(Activity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.listView)).getRefreshableView();
    }

    private static int count(Activity screen) {
        ListView list = list(screen);
        // Data rows only: the adapter count minus header and footer views.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View row(Activity screen, int i) {
        ListView list = list(screen);
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    private static int rowOf(Activity screen, String text) {
        for (int i = 0; i < count(screen); i++) {
            if (texts(row(screen, i)).contains(text)) {
                return i;
            }
        }
        // -1 when no data row contains the text.
        return -1;
    }

    private static int products(View row) {
        return ((ViewGroup) row.findViewById(R.id.products)).getChildCount();
    }

    private Map<String, Object> order(String id) {
        // Returns the first matching row; get(0) throws when the order id is absent.
        return rows("orders", "order_id", id).get(0);
    }

    private List<Map<String, Object>> rows(String table, String key, String value) {
        synchronized (server.db) {
            // The matches are collected into a new list under the server.db lock. The maps are the
            // live rows, so writing to them changes the server's data, which detailForEachStatus
            // relies on.
            return server.db.get(table).stream().filter(r -> value.equals(r.get(key))).collect(Collectors.toList());
        }
    }
}
