/*
 * Exercises the product list screen: its three tabs, footer paging and row menus, its category and
 * keyword filters, and putting products on or off sale from the list and from the detail screen.
 * The list carries a header at position 0 and a footer at the end, so names and row offset product
 * indexes by one. The static helpers read list data and rows, answer confirmation dialogs, drive
 * the search screen, hand a finished screen's result back to its opener and simulate a pull.
 * EditProductTest and ProductDetailTest import these helpers, so their signatures are shared.
 */
package com.torlatec.producer.product;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.torlatec.producer.R;
import com.torlatec.producer.ScreenTest;
import com.torlatec.producer.bean.Product;
import com.torlatec.producer.core.ui.*;
import com.torlatec.producer.db.OperateSQLiteHelper;
import com.torlatec.producer.swipeMenu.PullToRefreshSwipeMenuListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;

/** The product list's tabs, paging and row menus; category and keyword filters; on/off sale. */
public class ProductListTest extends ScreenTest {
    /**
     * The off-sale tab, which the screen shows first, in display order.
     */
    static final List<String> OFF = Arrays.asList("加绒保暖卫裤", "羊毛呢大衣", "儿童羽绒马甲");

    @Test
    public void tabsShowTheirProductsReloadPageAndOfferMenus() {
        login();
        MainActivity main = start(MainActivity.class, null);
        click(main, "商品管理");
        ProductActivity screen = next(main);
        PullToRefreshSwipeMenuListView list = screen.findViewById(R.id.listView);
        waitFor(() -> names(list).equals(OFF));
        // Off-sale rows offer edit and put on sale.
        assertEquals(Arrays.asList("编辑", "上架"), menu(list, 0));

        screen.findViewById(R.id.radio1).performClick();
        // A page holds ten products.
        waitFor(() -> names(list).size() == 10);
        assertEquals("纯棉圆领短袖T恤", names(list).get(0));
        assertEquals(Arrays.asList("编辑", "下架"), menu(list, 1));
        // The last adapter position is the footer holding the load-more control.
        View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
        plainHttpFails(true);
        find(footer, "加载更多").performClick();  // the next page fails
        waitFor(() -> screen.getString(R.string.network_error).equals(toast()));
        plainHttpFails(false);
        find(footer, "加载更多").performClick();  // and is asked for again
        // The retried page adds the two remaining on-sale products.
        waitFor(() -> names(list).size() == 12);
        assertEquals("真丝印花丝巾", names(list).get(11));

        synchronized (server.db) {
            server.db.get("products").get(0).put("product_name", "纯棉T恤新款");
        }
        pull(list);
        // The pull reloads from the first page, so the rename appears and the list drops back to
        // one page of ten.
        waitFor(() -> names(list).contains("纯棉T恤新款"));
        assertEquals(10, names(list).size());

        screen.findViewById(R.id.radio2).performClick();
        waitFor(() -> names(list).equals(Arrays.asList("蕾丝拼接上衣", "男士工装夹克")));
        // Rows in the third tab offer only edit.
        assertEquals(Arrays.asList("编辑"), menu(list, 1));
        assertFalse(texts(list).contains("正在加载...")); // the pull left no load-more running
    }

    @Test
    public void categoryAndKeywordFilterTheList() {
        login();
        ProductActivity screen = start(ProductActivity.class, null);
        ListView list = screen.findViewById(R.id.listView);
        waitFor(() -> names(list).size() == 3);
        // Picks category 1, then 0 for all; the check mark is on the previous choice, index 0 the
        // first time and 1 the second, hence 1 - pick.
        for (int pick : new int[] {1, 0}) {
            click(screen, "分类");
            SortActivity sort = next(screen);
            ListView sorts = sort.findViewById(R.id.listView);
            waitFor(() -> sorts.getChildCount() == 4);
            assertEquals(Arrays.asList("全部分类", "女装", "男装", "童装"), texts(sorts));
            assertTrue(((CheckedTextView) sorts.getChildAt(1 - pick)).isChecked()); // the chosen one
            shadowOf(sorts).performItemClick(pick);
            back(screen, sort);
            waitFor(() -> names(list).equals(pick == 1 ? Arrays.asList("羊毛呢大衣") : OFF));
        }
        // The first search has no history; the second shows the previous keyword.
        submit(screen, search(screen, "儿童", Arrays.<String>asList()));
        waitFor(() -> names(list).equals(Arrays.asList("儿童羽绒马甲")));
        // The chosen keyword replaces the hint in the search bar.
        assertEquals("儿童", text(screen, R.id.search_key));
        submit(screen, search(screen, "大衣", Arrays.asList("儿童")));
        waitFor(() -> names(list).equals(Arrays.asList("羊毛呢大衣")));

        SearchActivity search = search(screen, "", Arrays.asList("大衣", "儿童"));
        search.findViewById(R.id.clean).performClick();
        // Clearing history empties the search table at once.
        assertEquals(0, OperateSQLiteHelper.getInit(search).queryData("search").getCount());
        waitFor(() -> texts(search.findViewById(R.id.listView)).isEmpty());
        submit(screen, search);
        waitFor(() -> names(list).size() == 3);
        // An empty keyword restores the hint and the unfiltered list.
        assertEquals("请输入产品名称", text(screen, R.id.search_key));
    }

