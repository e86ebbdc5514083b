/*
 * Robolectric tests of the data layer against the local backend. They check how screens and
 * GetDataHelper behave with no active network and recover once it returns. They check that the
 * customer list is shown first from the SQLite Json table and then refreshed, and that a logo
 * bitmap falls back from the memory cache to a file copy. They also recompute the Hawk MAC of a
 * built header, replay raw requests to see which changes are refused, walk every request id to its
 * serializer, and load resources both directly and through @ResInject. Network state is changed
 * only through connect().
 */
package com.torlatec.producer.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torlatec.annotations.ResLoader;
import com.torlatec.annotations.ResType;
import com.torlatec.annotations.ViewUtils;
import com.torlatec.annotations.annotation.ResInject;
import com.torlatec.producer.R;
import com.torlatec.producer.ScreenTest;
import com.torlatec.producer.bean.Customer;
import com.torlatec.producer.common.ClassMatch;
import com.torlatec.producer.common.Config;
import com.torlatec.producer.core.ui.CompanyActivity;
import com.torlatec.producer.core.ui.CustomerActivity;
import com.torlatec.producer.db.OperateSQLiteHelper;
import com.torlatec.producer.hawk.BuildHawk;
import com.torlatec.producer.interfaces.DataCallBack;
import com.torlatec.producer.json.ISerialize;
import com.torlatec.producer.json.JSONLocator;
import com.torlatec.producer.json.JsonHelper;
import com.torlatec.producer.view.BaseLayout;
import com.torlatec.producer.volley.BitmapLruCache;
import com.torlatec.producer.volley.GetDataHelper;
import com.torlatec.producer.volley.RequestManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class DataLayerTest extends ScreenTest {

    @Test
    public void withoutNetwork() {
        login();
        CompanyActivity company = start(CompanyActivity.class, null);
        // The progress wheel must be visible before the first load ends; once the layout turns to
        // content with the network up, no error notice may be present.
        assertTrue(company.findViewById(R.id.progressWheel).isShown());
        BaseLayout base = company.findViewById(R.id.baseLayout);
        waitFor(base::isContent);
        String notice = company.getString(R.string.network_error);
        assertNull(find(base, notice));

        // Passing null clears the active network, so the registered connectivity receiver must
        // show the network-error notice in the layout.
        connect(company, null);
        assertNotNull(find(base, notice));
        List<String> replies = new ArrayList<String>();
        DataCallBack callBack = new DataCallBack() {
            public void onDataSuccess(int id, int type, Object data) {
                replies.add(id + " success " + type);
            }

            public void onDataError(int id, String msg) {
                replies.add(id + " error " + msg);
            }
        };
        // A GET and a POST are both tried while offline; each must reach onDataError, the GET with
        // the no-network message and the POST with an empty message, as the awaited strings
        // require.
        GetDataHelper.getData(company, 518, false, "http://api.vendor.example/producer/details/1", callBack);
        Map<String, String> form = new HashMap<String, String>();
        form.put("content", "离线反馈");
        GetDataHelper.getData(company, 257, true, "http://api.producer.example/feedback", form, callBack);
        waitFor(() -> replies.contains("518 error 网络连接不可用，请检查网络设置") && replies.contains("257 error "));
        // The table is read under the store's lock; an empty feedback table shows the offline POST
        // never reached the server.
        synchronized (server.db) {
            assertTrue(server.db.get("feedback").isEmpty());
        }

        // A connected Wi-Fi network must remove the notice again, so the receiver is checked in
        // both directions.
        connect(company, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertNull(find(base, notice));
    }

    /**
     * Sets the shadow ConnectivityManager's active network, then delivers CONNECTIVITY_ACTION by
     * hand; exactly one receiver must be registered for it, so a screen that registers twice or
     * not at all fails here.
     */
    private static void connect(Activity screen, NetworkInfo network) {
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Delivered as Android does, to the Activity that registered the receiver (Robolectric would pass its ContextImpl).
        List<BroadcastReceiver> receivers = shadowOf(screen.getApplication()).getReceiversForIntent(change);
        assertEquals(1, receivers.size());
        receivers.get(0).onReceive(screen, change);
    }

    @Test
    public void cachedData() {
        login();
        CustomerActivity first = start(CustomerActivity.class, null);
        waitFor(() -> "陈晓燕".equals(firstRow(first)));
        // Waits until the first load has been written to the Json table, so the second screen has
        // a cached copy to show.
        waitFor(() -> DatabaseUtils.queryNumEntries(OperateSQLiteHelper.getInit(first).mDatabase, "Json") > 0);
        synchronized (server.db) {
            // Changing the row on the server after caching lets the test tell cached data from
            // fresh data: the second screen must first show the old name and only later the new
            // one.
            server.db.get("customers").get(0).put("contact", "陈晓燕新");
        }
        CustomerActivity second = start(CustomerActivity.class, null);
        waitFor(() -> !firstRow(second).isEmpty());
        assertEquals("陈晓燕", firstRow(second));
        waitFor(() -> "陈晓燕新".equals(firstRow(second)));

        CompanyActivity company = start(CompanyActivity.class, null);
        BitmapLruCache images = RequestManager.getBitmapLruCache();
        ImageView logo = company.findViewById(R.id.company_logo);
        // The logo counts as loaded only when its drawable holds the very bitmap stored in the LRU
        // cache, which ties the view to that cache entry.
        waitFor(() -> images.size() > 0 && logo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) logo.getDrawable()).getBitmap() == images.snapshot().values().iterator().next());
        String key = images.snapshot().keySet().iterator().next();
        Bitmap loaded = images.get(key);
        assertSame(loaded, images.getBitmap(key));
        // After evictAll, the first getBitmap must still return the evicted object, and the next
        // one a new bitmap 8 pixels wide that get() then also returns, so the file copy went back
        // into memory.
        images.evictAll();
        assertSame(loaded, images.getBitmap(key));
        Bitmap fromFile = images.getBitmap(key);
        assertNotSame(loaded, fromFile);
        assertEquals(8, fromFile.getWidth());
        assertSame(fromFile, images.get(key));
    }

    private static String firstRow(CustomerActivity screen) {
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.listView)).getRefreshableView();
        // Position 1 is read, not 0; anything other than a Customer there yields an empty string,
        // which the waits treat as not loaded yet.
        Object row = list.getAdapter().getItem(1);
        return row instanceof Customer ? ((Customer) row).getCustomer_name() : "";
    }

    @Test
    public void hawkHeader() throws Exception {
        String url = "http://api.vendor.example/producer/details/1?ver=1.4.1";
        String header = BuildHawk.getAuthorizationHeader(RuntimeEnvironment.getApplication(), "GET", url);
        // Pulls ts, nonce and mac out of the header so the MAC can be recomputed independently of
        // BuildHawk.
        Matcher m = Pattern.compile("ts=\"(\\d+)\", nonce=\"(\\w+)\", mac=\"([^\"]+)\"").matcher(header);
        assertTrue(header, header.startsWith("Hawk id=\"" + Config.HAWK_ID + "\"") && m.find());
        // Hawk header order: version line, timestamp, nonce, method, path with query, host, port
        // 80 for plain http, then empty hash and ext lines.
        String normalized = "hawk.1.header\n" + m.group(1) + "\n" + m.group(2) + "\nGET\n/producer/details/1?ver=1.4.1\napi.vendor.example\n80\n\n\n";
        assertEquals(m.group(3), mac(Config.HAWK_KEY, normalized));

        // Code 0 means accepted; a different method, path, host, key or id, or no header at all,
        // must give code 401, because the MAC covers method, target, host and port.
        assertEquals("0", send("GET", url, header));
        assertEquals("401", send("POST", url, header));
        assertEquals("401", send("GET", url.replace("details/1", "details/2"), header));
        assertEquals("401", send("GET", url.replace("vendor", "shop"), header));
        assertEquals("401", send("GET", url, header.replace(m.group(3), mac("another-key", normalized))));
        assertEquals("401", send("GET", url, header.replace(Config.HAWK_ID, "someone")));
        assertEquals("401", send("GET", url, null));
    }

    /**
     * Base64 of HmacSHA256 over the UTF-8 text, keyed with the UTF-8 bytes of the key.
     */
    private static String mac(String key, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return java.util.Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** Sends a raw request through the stand-in and returns the reply's code. */
    private static String send(String method, String url, String hawk) throws Exception {
        // The socket goes to the port in the http.proxyPort property with the absolute URL in the
        // request line, as a proxy expects; Connection: close lets reading to end of stream
        // collect the whole reply.
        try (Socket socket = new Socket("127.0.0.1", Integer.getInteger("http.proxyPort"))) {
            OutputStream out = socket.getOutputStream();
            out.write((method + " " + url + " HTTP/1.1\r\nHost: " + url.split("/")[2] + "\r\n"
                    + (hawk == null ? "" : "hawk-authorization: " + hawk + "\r\n")
                    + "Content-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            for (int c; (c = in.read()) != -1; ) {
                reply.write(c);
            }
            // Returns the JSON code as text, or the whole reply when no code field is found, so a
            // failing assertion shows what came back.
            Matcher code = Pattern.compile("\"code\":(\\d+)").matcher(reply.toString("UTF-8"));
            return code.find() ? code.group(1) : reply.toString("UTF-8");
        }
    }

    @Test
    public void everyRequestIdHasASerializer() {
        int ids = 0;
        // Ids 0 to 1023 are scanned; each one ClassMatch maps to a class must have a serializer
        // that returns the message for a non-zero code and an empty string for non-JSON input.
        for (int id = 0; id < 1024; id++) {
            Class<?> bean = ClassMatch.findClass(id);
            if (bean != null) {
                ids++;
                ISerialize<?> serializer = JSONLocator.getInstance().getSerializer(bean);
                assertNotNull("id " + id, serializer);
                assertEquals("id " + id, "失败", serializer.deserialize("{\"code\":1,\"message\":\"失败\"}"));
                assertEquals("id " + id, "", serializer.deserialize("<html>"));
            }
        }
        // Exactly 24 ids are expected to be mapped, so adding or removing a mapping changes this
        // count; id 262's class must get JsonHelper's fixed message for an empty object.
        assertEquals(24, ids);
        assertEquals("未找到解析实体", JsonHelper.DeserializeData("{}", ClassMatch.findClass(262)));
    }

    @Test
    public void resourcesInjected() {
        Context context = RuntimeEnvironment.getApplication();
        // A null context or a zero id yields null rather than an exception.
        assertNull(ResLoader.loadRes(ResType.String, null, R.string.app_name));
        assertNull(ResLoader.loadRes(ResType.String, context, 0));
        assertEquals("工厂宝", ResLoader.loadRes(ResType.Text, context, R.string.app_name).toString());
        // Dimension comes back in pixels: 14 times scaledDensity, within 0.01.
        assertEquals(14f * context.getResources().getDisplayMetrics().scaledDensity,
                (Float) ResLoader.loadRes(ResType.Dimension, context, R.dimen.text_size_middle), 0.01f);

        // setup() runs onCreate, where ViewUtils.inject fills the annotated fields.
        ResScreen screen = Robolectric.buildActivity(ResScreen.class).setup().get();
        assertEquals("网络连接失败，请稍后重试", screen.error);
        assertEquals(0xFF2A7FD4, screen.blue);
        assertNotNull(screen.warning);
        assertEquals(screen.getResources().getDimensionPixelSize(R.dimen.text_size_middle), screen.textSize);
        assertNotNull(screen.hide);
        // The field with id 0 must keep its initializer's value, so an injection that finds no
        // resource leaves the field as it was.
        assertEquals("kept", screen.none);
    }

    /** A screen with @ResInject fields (the app has none yet). */
    public static class ResScreen extends Activity {
        @ResInject(id = R.string.network_error, type = ResType.String)
        String error;
        @ResInject(id = R.color.blue, type = ResType.Color)
        int blue;
        @ResInject(id = R.drawable.warning, type = ResType.Drawable)
        Drawable warning;
        @ResInject(id = R.dimen.text_size_middle, type = ResType.DimensionPixelSize)
        int textSize;
        @ResInject(id = R.anim.listivew_hide_anim, type = ResType.Animation)
        Animation hide;
        @ResInject(id = 0, type = ResType.String)
        String none = "kept";

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            ViewUtils.inject(this);
        }
    }
}
