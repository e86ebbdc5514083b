/*
 * Shows one of the factory's products and lets the user list, delist, edit or delete it. initData
 * reads the product id from the launching intent and posts message 1 to the handler, which
 * requests the details under response code 517. onDataSuccess stores the result in detailed, and
 * setData fills the image pager, prices, parameters, web description and listing button.
 * Confirming a dialog posts message 2 or 3, whose reply comes back under code 257 and on success
 * returns RESULT_OK and closes the page. The edit screen is also started with request code 257,
 * and an OK result from it reloads the details.
 */
package com.torlatec.producer.core.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.torlatec.annotations.ViewUtils;
import com.torlatec.annotations.annotation.ContentView;
import com.torlatec.annotations.annotation.ViewInject;
import com.torlatec.annotations.annotation.event.OnClick;
import com.torlatec.producer.BaseApplication;
import com.torlatec.producer.R;
import com.torlatec.producer.adapter.ProductPagerAdapter;
import com.torlatec.producer.bean.Gallery;
import com.torlatec.producer.bean.Post;
import com.torlatec.producer.bean.ProductDetailed;
import com.torlatec.producer.bean.Wholesale;
import com.torlatec.producer.interfaces.DataCallBack;
import com.torlatec.producer.util.ActivityHelper;
import com.torlatec.producer.util.LoadingDialog;
import com.torlatec.producer.util.ScreenHelper;
import com.torlatec.producer.util.ToastUtil;
import com.torlatec.producer.util.UserHelper;
import com.torlatec.producer.view.BaseLayout;
import com.torlatec.producer.view.EllipsizeText;
import com.torlatec.producer.volley.GetDataHelper;
import com.torlatec.producer.volley.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 产品明细
 *
 */