    @Test
    public void saleMovesAProductToTheOtherTab() {
        login();
        ProductActivity screen = start(ProductActivity.class, null);
        ListView list = screen.findViewById(R.id.listView);
        screen.findViewById(R.id.radio1).performClick();
        waitFor(() -> names(list).size() == 10);
        // After one product leaves the on-sale tab, the tab still shows ten, filled from the next
        // product.
        find(row(list, 0), "下架").performClick();
        waitFor(() -> names(list).size() == 10 && !names(list).contains("纯棉圆领短袖T恤"));
        assertEquals("操作成功", toast());
        screen.findViewById(R.id.radio0).performClick();
        // The off-sale tab now has four, with the moved product first.
        waitFor(() -> names(list).size() == 4);
        assertEquals("纯棉圆领短袖T恤", names(list).get(0));

        // Adapter position 1 is the first product after the header.
        list.performItemClick(row(list, 0), 1, 0);
        ProductDetailedActivity detail = next(screen);
        waitFor(() -> find(detail.getWindow().getDecorView(), "纯棉圆领短袖T恤") != null);
        click(detail, "上架");
        confirm("您确定要上架该产品吗？");
        waitFor(detail::isFinishing);
        assertEquals("操作成功", toast());
        back(screen, detail);
        // Back from the detail screen, the off-sale tab is down to three again.
        waitFor(() -> names(list).size() == 3);
        synchronized (server.db) {
            assertEquals("1", server.db.get("products").get(0).get("is_sale"));
        }
    }

    static void confirm(String question) {
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The latest dialog must ask the question with cancel and confirm buttons; then it is
        // confirmed.
        assertTrue(texts(dialog).containsAll(Arrays.asList(question, "取消", "确定")));
        find(dialog, "确定").performClick();
    }

    /**
     * The bundle the detail and edit screens take, holding only a product_id.
     */
    static Bundle product(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("product_id", id);
        return bundle;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static List<String> names(ListView list) {
        List<String> out = new ArrayList<String>();
        // Skips the header at position 0 and the footer at the last position.
        for (int i = 1; i < list.getCount() - 1; i++) out.add(((Product) list.getItemAtPosition(i)).getProduct_name());
        return out;
    }

    static View row(ListView list, int position) {
        // A product index becomes a visible child index: +1 for the header, minus the first
        // visible position.
        return list.getChildAt(position + 1 - list.getFirstVisiblePosition());
    }

    /** The row's menu titles, opened with its "more" toggle. */
    static List<String> menu(ListView list, int position) {
        View row = row(list, position);
        row.findViewById(R.id.more).performClick();
        // The toggle slides the row sideways to reveal its menu.
        assertTrue(row.getScrollX() > 0);
        List<String> out = texts(row);
        // Only the titles after the more label are returned.
        return out.subList(out.indexOf("更多") + 1, out.size());
    }

    /** Opens the search, checks its history (newest first), types the keyword. */
    static SearchActivity search(ProductActivity screen, String keyword, List<String> history) {
        screen.findViewById(R.id.search).performClick();
        SearchActivity search = next(screen);
        assertEquals(history, texts(search.findViewById(R.id.listView)));
        ((EditText) search.findViewById(R.id.search_editText)).setText(keyword);
        return search;
    }

    static void submit(ProductActivity screen, SearchActivity search) {
        search.findViewById(R.id.next).performClick();
        back(screen, search);
    }

    /** Hands the finished child's result back to its opener. */
    static void back(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        // The child's own start intent stands as the request, with its result code and result
        // data.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static void pull(View list) {
        long t = SystemClock.uptimeMillis();
        // A drag down from y 20 to 420, 50 ms apart: down, moves to 40, 120 and 420, then up at
        // 420.
        int[] ys = {20, 40, 120, 420, 420};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, 100, ys[i], 0));
        }
    }
}
