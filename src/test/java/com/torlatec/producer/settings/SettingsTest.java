/*
 * Drives the settings screens end to end against the local backend. It covers the cache size shown
 * for files under yasnProducer/image and clearing it, and the update check with its download and
 * install intent. It also covers the up-to-date toast after the server's version is changed, the
 * dial and market intents, and feedback validation and submission reached from the main screen.
 * Server tables are changed and read under the store's lock, and each test logs in before starting
 * screens.
 */
package com.torlatec.producer.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.torlatec.producer.R;
import com.torlatec.producer.ScreenTest;
import com.torlatec.producer.core.ui.FeedBackActivity;
import com.torlatec.producer.core.ui.MainActivity;
import com.torlatec.producer.core.ui.SettingActivity;
import com.torlatec.producer.util.PreferencesHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Map;

public class SettingsTest extends ScreenTest {

    @Test
    public void settings() throws Exception {
        login();
        File folder = new File(Environment.getExternalStorageDirectory(), "yasnProducer/image");
        folder.mkdirs();
        // 1536 × 1024 bytes is 1.5 MiB, which the screen must show as "1.50M".
        try (RandomAccessFile f = new RandomAccessFile(new File(folder, "a"), "rw")) {
            f.setLength(1536 * 1024);
        }
        SettingActivity setting = start(SettingActivity.class, null);
        TextView cache = setting.findViewById(R.id.curr_cache);
        waitFor(() -> "1.50M".equals(cache.getText().toString()));
        assertEquals("当前版本号：1.4.1", ((TextView) setting.findViewById(R.id.version)).getText().toString());

        click(setting, "清除缓存");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("您确定要清除缓存吗？"));
        // Confirming must delete the file and reset the shown size to "0.00M".
        find(confirm.getWindow().getDecorView(), "确定").performClick();
        waitFor(() -> !new File(folder, "a").exists());
        waitFor(() -> "0.00M".equals(cache.getText().toString()));

        click(setting, "检查更新");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", shadowOf(offer).getTitle().toString());
        // The positive button fetches the update; the started intent must carry the APK MIME type
        // and point at a file of 4096 bytes.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(setting).peekNextStartedActivity() != null);
        Intent install = shadowOf(setting).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(4096, new File(install.getData().getPath()).length());

        synchronized (server.db) {
            // Setting the server's version to the installed 1.4.1 makes the second check report
            // the app as up to date.
            server.db.get("update").get(0).put("version", "1.4.1");
        }
        click(setting, "检查更新");
        waitFor(() -> "当前已是最新版本".equals(toast()));

        click(setting, "客服电话");
        Intent dial = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
        click(setting, "去评分");
        assertEquals("market://details?id=com.torlatec.producer", shadowOf(setting).getNextStartedActivity().getDataString());
    }

    /** Also shows that a real screen gets its layout, its injected fields and its @OnClick methods. */
    @Test
    public void feedback() {
        login();
        MainActivity main = start(MainActivity.class, null);  // binds to the push service
        click(main, "设置");
        SettingActivity setting = next(main);
        click(setting, "意见反馈");
        FeedBackActivity feedback = next(setting);
        assertEquals("意见反馈", ((TextView) feedback.findViewById(R.id.title)).getText().toString());
        EditText content = feedback.findViewById(R.id.content);

        // An empty field and then 501 characters must each be refused with a toast; 500 characters
        // is the limit.
        feedback.findViewById(R.id.submit).performClick();
        assertEquals("请填写反馈意见", toast());
        // Builds 501 copies of one character by replacing the NUL chars of a fresh char array.
        content.setText(new String(new char[501]).replace('\0', '好'));
        feedback.findViewById(R.id.submit).performClick();
        assertEquals("反馈意见最多500个字符", toast());
        content.setText("希望增加批量发货功能");
        feedback.findViewById(R.id.submit).performClick();
        // Waiting for the screen to finish before reading the toast checks the success path.
        waitFor(feedback::isFinishing);
        assertEquals("提交成功，感谢您的支持", toast());
        synchronized (server.db) {
            List<Map<String, Object>> rows = server.db.get("feedback");
            assertEquals(1, rows.size());
            assertEquals("希望增加批量发货功能", rows.get(0).get("content"));
            // The app_id kept in the Setting preferences must be all digits and equal the one sent
            // with the feedback.
            String app = (String) PreferencesHelper.getInstance("Setting").getParam(main, "app_id", "");
            assertTrue(app, app.matches("\\d+"));
            assertEquals(app, rows.get(0).get("app_id"));
        }
    }
}