@ContentView(R.layout.activity_product_detailed)
public class ProductDetailedActivity extends BaseActivity implements ViewPager.OnPageChangeListener, DataCallBack, BaseLayout.ClickListener, SweetAlertDialog.OnSweetClickListener {

    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.viewPager)
    ViewPager viewPager;                    //商品图片
    @ViewInject(R.id.product_num)
    TextView product_num;                   //图片页码
    @ViewInject(R.id.product_name)
    EllipsizeText product_name;             //名称
    @ViewInject(R.id.content)
    LinearLayout content;                   //批发价格
    @ViewInject(R.id.inventories)
    TextView inventories;                   //库存
    @ViewInject(R.id.order_num)
    TextView order_num;                     //销量
    @ViewInject(R.id.shipping_fee)
    TextView shipping_fee;                  //运费
    @ViewInject(R.id.modify)
    LinearLayout modify;                    //上架/下架
    @ViewInject(R.id.modify_text)
    TextView modify_text;                   //上架/下架文字
    @ViewInject(R.id.modify_icon)
    ImageView modify_icon;                  //上架/下架图标
    @ViewInject(R.id.detailed)
    LinearLayout detailedContent;           //产品详情
    @ViewInject(R.id.product_parameter)
    LinearLayout product_parameter;         //产品参数
    @ViewInject(R.id.status_Layout)
    LinearLayout status_Layout;
    @ViewInject(R.id.status_info)
    TextView status_info;
    @ViewInject(R.id.baseLayout)
    BaseLayout baseLayout;

    /**
     * Each base URL gets the product id appended when the handler builds a request.
     */
    private final String PRODUCTDETAILED = "http://api.vendor.example/producer/product/details/";
    private final String SALE = "http://api.vendor.example/producer/product/sale/";
    private final String DELETE = "http://api.vendor.example/producer/product/delete/";

    private ProductDetailed detailed;
    private List<Gallery> galleryList;      //产品美图
    private ProductPagerAdapter adapter;
    private LayoutInflater inflater;        //布局
    private WebView webView;
    private String product_id;
    private String factory_id;
    /**
     * 0 means not on sale, 1 on sale, and 2 any other is_sale value; setData sets it and click
     * reads it to pick the dialog text and tag.
     */
    private int isSale;                      //是否在售

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.getInstance().addActivity(this);
        ViewUtils.inject(this);
        initData();
    }

    @Override
    protected void onStop() {
        // Pending requests made with this activity are cancelled through RequestManager whenever
        // the page stops.
        super.onStop();
        RequestManager.cancelAll(this);
    }

    @Override
    public void initData() {
        title.setText("产品详情");
        factory_id = UserHelper.init(this).getUserInfo().getFactory_id();
        // Precondition: the launching intent carries a Bundle extra named "bundle" with a
        // product_id string. The id is reused for every request and for the edit screen.
        product_id = getIntent().getBundleExtra("bundle").getString("product_id");
        inflater = LayoutInflater.from(this);
        product_num.setMaxLines(2);
        // The params object is changed in place before the first layout pass, so the pager gets
        // equal width and height from the same getBestLength(480) value.
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        layoutParams.width = ScreenHelper.init(this).getBestLength(480);
        layoutParams.height = ScreenHelper.init(this).getBestLength(480);
        // One WebView is created per activity and reused on every setData call; it is attached to
        // the detail container only once data arrives.
        webView = new WebView(this);
        WebSettings webSettings = webView.getSettings();
        // 设置与Js交互的权限
        webSettings.setJavaScriptEnabled(true);
        // 不显示缩放控件
        webSettings.setBuiltInZoomControls(false);
        // 设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        galleryList = new ArrayList<Gallery>();
        adapter = new ProductPagerAdapter(this);
        adapter.setGalleryList(galleryList);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);

        baseLayout.setListener(this);
        // Every load uses message 1: the first one, a retry after an error, and a reload after an
        // edit.
        handler.sendEmptyMessage(1);
    }

    /**
     * Renders detailed into the views. It is called only from onDataSuccess after a 517 response,
     * so it can run again after a reload, and it clears each dynamic container first. A blank
     * product id counts as no product and shows the empty view.
     */
    @SuppressWarnings("deprecation")
    public void setData() {
        if (!TextUtils.isEmpty(detailed.getProduct_id())) {
            baseLayout.showContent();
            // The adapter holds this same list instance, so clearing the list, refilling it and
            // notifying is how the pager gets the new images. The counter restarts at the first
            // page; for example, five images give "1/5".
            galleryList.clear();
            galleryList.addAll(detailed.getGalleries());
            product_num.setText("1/" + galleryList.size());
            adapter.notifyDataSetChanged();

            product_name.setText(detailed.getProduct_name());
            shipping_fee.setText("运费:" + detailed.getShipping_fee());
            inventories.setText("库存:" + detailed.getInventories());
            order_num.setText("销量:" + detailed.getOrder_num());

            // Audit status "2" hides the notice; any other value, including null, shows the audit
            // remark.
            if (!"2".equals(detailed.getAudit_status())) {
                status_Layout.setVisibility(View.VISIBLE);
                status_info.setText(detailed.getAudit_remark());
            } else {
                status_Layout.setVisibility(View.GONE);
            }

            content.removeAllViews();
            // A single wholesale tier is shown as one large red price followed by its grey name.
            if (detailed.getWholesales().size() == 1) {
                TextView price = new TextView(this);
                price.setText("￥" + detailed.getWholesales().get(0).getPrice());
                price.setTextSize(18);
                price.setTextColor(getResources().getColor(R.color.red));
                TextView name = new TextView(this);
                name.setText(detailed.getWholesales().get(0).getName());
                name.setTextSize(12);
                name.setTextColor(getResources().getColor(R.color.gray));
                name.setPadding(ScreenHelper.init(this).dip2pix(10), 0, 0, 0);

                content.addView(price);
                content.addView(name);
            } else {
                // With any other tier count, three equal-weight columns are built. Missing tiers
                // become blank cells, and tiers past the third are not shown. With two tiers, i=0
                // and i=1 fill cells and i=2 adds an empty one; with zero tiers all three cells
                // are blank.
                for (int i = 0; i < 3; i++) {
                    if (detailed.getWholesales().size() <= i) {
                        addWholesales(null);
                    } else {
                        addWholesales(detailed.getWholesales().get(i));
                    }
                }
            }

            product_parameter.removeAllViews();
            for (int i = 0; i < detailed.getParams().size(); i++) {
                addParameter(detailed.getParams().get(i));
            }

            webView.loadUrl("http://app.vendor.example/product/info/" + detailed.getProduct_id());
            // Removing before adding keeps the reused WebView attached only once on later calls.
            // The first time, it is not yet a child and removeView does nothing.
            detailedContent.removeView(webView);
            detailedContent.addView(webView);

            modify.setVisibility(View.VISIBLE);
            // is_sale "0" offers listing and "1" offers delisting; any other value hides the
            // button. isSale records which case applied, for the click handler.
            if ("0".equals(detailed.getIs_sale())) {
                isSale = 0;
                modify_icon.setBackgroundResource(R.drawable.icon_sell_product);
                modify_text.setText("上架");
            } else if ("1".equals(detailed.getIs_sale())) {
                isSale = 1;
                modify_icon.setBackgroundResource(R.drawable.icon_shelf_product);
                modify_text.setText("下架");
            } else {
                isSale = 2;
                modify.setVisibility(View.GONE);
            }
        } else {
            baseLayout.showEmpty("暂无产品数据");
        }

    }

    /**
     * Appends one cell to the price row; a width of 0 with weight 1 splits the row evenly among
     * the cells. A null tier adds the inflated layout without setting its texts.
     */
    public void addWholesales(Wholesale wholesale) {
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.item_product_wholesales, null);
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.weight = 1;
        view.setLayoutParams(layout);
        view.setGravity(Gravity.CENTER);
        TextView name;
        TextView price;

        if (wholesale == null) {
            content.addView(view);
        } else {
            name = (TextView) view.findViewById(R.id.name);
            price = (TextView) view.findViewById(R.id.price);

            name.setText(wholesale.getName());
            price.setText("￥" + wholesale.getPrice());

            content.addView(view);
        }
    }

    /**
     * Appends one inflated name/value row to the parameter list; the caller clears the list first.
     */
    public void addParameter(ProductDetailed.Param param) {
        View view = inflater.inflate(R.layout.item_product_parameter, null);

        TextView name = (TextView) view.findViewById(R.id.name);
        TextView value = (TextView) view.findViewById(R.id.value);

        name.setText(param.name);
        value.setText(param.value);

        product_parameter.addView(view);
    }

    @OnClick(R.id.back)
    public void backClick(View view) {
        finish();
    }

    /**
     * Edit opens the edit screen for this product. Modify and delete only open a confirmation
     * dialog; the request is sent from onClick(SweetAlertDialog) once the user confirms.
     */
    @OnClick({R.id.modify, R.id.edit, R.id.delete})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.edit:
                Bundle bundle = new Bundle();
                bundle.putString("product_id", product_id);
                ActivityHelper.init(this).startActivityForResult(EditProductActivity.class, bundle, 257);
                break;
            case R.id.modify:
                SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
                dialog.show();
                dialog.showCancelButton(true);
                // The tag set here is what onClick reads to choose the request.
                if (isSale == 0) {
                    dialog.setTag("SELL");
                    dialog.setContentText("您确定要上架该产品吗？");
                } else if (isSale == 1) {
                    dialog.setTag("SHELF");
                    dialog.setContentText("您确定要下架该产品吗？");
                }
                dialog.setConfirmClickListener(this);
                break;
            case R.id.delete:
                SweetAlertDialog deleteDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
                deleteDialog.setTag("DELETE");
                deleteDialog.show();
                deleteDialog.showCancelButton(true);
                deleteDialog.setContentText("您确定要删除该产品吗？");
                deleteDialog.setConfirmClickListener(this);
                break;
            default:
                break;
        }
    }

    /**
     * Turns message codes into requests. Message 1 loads the details under code 517, 2 sends the
     * sale change with arg1 as the new is_sale value, and 3 deletes. Messages 2 and 3 both reply
     * under code 257 and show a loading dialog.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Map<String, String> map = new HashMap<String, String>();
            switch (msg.what) {
                case 1:
                    GetDataHelper.getData(ProductDetailedActivity.this, 517, false, PRODUCTDETAILED + product_id, ProductDetailedActivity.this);
                    break;
                case 2:
                    map.put("product_id", product_id);
                    map.put("factory_id", factory_id);
                    map.put("is_sale", msg.arg1 + "");
                    GetDataHelper.getData(ProductDetailedActivity.this, 257, true, SALE + product_id, map, ProductDetailedActivity.this);
                    LoadingDialog.showLoading(ProductDetailedActivity.this, null);
                    break;
                case 3:
                    map.put("product_id", product_id);
                    map.put("factory_id", factory_id);
                    GetDataHelper.getData(ProductDetailedActivity.this, 257, true, DELETE + product_id, map, ProductDetailedActivity.this);
                    LoadingDialog.showLoading(ProductDetailedActivity.this, null);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Positions are zero-based, so the third image of five shows "3/5".
     */
    @Override
    public void onPageSelected(int position) {
        product_num.setText((position + 1) + "/" + galleryList.size());
    }

    /**
     * A retry from the error view repeats the initial load.
     */
    @Override
    public void onErrorClick() {
        baseLayout.showLoading();
        handler.sendEmptyMessage(1);
    }

    /**
     * Only an OK result for request 257, the edit screen, reloads the details so the edits show
     * up.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 257:
                    baseLayout.showLoading();
                    handler.sendEmptyMessage(1);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDataSuccess(int responseCode, int isNetwork, Object object) {
        // For code 517, anything other than a ProductDetailed object counts as an error. For code
        // 257, a sale or delete result, a Post means success and anything else is shown as a
        // toast.
        switch (responseCode) {
            case 517:
                if (object instanceof ProductDetailed) {
                    detailed = (ProductDetailed) object;
                    setData();
                } else {
                    baseLayout.showError();
                }
                break;
            case 257:
                if (object instanceof Post) {
                    ToastUtil.show(this, "操作成功");
                    // Reports RESULT_OK to the caller before closing the page.
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    ToastUtil.show(this, object);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDataError(int responseCode, String message) {
        // A failed sale or delete keeps the page and closes its dialog; a failed load shows the
        // error view.
        if (responseCode == 257) {
            ToastUtil.show(this, getResources().getString(R.string.network_error));
            LoadingDialog.closeLoading();
        } else {
            baseLayout.showError();
        }
    }

    /**
     * Maps the confirmed dialog's tag to a handler message: DELETE sends 3, SELL sends 2 with arg1
     * 1 to put the product on sale, and SHELF sends 2 with arg1 0 to take it off.
     */
    @Override
    public void onClick(SweetAlertDialog sweetAlertDialog) {
        Message msg = handler.obtainMessage();
        if ("DELETE".equals(sweetAlertDialog.getTag().toString())) {
            msg.what = 3;
        } else if ("SELL".equals(sweetAlertDialog.getTag().toString())) {
            msg.what = 2;
            msg.arg1 = 1;
        } else if ("SHELF".equals(sweetAlertDialog.getTag().toString())) {
            msg.what = 2;
            msg.arg1 = 0;
        }

        handler.sendMessage(msg);
    }
}
