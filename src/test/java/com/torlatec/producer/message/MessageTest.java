/*
 * Shared helpers for the message tests, built on ScreenTest's login and screen starting. rows
 * flattens a list on screen into one string per data row. push delivers a shop message to the app
 * the way the push service does. chats reads matching rows from the server's chats table. Tests
 * pair push with waitFor on rows, because the effect of the broadcast is checked by polling.
 */
package com.torlatec.producer.message;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torlatec.producer.R;
import com.torlatec.producer.ScreenTest;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Helpers of the message tests: a list's rows as text, a push from the push service. */
abstract class MessageTest extends ScreenTest {

    /** Each data row of the list, its visible texts joined; chat rows on the right start with "> ". */
    static List<String> rows(View list) {
        // Accepts either a pull-to-refresh wrapper or a plain ListView. The wrapper's inner
        // ListView holds the adapter and the header and footer counts.
        ListView lv = list instanceof PullToRefreshListView ? ((PullToRefreshListView) list).getRefreshableView() : (ListView) list;
        ListAdapter adapter = lv.getAdapter();
        List<String> out = new ArrayList<String>();
        // Indices skip the header views at the front and stop before the footers, so only data
        // rows are returned. A null adapter yields an empty list.
        for (int i = lv.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - lv.getFooterViewsCount(); i++) {
            // A fresh row view is built for each position instead of reading on-screen children,
            // so rows scrolled out of view are included too.
            View row = adapter.getView(i, null, lv);
            View content = row.findViewById(R.id.content);
            // A row counts as right-aligned when the parent layout of its content view has RIGHT
            // horizontal gravity. Rows without a content view never get the marker.
            boolean right = content != null
                    && (((LinearLayout) content.getParent()).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT;
            out.add((right ? "> " : "") + String.join(" ", texts(row)));
        }
        return out;
    }

    /** The push service hands the app a pass-through message from a shop. */
    static void push(String shopId, String shopName, String message, long time) {
        Context app = RuntimeEnvironment.getApplication();
        // chat_id and the logo pattern are fixed, and only the shop, message and seconds timestamp
        // vary. Values are spliced in unescaped, so they must not contain quotes.
        String json = "{\"chat_id\":\"90\",\"shop_id\":\"" + shopId + "\",\"shop_name\":\"" + shopName
                + "\",\"shop_logo\":\"shop_logo/org/s" + shopId + ".png\",\"message\":\"" + message + "\",\"create_time\":\"" + time + "\"}";
        // Sent with the receiver's message action, limited to the app's own package, with the JSON
        // in the message extra.
        app.sendBroadcast(new Intent(FrontiaPushMessageReceiver.ACTION_MESSAGE).setPackage(app.getPackageName())
                .putExtra(FrontiaPushMessageReceiver.EXTRA_MESSAGE, json));
    }

    List<Map<String, Object>> chats(String key, String value) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        // Holds the server.db lock during the scan, the same lock other tests take when editing
        // rows. The returned list holds the live row maps.
        synchronized (server.db) {
            for (Map<String, Object> row : server.db.get("chats")) {
                if (value.equals(row.get(key))) {
                    out.add(row);
                }
            }
        }
        return out;
    }
}
