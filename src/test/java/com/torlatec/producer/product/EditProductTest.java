/*
 * Drives the product editor under Robolectric and checks what ScreenTest's server ends up storing.
 * The first test reaches the editor from the detail screen, picks a freight template, adds photos
 * from the media store and the camera, deletes one in the preview and saves. The second test walks
 * the save checks in order, then a save that fails on the network, then the images and wholesale
 * fields of a good save, read back from the app's request cache. ParcelingInstrumentation routes
 * every started intent through a Parcel. MediaProvider answers the media authority from one
 * in-memory SQLite table. Screens finish and hand their results back through ProductListTest's
 * back, so each step waits on state before the next click.
 */
package com.torlatec.producer.product;

import static com.torlatec.producer.product.ProductListTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.*;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.widget.*;

import com.torlatec.producer.R;
import com.torlatec.producer.ScreenTest;
import com.torlatec.producer.core.ui.*;
import com.torlatec.producer.db.OperateSQLiteHelper;
import com.torlatec.producer.view.BaseLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.*;

/** Editing a product (template, photos from the media store and the camera, preview with delete), and its save rules. */
@Config(shadows = EditProductTest.ParcelingInstrumentation.class)
public class EditProductTest extends ScreenTest {
    /**
     * The bytes written into every image file the tests create, whether for a media row or for the
     * camera's output path.
     */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAD0lEQVR42mM4gwMwDC0JAMg9mQGdaa52AAAAAElFTkSuQmCC");

