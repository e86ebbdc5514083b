/*
 * Checks the product detail screen and related code against ScreenTest's server. Screens are
 * started with a product bundle and checked once their text appears, since data arrives
 * asynchronously; open wraps that wait. The delete test uses plainHttpFails to make the first
 * attempt fail before the real one succeeds. The serializer and preview checks need no server: one
 * calls JsonHelper on literal replies, the other starts PreviewActivity with a ready image list.
 */
package com.torlatec.producer.product;

import static com.torlatec.producer.product.ProductListTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.torlatec.producer.R;
import com.torlatec.producer.ScreenTest;
import com.torlatec.producer.bean.*;
import com.torlatec.producer.core.ui.*;
import com.torlatec.producer.json.JsonHelper;
import com.torlatec.producer.view.BaseLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;

/** The product detail screen and deleting from it; then the serializers and PreviewActivity's counter. */
public class ProductDetailTest extends ScreenTest {

    @Test
    public void detailShowsGalleryPricesParamsAndInfoPage() {
        login();
        ProductDetailedActivity detail = open("1", "纯棉圆领短袖T恤");
        // Current image over total, counted from 1.
        assertEquals("1/3", text(detail, R.id.product_num));
        ViewPager pager = detail.findViewById(R.id.viewPager);
        pager.setCurrentItem(1);
        assertEquals("2/3", text(detail, R.id.product_num));
        // Each range ends one below the next tier's minimum (10-49, 50-199), and the last is
        // open-ended.
        assertEquals(Arrays.asList("￥39.00", "10-49件", "￥35.00", "50-199件", "￥32.00", "≥200件"), texts(detail.findViewById(R.id.content)));
        assertEquals(Arrays.asList("面料", "95%棉 5%氨纶", "尺码", "S M L XL XXL", "颜色", "白色 黑色 灰色"),
                texts(detail.findViewById(R.id.product_parameter)));
        assertTrue(texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("库存:2000", "销量:356", "运费:0.00", "下架")));
        // No review note for this product.
        assertEquals(View.GONE, detail.findViewById(R.id.status_Layout).getVisibility());
        WebView info = (WebView) ((ViewGroup) detail.findViewById(R.id.detailed)).getChildAt(0);
        assertEquals("http://app.vendor.example/product/info/1", shadowOf(info).getLastLoadedUrl());

        // Gallery pages are tagged with their index, so tag 1 is the second image.
        pager.findViewWithTag(1).performClick();
        PreviewActivity preview = next(detail);
        assertEquals("2/3", text(preview, R.id.num));
        // Opened from the detail screen, the preview shows no delete control.
        assertEquals(View.GONE, preview.findViewById(R.id.operate).getVisibility());

        // A single tier has no upper bound.
        assertEquals(Arrays.asList("￥58.00", "≥20件"), texts(open("2", "修身牛仔长裤").findViewById(R.id.content)));
        detail = open("17", "男士工装夹克");
        // Product 17 shows its review note and hides the modify control.
        assertEquals(Arrays.asList("审核说明：", "产品图片不清晰，请重新上传"), texts(detail.findViewById(R.id.status_Layout)));
        assertEquals(View.GONE, detail.findViewById(R.id.modify).getVisibility());
    }

    @Test
    public void deletedProductLeavesTheList() {
        login();
        ProductActivity screen = start(ProductActivity.class, null);
        ListView list = screen.findViewById(R.id.listView);
        waitFor(() -> names(list).equals(OFF));
        // Adapter position 3 is the third product, because position 0 is the list header.
        list.performItemClick(row(list, 2), 3, 0);
        ProductDetailedActivity detail = next(screen);
        waitFor(() -> find(detail.getWindow().getDecorView(), "儿童羽绒马甲") != null);
        plainHttpFails(true);
        click(detail, "删除");  // a failed delete keeps the page and closes its dialog
        confirm("您确定要删除该产品吗？");
        waitFor(() -> detail.getString(R.string.network_error).equals(toast()));
        assertTrue(((BaseLayout) detail.findViewById(R.id.baseLayout)).isContent());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        plainHttpFails(false);
        click(detail, "删除");
        confirm("您确定要删除该产品吗？");
        waitFor(detail::isFinishing);
        assertEquals("操作成功", toast());
        back(screen, detail);
        // The other two off-sale products remain, in their order.
        waitFor(() -> names(list).equals(Arrays.asList("加绒保暖卫裤", "羊毛呢大衣")));
        synchronized (server.db) {
            assertTrue(server.db.get("products").stream().noneMatch(p -> "15".equals(p.get("product_id"))));
        }
    }

    @Test
    public void serializersGiveTheMessageOnAFailureAndEmptyOnMissingKeys() {
        // For each bean type, a failure reply gives its message and a result with missing keys
        // gives the empty string.
        for (Class<?> type : Arrays.asList(Product.class, ProductDetailed.class, ProductInfo.class, UpLoad.class)) {
            assertEquals("产品不存在", JsonHelper.DeserializeData("{\"code\":1,\"message\":\"产品不存在\"}", type));
            assertEquals("", JsonHelper.DeserializeData(reply("{\"product_id\":\"1\"}"), type));
        }
        // An empty product page is an empty list, not an error.
        assertEquals(new ArrayList<Product>(), JsonHelper.DeserializeData(reply("{\"total\":\"0\"}"), Product.class));
        assertEquals("", JsonHelper.DeserializeData(reply("{\"total\":\"1\",\"list\":[{\"product_id\":\"1\"}]}"), Product.class));
        // An empty upload array yields the envelope's message.
        assertEquals("成功", JsonHelper.DeserializeData(reply("[]"), UpLoad.class));
        // With several uploads, only the first element comes back.
        Object upload = JsonHelper.DeserializeData(reply("[{\"file_path\":\"product_image/org/a.png\"},{\"file_path\":\"b\"}]"), UpLoad.class);
        assertEquals("product_image/org/a.png", ((UpLoad) upload).getFile_path());
    }

    @Test
    public void previewCounterFollowsDeletesToTheEnd() {
        // type 1 opens the preview with delete enabled; position 2 starts on the last of three
        // images.
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        bundle.putInt("position", 2);
        bundle.putStringArrayList("imageList", new ArrayList<String>(Arrays.asList("/a.png", "/b.png", "/c.png")));
        PreviewActivity preview = start(PreviewActivity.class, bundle);
        List<String> seen = new ArrayList<String>();
        for (int i = 0; i < 3; i++) {
            preview.findViewById(R.id.operate).performClick();
            seen.add(text(preview, R.id.num) + "@" + ((ViewPager) preview.findViewById(R.id.viewPager)).getCurrentItem());
        }
        // Deleting the last image moves to the new last one (2/2 at index 1); deleting down to
        // none shows 0/0 at index 0.
        assertEquals(Arrays.asList("2/2@1", "1/1@0", "0/0@0"), seen);
        preview.onBackPressed();
        // Back returns the emptied list as the result.
        assertEquals(new ArrayList<String>(), shadowOf(preview).getResultIntent().getStringArrayListExtra("imageList"));
    }

    private static String reply(String result) {
        return "{\"code\":0,\"message\":\"成功\",\"result\":" + result + "}";
    }

    private ProductDetailedActivity open(String id, String name) {
        ProductDetailedActivity detail = start(ProductDetailedActivity.class, product(id));
        waitFor(() -> find(detail.getWindow().getDecorView(), name) != null);
        return detail;
    }
}
