/*
 * Drives the company-info screen from the main menu through to a saved, reloaded record. First the
 * factory row's region is cleared, so the first save is refused. Each save is then refused with
 * its toast until the name, region and phone are filled, and a save over failing plain HTTP keeps
 * the form. Next a new logo file is picked and uploaded. Finally the factory and files tables in
 * server.db are checked, and a fresh CompanyActivity must show the saved values and the new logo.
 * The db is only touched inside synchronized (server.db), the lock shared with the server.
 */
package com.torlatec.producer.company;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torlatec.producer.R;
import com.torlatec.producer.ScreenTest;
import com.torlatec.producer.core.ui.CityActivity;
import com.torlatec.producer.core.ui.CompanyActivity;
import com.torlatec.producer.core.ui.MainActivity;
import com.torlatec.producer.view.BaseLayout;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CompanyTest extends ScreenTest {

    @Test
    public void editCompany() throws Exception {
        login();
        synchronized (server.db) {
            // An empty region_id makes the first save stop at the region check while the other
            // fields are still filled.
            server.db.get("factories").get(0).put("region_id", "");
        }
        Activity main = start(MainActivity.class, null);
        click(main, "公司信息");
        CompanyActivity company = next(main);
        TextView name = company.findViewById(R.id.company_name), tel = company.findViewById(R.id.company_tel);
        ImageView logo = company.findViewById(R.id.company_logo);
        // Waits until the existing logo has loaded as a bitmap; its width differs from the new
        // logo's, which the final check relies on to tell them apart.
        waitFor(() -> logo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 8);
        List<String> shown = texts(company.findViewById(R.id.baseLayout));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("广州华美服饰有限公司", "020-83334567", "环市东路368号华美大厦12楼")));

        click(company, "保存");
        assertEquals("请选择所在地区", toast());
        // With the region still empty, an empty name is reported instead, so the name is checked
        // before the region.
        name.setText("");
        click(company, "保存");
        assertEquals("请填写公司名称", toast());
        name.setText("广州华美服饰有限公司");

        // CityActivity finishes itself after the third list is chosen, and its result is passed
        // back with receiveResult because the test drives both activities itself.
        click(company, "所在地区");
        CityActivity city = next(company);
        choose(city, R.id.listView1, "浙江省");
        choose(city, R.id.listView2, "杭州市");
        choose(city, R.id.listView3, "西湖区");
        assertTrue(city.isFinishing());
        shadowOf(company).receiveResult(city.getIntent(), shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        assertEquals("浙江省 杭州市 西湖区", ((TextView) company.findViewById(R.id.region_name)).getText().toString());
        // The region is set now, so an empty phone is the only thing left to refuse.
        tel.setText("");
        click(company, "保存");
        assertEquals("请填写固定电话", toast());
        tel.setText("020-87654321");
        ((TextView) company.findViewById(R.id.detailed_address)).setText("天河路1号");
        // With plain HTTP failing, the save shows the network error while the layout stays in its
        // content state, so the typed fields survive for the next attempt.
        plainHttpFails(true);
        click(company, "保存");  // a failed save keeps the form
        waitFor(() -> company.getString(R.string.network_error).equals(toast()));
        assertTrue(((BaseLayout) company.findViewById(R.id.baseLayout)).isContent());
        plainHttpFails(false);

        // The image is written to the cache dir and offered as an imageList extra holding its
        // path. The decoded bytes are kept so the uploaded copy can be compared byte for byte.
        File png = new File(company.getCacheDir(), "new_logo.png");
        byte[] bytes = java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mM4ISdHEmIY1TCqYfhqAADkYgQQ6ZuA8QAAAABJRU5ErkJggg==");
        Files.write(png.toPath(), bytes);
        Intent photos = new Intent().putStringArrayListExtra("imageList", new ArrayList<String>(Arrays.asList(png.getPath())));
        click(company, "企业Logo");
        // Answers whatever activity the logo click started, with RESULT_OK and the file list.
        shadowOf(company).receiveResult(shadowOf(company).getNextStartedActivity(), Activity.RESULT_OK, photos);
        click(company, "保存");
        // The save is asynchronous; the screen finishing is the sign it succeeded.
        waitFor(company::isFinishing);

        synchronized (server.db) {
            Map<String, Object> f = server.db.get("factories").get(0);
            // The district chosen through the three lists is stored as its id. The logo path lands
            // under factory_logo/org/ and must equal the first files row, whose bytes are the
            // uploaded file's.
            assertEquals("330106", f.get("region_id"));
            assertEquals("020-87654321", f.get("factory_tel"));
            assertEquals("天河路1号", f.get("address"));
            String path = (String) f.get("logo");
            assertTrue(path, path.startsWith("factory_logo/org/"));
            assertEquals(path, server.db.get("files").get(0).get("file_path"));
            assertArrayEquals(bytes, (byte[]) server.db.get("files").get(0).get("bytes"));
        }
        // A fresh screen loads from the server again; a logo width of 16 shows the new image, not
        // the old one.
        CompanyActivity again = start(CompanyActivity.class, null);
        ImageView newLogo = again.findViewById(R.id.company_logo);
        waitFor(() -> texts(again.findViewById(R.id.baseLayout)).containsAll(Arrays.asList("浙江省 杭州市 西湖区", "020-87654321", "天河路1号"))
                && newLogo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) newLogo.getDrawable()).getBitmap().getWidth() == 16);
    }

    /** Taps the row showing the name in the given list of CityActivity and lets its reply come in. */
    private static void choose(CityActivity city, int list, String name) {
        ListView view = city.findViewById(list);
        // waitFor repeats the scan until the list has been filled by its reply. Each row view is
        // built from the adapter and matched by its text, and performItemClick's result is
        // returned so a tapped row ends the wait.
        waitFor(() -> {
            for (int i = 0; i < view.getAdapter().getCount(); i++) {
                if (name.equals(((TextView) view.getAdapter().getView(i, null, view)).getText().toString())) {
                    return view.performItemClick(null, i, i);
                }
            }
            return false;
        });
    }
}