    /** Starts screens with a parcelled intent, as Android does (the edit screen changes its list right after). */
    @Implements(Instrumentation.class)
    public static class ParcelingInstrumentation extends ShadowInstrumentation {
        @Implementation
        @Override
        protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder thread, IBinder token, Activity target,
                Intent intent, int requestCode, Bundle options) {
            // The platform step that moves a stream or capture output uri into the intent's
            // ClipData before the intent is sent.
            intent.migrateExtraStreamToClipData(who);
            Parcel parcel = Parcel.obtain();
            intent.writeToParcel(parcel, 0);
            // Rewinds to the start, or createFromParcel would begin reading past the data just
            // written.
            parcel.setDataPosition(0);
            return super.execStartActivity(who, thread, token, target, Intent.CREATOR.createFromParcel(parcel), requestCode, options);
        }
    }

    /** The media store as the chooser queries it; scan_file (the camera intent's file uri) adds a row. */
    public static class MediaProvider extends ContentProvider {
        /**
         * A null path gives an in-memory database, so each provider instance starts with an empty
         * images table.
         */
        SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            db.execSQL("create table images(_id integer primary key, _data text, mime_type text, date_modified integer)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // The uri is ignored: every query reads the single images table, with the caller's
            // projection, selection and sort order passed through.
            return db.query("images", columns, where, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the given uri, and that uri is later queried back by
            // the camera step.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        /**
         * Any method name adds a jpeg row for the given path, with modified time 0, and returns
         * its content uri under EXTRA_STREAM.
         */
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, insert(Media.EXTERNAL_CONTENT_URI, row(path, "image/jpeg", 0)));
            return out;
        }

        /**
         * The remaining provider operations do nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Test
    public void editWithTemplateAndPhotosIsSavedAndShown() throws Exception {
        login();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers MediaProvider under the authority media, the one MediaStore uris use.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Four rows: two real files with different times, a path with no file behind it, and a
        // gif; the chooser later lists only the two real png/jpeg files, newest first.
        for (ContentValues image : Arrays.asList(row(file("older.png"), "image/png", 100), row(file("newer.jpg"), "image/jpeg", 200),
                row("/gone/missing.png", "image/png", 300), row(file("other.gif"), "image/gif", 400))) {
            RuntimeEnvironment.getApplication().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, image);
        }
        ProductDetailedActivity detail = start(ProductDetailedActivity.class, product("1"));
        waitFor(() -> find(detail.getWindow().getDecorView(), "纯棉圆领短袖T恤") != null);
        click(detail, "编辑");
        EditProductActivity edit = next(detail);
        GridView grid = edit.findViewById(R.id.gridView);
        // Four cells: the add tile at position 0 and the product's three stored images.
        waitFor(() -> grid.getCount() == 4);
        assertEquals("产品图片 + 产品名称 纯棉圆领短袖T恤 型号 HM-T001 库存 2000 批发价 起批量 10 件 单价 39.00 起批量 50 件 单价 35.00"
                + " 起批量 200 件 单价 32.00 运费模板 全国包邮 上架出售 取消 保存", String.join(" ", texts(edit.findViewById(R.id.baseLayout))));

        edit.findViewById(R.id.tmpl).performClick();
        TemplateActivity template = next(edit);
        ListView templates = template.findViewById(R.id.listView);
        waitFor(() -> templates.getChildCount() == 2);
        // Picks the second of the two templates; back then delivers that choice to the editor.
        shadowOf(templates).performItemClick(1);
        back(edit, template);
        assertEquals("按件计费（首件10元）", text(edit, R.id.tmpl_name));

        GridView photos = choose(edit); // camera cell, newer.jpg, older.png
        assertEquals("拍照", texts(photos.getChildAt(0)).get(0));
        // older.png is checked before newer.jpg, so the selection order differs from the grid
        // order.
        photos.getChildAt(2).findViewById(R.id.check).performClick();
        photos.getChildAt(1).findViewById(R.id.check).performClick();
        ChoicePhotoActivity choice = (ChoicePhotoActivity) photos.getContext();
        click(choice, "预览");
        PreviewActivity preview = next(choice);
        // The preview opens on the first of the two selected images.
        assertEquals("1/2", text(preview, R.id.num));
        click(preview, "完成");
        back(choice, preview);
        back(edit, choice);
        // The two chosen photos are added: 4 cells become 6.
        waitFor(() -> grid.getCount() == 6);

        photos = choose(edit);
        // The camera cell starts ACTION_IMAGE_CAPTURE for a result instead of showing a screen.
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        ChoicePhotoActivity camera = (ChoicePhotoActivity) photos.getContext();
        ShadowActivity.IntentForResult shot = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // EXTRA_OUTPUT names a row in MediaProvider; reading it newest-first and writing PNG to
        // its _data path plays the part of the camera saving a shot.
        Cursor output = camera.getContentResolver().query((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), null, null, null, "_id desc");
        output.moveToFirst();
        write(new File(output.getString(output.getColumnIndex(Media.DATA))));
        // RESULT_OK tells the chooser the shot exists; back then gives its result to the editor.
        shadowOf(camera).receiveResult(shot.intent, Activity.RESULT_OK, null);
        back(edit, camera);
        // Add tile plus six images: three stored, two chosen, one shot.
        waitFor(() -> grid.getCount() == 7);

        // Cell 1 is the first image, so the preview counts 1 of the 6 images and offers delete.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        PreviewActivity delete = next(edit);
        assertEquals("1/6", text(delete, R.id.num));
        delete.findViewById(R.id.operate).performClick();
        assertEquals("1/5", text(delete, R.id.num)); // the first image deleted: the new first
        click(delete, "返回");
        back(edit, delete);
        // The deletion reaches the editor through the preview's result, leaving 6 cells.
        waitFor(() -> grid.getCount() == 6);

        ((EditText) edit.findViewById(R.id.product_name)).setText("纯棉圆领T恤");
        ((EditText) edit.findViewById(R.id.price3)).setText("30.00");
        click(edit, "保存");
        waitFor(edit::isFinishing);
        back(detail, edit);
        waitFor(() -> find(detail.getWindow().getDecorView(), "纯棉圆领T恤") != null);
        // The detail gallery now holds the five remaining images.
        assertEquals("1/5", text(detail, R.id.product_num));
        // The edited third tier price shows, and freight 10.00 comes from the per-piece template
        // picked earlier.
        assertTrue(texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("￥30.00", "运费:10.00")));
        // The server's tables are read while holding the lock on server.db.
        synchronized (server.db) {
            // Only the three local images were uploaded; the two stored paths left after deleting
            // the first one lead the list, followed by the three uploads.
            assertEquals(3, server.db.get("files").size());
            String images = (String) server.db.get("products").get(0).get("images");
            assertTrue(images, images.startsWith("product_image/org/p1b.jpg,product_image/org/p1c.jpg,product_image/org/"));
            assertEquals(5, images.split(",").length);
        }
    }

    @Test
    public void saveChecksFieldsUploadsOnlyLocalImagesAndSendsTiers() throws Exception {
        login();
        synchronized (server.db) {
            // A blank template id makes the template check the one that fails once the text fields
            // pass.
            server.db.get("products").get(0).put("tmpl_id", "");
        }
        EditProductActivity edit = start(EditProductActivity.class, product("1"));
        GridView grid = edit.findViewById(R.id.gridView);
        waitFor(() -> grid.getCount() == 4);
        // Each field is blanked alone and then restored, so each save fails on exactly that field,
        // in the order model, name, stock.
        String[] toasts = {"请填写型号", "请填写产品名称", "请填写库存数量"};
        int[] ids = {R.id.model, R.id.product_name, R.id.inventories};
        for (int i = 0; i < 3; i++) {
            EditText field = edit.findViewById(ids[i]);
            String text = field.getText().toString();
            field.setText("");
            click(edit, "保存");
            assertEquals(toasts[i], toast());
            field.setText(text);
        }
        click(edit, "保存");
        assertEquals("请选择运费模板", toast());
        edit.findViewById(R.id.tmpl).performClick();
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("tmpl_id", "2").putExtra("tmpl_name", "按件计费"));
        plainHttpFails(true);
        click(edit, "保存");  // a failed save keeps the form and closes its dialog
        // The network error toast is posted asynchronously, so it is waited for.
        waitFor(() -> edit.getString(R.string.network_error).equals(toast()));
        assertTrue(((BaseLayout) edit.findViewById(R.id.baseLayout)).isContent());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        plainHttpFails(false);
        grid.performItemClick(grid.getChildAt(1), 1, 0); // the preview hands back stored and local images mixed
        // Two local files around one stored path; only a.png and b.png should be uploaded, in that
        // order.
        ArrayList<String> kept = new ArrayList<String>(Arrays.asList(file("a.png"), "product_image/org/p1c.jpg", file("b.png")));
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("imageList", kept));
        ((EditText) edit.findViewById(R.id.price3)).setText("30.5");
        click(edit, "保存");

        Map<String, String> sent = new HashMap<String, String>(); // as the app's request cache keys it: url?k=v&k=v&
        waitFor(() -> {
            // The save request is found by its wholesale field; everything up to the last '?' is
            // dropped and the rest is split on '&', e.g. images=...&wholesale=[...]&.
            try (Cursor c = OperateSQLiteHelper.getInit(edit).mDatabase.rawQuery("select url from Json where url like '%wholesale=%'", null)) {
                for (String pair : c.moveToFirst() ? c.getString(0).replaceFirst(".*\\?", "").split("&") : new String[0]) {
                    sent.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                }
            }
            // Keeps polling until the request row exists.
            return !sent.isEmpty();
        });
        synchronized (server.db) {
            List<Map<String, Object>> files = server.db.get("files");
            // Uploads happen in image-list order.
            assertEquals(Arrays.asList("a.png", "b.png"), Arrays.asList(files.get(0).get("name"), files.get(1).get("name")));
            // Stored paths come first, then the uploaded paths in list order, each followed by a
            // comma: p1c, then a.png's path, then b.png's.
            assertEquals("product_image/org/p1c.jpg," + files.get(0).get("file_path") + "," + files.get(1).get("file_path") + ",", sent.get("images"));
            // Each tier is sent as a minimum and price string pair; the first two keep their
            // loaded values.
            assertEquals("[{\"minimum\":\"10\",\"price\":\"39.00\"},{\"minimum\":\"50\",\"price\":\"35.00\"},{\"minimum\":\"200\",\"price\":\"30.5\"}]",
                    sent.get("wholesale"));
        }
        // The template id delivered by the result intent is the one sent.
        assertEquals("2", sent.get("tmpl_id"));

        EditProductActivity one = start(EditProductActivity.class, product("2"));  // one tier: the other two stay blank
        waitFor(() -> ((BaseLayout) one.findViewById(R.id.baseLayout)).isContent());
        ((EditText) one.findViewById(R.id.model)).setText("HM-J002");
        click(one, "保存");
        waitFor(one::isFinishing);
        synchronized (server.db) {
            // The server stores only the one filled tier.
            assertEquals(1, ((List<?>) server.db.get("products").get(1).get("wholesale")).size());
        }
    }

    /** Opens the photo chooser from the add tile. */
    static GridView choose(EditProductActivity edit) {
        GridView grid = edit.findViewById(R.id.gridView);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ChoicePhotoActivity choice = next(edit);
        GridView photos = choice.findViewById(R.id.gridView);
        // The camera cell plus the two files the chooser lists.
        waitFor(() -> photos.getChildCount() == 3);
        return photos;
    }

    /**
     * The modified time decides newest-first ordering in the chooser.
     */
    static ContentValues row(String path, String mime, long modified) {
        ContentValues values = new ContentValues();
        values.put(Media.DATA, path);
        values.put(Media.MIME_TYPE, mime);
        values.put(Media.DATE_MODIFIED, modified);
        return values;
    }

    /**
     * A real file in the app cache dir, so the chooser and the upload can both read it; the path
     * is returned.
     */
    static String file(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        write(file);
        return file.getPath();
    }

    /**
     * try-with-resources closes the stream even when the write fails.
     */
    static void write(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(PNG);
        }
    }
}
