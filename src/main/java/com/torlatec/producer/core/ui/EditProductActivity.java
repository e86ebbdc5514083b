/*
 * Lets the user edit one product: it loads the product's details, fills the form and image grid,
 * uploads newly chosen photos one at a time, then submits the whole form. Work runs through the
 * handler: message 1 loads the details, message 2 posts the form and message 3 reports a failed
 * upload. The image state is split across three lists. The grid list holds every image behind an
 * empty add tile, pictures holds paths already on the server, and photos holds local paths still
 * to upload. The app-wide upload helper reports each finished upload to onUploadDone, which starts
 * the next upload or, after the last one, sends message 2.
 */
package com.torlatec.producer.core.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlatec.annotations.ViewUtils;
import com.torlatec.annotations.annotation.ContentView;
import com.torlatec.annotations.annotation.ViewInject;
import com.torlatec.annotations.annotation.event.OnClick;
import com.torlatec.producer.BaseApplication;
import com.torlatec.producer.R;
import com.torlatec.producer.adapter.EditProductAdapter;
import com.torlatec.producer.bean.Post;
import com.torlatec.producer.bean.ProductInfo;
import com.torlatec.producer.bean.UpLoad;
import com.torlatec.producer.interfaces.DataCallBack;
import com.torlatec.producer.json.JsonHelper;
import com.torlatec.producer.util.ActivityHelper;
import com.torlatec.producer.util.LoadingDialog;
import com.torlatec.producer.util.ToastUtil;
import com.torlatec.producer.util.UploadHelper;
import com.torlatec.producer.util.UserHelper;
import com.torlatec.producer.view.BaseLayout;
import com.torlatec.producer.view.ClearEditText;
import com.torlatec.producer.view.GridViewForScrollView;
import com.torlatec.producer.view.SwitchButton;
import com.torlatec.producer.volley.GetDataHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 编辑产品
 */
@ContentView(R.layout.activity_edit_product)
public class EditProductActivity extends BaseActivity implements DataCallBack, AdapterView.OnItemClickListener,
		BaseLayout.ClickListener, UploadHelper.OnUploadProcessListener {
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.model)
	ClearEditText model;
	@ViewInject(R.id.inventories)
	ClearEditText inventories;
	@ViewInject(R.id.product_name)
	ClearEditText product_name;
	@ViewInject(R.id.baseLayout)
	BaseLayout baseLayout;
	@ViewInject(R.id.gridView)
	GridViewForScrollView gridView;
	@ViewInject(R.id.minimum1)
	ClearEditText minimum1;
	@ViewInject(R.id.minimum2)
	ClearEditText minimum2;
	@ViewInject(R.id.minimum3)
	ClearEditText minimum3;
	@ViewInject(R.id.price1)
	ClearEditText price1;
	@ViewInject(R.id.price2)
	ClearEditText price2;
	@ViewInject(R.id.price3)
	ClearEditText price3;
	@ViewInject(R.id.unit1)
	TextView unit1;
	@ViewInject(R.id.unit2)
	TextView unit2;
	@ViewInject(R.id.unit3)
	TextView unit3;
	@ViewInject(R.id.tmpl_name)
	TextView tmpl_name;
	@ViewInject(R.id.showButton)
	SwitchButton showButton;
	@ViewInject(R.id.is_sale)
	LinearLayout is_sale;

	/**
	 * Comes from the loaded product or from the template picker (request 259); saveClick refuses
	 * to submit while it is empty.
	 */
	private String tmpl_id;
	// 产品ID
	private String product_id, factory_id;

	/**
	 * uploadList gathers the server path returned by each finished upload in this save; list backs
	 * the grid and always keeps an empty string at index 0 as the add tile.
	 */
	private ArrayList<String> uploadList, list;
	/**
	 * photos are local images not yet uploaded; pictures are images already stored on the server,
	 * sent back unchanged on submit.
	 */
	private List<String> photos, pictures;
	private EditProductAdapter adapter;
	/**
	 * Index into photos of the upload in progress, shared by saveClick, which resets it to 0, and
	 * onUploadDone, which advances it.
	 */
	private int position;
	private ProductInfo info;

	private final String PRODUCTINFO = "http://api.producer.example/producer/product/info";
	private final String UPLOAD = "http://app.producer.example/image/uploadTmp/product_image";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The upload helper is app-wide: it must not keep this screen.
		UploadHelper.getInstance().setOnUploadProcessListener(null);
	}

	@Override
	public void initData() {
		title.setText("编辑产品");
		// The launching intent must carry a "bundle" extra; getBundleExtra returns null without it
		// and this line would throw.
		product_id = getIntent().getBundleExtra("bundle").getString(
				"product_id");
		factory_id = UserHelper.init(this).getUserInfo().getFactory_id();
		pictures = new ArrayList<String>();
		photos = new ArrayList<String>();
		uploadList = new ArrayList<String>();
		list = new ArrayList<String>();
		// Paired with the reset in onDestroy, so upload results reach this screen only while it
		// exists.
		UploadHelper.getInstance().setOnUploadProcessListener(this);
		adapter = new EditProductAdapter(this);
		adapter.setList(list);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		baseLayout.setListener(this);
		// Loading goes through the handler, like the retry in onErrorClick, so the request starts
		// from the message queue after setup has finished.
		handler.sendEmptyMessage(1);
	}

	// 图片上传完成后提交
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 获取产品详情
				GetDataHelper.getData(EditProductActivity.this,
						774, false,
						PRODUCTINFO + "/" + product_id,
						EditProductActivity.this);
				break;
			case 2:// 提交内容到网站
				LoadingDialog.showLoading(EditProductActivity.this, "正在提交...");
				Map<String, String> map = new HashMap<String, String>();
				map.put("product_id", product_id);
				map.put("factory_id", factory_id);
				map.put("product_name", product_name.getText().toString()
						.trim());
				map.put("tmpl_id", tmpl_id);
				map.put("model", model.getText().toString().trim());
				map.put("inventories", inventories.getText().toString().trim());
				map.put("is_sale", showButton.isChecked() ? "1" : "0");

				// 商品图片
				StringBuffer buffer = new StringBuffer();
				// Existing images go first, then the new uploads, each followed by a comma:
				// pictures a,b with upload c give "a,b,c,".
				for (int i = 0; i < pictures.size(); i++) {
					buffer.append(pictures.get(i) + ",");
				}
				for (int i = 0; i < uploadList.size(); i++) {
					buffer.append(uploadList.get(i) + ",");
				}
				map.put("images", buffer.toString());

				// 组装批发规则
				String json = "[{\"minimum\":\""
						+ minimum1.getText().toString().trim() + "\",\"price\":\""
						+ price1.getText().toString().trim() + "\"},"
						+ "{\"minimum\":\""
						+ minimum2.getText().toString().trim() + "\",\"price\":\""
						+ price2.getText().toString().trim() + "\"},"
						+ "{\"minimum\":\""
						+ minimum3.getText().toString().trim() + "\",\"price\":\""
						+ price3.getText().toString().trim() + "\"}]";
				// Always sends three tiers in field order, with each field's trimmed text as a JSON
				// string, so a blank tier is sent as "".
				map.put("wholesale", json);
				// Posts the form under code 257, which onDataSuccess uses to recognise the submit
				// result.
				GetDataHelper.getData(EditProductActivity.this,
						257, false, PRODUCTINFO, map,
						EditProductActivity.this);
				break;
			case 3:
				LoadingDialog.closeLoading();
				ToastUtil.show(EditProductActivity.this, "图片上传失败");
				break;
			default:
				break;
			}
		};
	};

	public void setData() {
		// An empty product id in the response shows the empty view and leaves the form untouched.
		if (TextUtils.isEmpty(info.getProduct_id())) {
			baseLayout.showEmpty("暂无产品数据");
		} else {
			baseLayout.showContent();
			pictures.clear();
			list.clear();
			// 图片处理
			pictures.addAll(info.getGalleries());
			list.addAll(pictures);
			// The add tile goes back to index 0 after the images so grid positions stay shifted by
			// one.
			list.add(0, "");
			adapter.notifyDataSetChanged();

			model.setText(info.getModel());
			product_name.setText(info.getProduct_name());
			inventories.setText(info.getInventories());
			unit1.setText(info.getUnit());
			unit2.setText(info.getUnit());
			unit3.setText(info.getUnit());

			// Fills up to three tiers in response order. Extra tiers are ignored, and missing
			// tiers leave their fields as they were.
			if (info.getWholesales().size() > 0) {
				minimum1.setText(info.getWholesales().get(0).getMinimum());
				price1.setText(info.getWholesales().get(0).getPrice());
			}
			if (info.getWholesales().size() > 1) {
				minimum2.setText(info.getWholesales().get(1).getMinimum());
				price2.setText(info.getWholesales().get(1).getPrice());
			}
			if (info.getWholesales().size() > 2) {
				minimum3.setText(info.getWholesales().get(2).getMinimum());
				price3.setText(info.getWholesales().get(2).getPrice());
			}
			tmpl_id = info.getTmpl_id();
			tmpl_name.setText(info.getTmpl_name());

			is_sale.setVisibility(View.VISIBLE);
			// 是否上架
			if ("0".equals(info.getIs_sale())) {
				showButton.setChecked(false);
			} else if ("1".equals(info.getIs_sale())) {
				showButton.setChecked(true);
			} else {
				is_sale.setVisibility(View.GONE);
			}
		}
	}

	@OnClick({ R.id.back, R.id.sure })
	public void backClick(View v) {
		finish();
	}

	@OnClick(R.id.tmpl)
	public void tmplClick(View v) {
		ActivityHelper.init(this).startActivityForResult(TemplateActivity.class,
				259);
	}

	@OnClick(R.id.save)
	public void saveClick(View v) {
		// Checks run in order and only the first missing field is reported. The template is
		// checked via tmpl_id, not the shown name.
		if (TextUtils.isEmpty(model.getText().toString())) {
			ToastUtil.show(this, "请填写型号");
		} else if (TextUtils.isEmpty(product_name.getText().toString())) {
			ToastUtil.show(this, "请填写产品名称");
		} else if (TextUtils.isEmpty(inventories.getText().toString())) {
			ToastUtil.show(this, "请填写库存数量");
		} else if (TextUtils.isEmpty(tmpl_id)) {
			ToastUtil.show(this, "请选择运费模板");
		} else {
			// Cleared so paths from an earlier, failed save are not sent twice.
			uploadList.clear();
			// Only new local photos are uploaded; with none, the form is submitted straight away.
			if (photos.size() > 0) {
				position = 0;
				Map<String, String> param = new HashMap<String, String>();
				param.put("type", "product");
				UploadHelper.getInstance().uploadFile(photos.get(position),
						"product" + position, UPLOAD, param);
				LoadingDialog.showLoading(this, "图片上传中...");
			} else {
				handler.sendEmptyMessage(2);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle = new Bundle();
		// Position 0 is the add tile and opens the photo chooser; any other position previews the
		// images.
		if (position == 0) {
			bundle.putInt("size", 0);
			ActivityHelper.init(this).startActivityForResult(
					ChoicePhotoActivity.class, bundle,
					257);
		} else {
			bundle.putInt("position", position - 1);
			bundle.putInt("type", 1);
			// The add tile is taken out before the list is handed over, so the preview sees images
			// only and position - 1 points at the tapped one. It is put back right after.
			list.remove(0);
			bundle.putStringArrayList("imageList", list);
			ActivityHelper.init(this).startActivityForResult(
					PreviewActivity.class, bundle, 258);
			list.add(0, "");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 257:// 添加产品图
				// Chosen images count as new local photos and are appended after the existing grid
				// entries.
				ArrayList<String> imageList = data.getStringArrayListExtra("imageList");
				photos.addAll(imageList);
				list.addAll(imageList);
				adapter.notifyDataSetChanged();
				break;
			case 258:// 更新产品图
				// The preview returns the full image list after edits; the grid and both image
				// lists are rebuilt from it.
				list.clear();
				list.addAll(data.getStringArrayListExtra("imageList"));
				list.add(0, "");
				pictures.clear();
				photos.clear();
				for (int i = 1; i < list.size(); i++) {
					// Paths containing "product_image/org/" are treated as already on the server
					// and kept in pictures; every other path is queued in photos for upload.
					if (!list.get(i).contains("product_image/org/")) {
						photos.add(list.get(i));
					} else {
						pictures.add(list.get(i));
					}
				}

				adapter.notifyDataSetChanged();
				break;
			case 259:// 选择运费模板
				// Replaces the template id checked by saveClick along with the shown name.
				tmpl_id = data.getStringExtra("tmpl_id");
				tmpl_name.setText(data.getStringExtra("tmpl_name"));
				break;
			}
		}
	}

	@Override
	public void onDataSuccess(int type, int isNetwork, Object object) {
		switch (type) {
		case 774:// 产品详情
			// Any response other than a ProductInfo shows the error view, so the user can retry
			// through onErrorClick.
			if (object instanceof ProductInfo) {
				info = (ProductInfo) object;
				setData();
			} else {
				baseLayout.showError();
			}
			break;
		case 257:// 提交结果
			if (object instanceof Post) {
				setResult(RESULT_OK);
				finish();
			} else {
				ToastUtil.show(this, object);
			}
			// Closes the submit dialog on both outcomes; a non-Post answer leaves the form open
			// with its message shown.
			LoadingDialog.closeLoading();
			break;
		}
	}

	@Override
	public void onDataError(int type, String error) {
		// A failed submit keeps the form and closes its dialog; a failed load shows the error view.
		if (type == 257) {
			ToastUtil.show(this, getResources().getString(R.string.network_error));
			LoadingDialog.closeLoading();
		} else {
			baseLayout.showError();
		}
	}

	@Override
	public void onErrorClick() {
		baseLayout.showLoading();
		handler.sendEmptyMessage(1);
	}

	// 图片上传完成后//继续循坏上传图片
	@Override
	public void onUploadDone(int responseCode, String message) {
		// A response code other than 1, or a body that does not parse as UpLoad, stops the chain;
		// message 3 closes the dialog and reports the failure.
		if (responseCode != 1) {
			handler.sendEmptyMessage(3);
		} else {
			Object object = JsonHelper.DeserializeData(message, UpLoad.class);
			if (object instanceof UpLoad) {
				uploadList
						.add(((UpLoad) object).getFile_path());
				// Three photos lead to uploads 0, 1 and 2. After the third success position
				// becomes 3, which is not below 3, so the form is submitted.
				position++;
				if (position < photos.size()) {
					Map<String, String> param = new HashMap<String, String>();
					param.put("type", "product");
					UploadHelper.getInstance().uploadFile(
							photos.get(position), "product",
							UPLOAD, param);
				} else {
					// Reached only after every photo uploaded, so uploadList then holds one path
					// per photo in photos order.
					LoadingDialog.closeLoading();
					handler.sendEmptyMessage(2);
				}
			} else {
				handler.sendEmptyMessage(3);
			}
		}
	}

	@Override
	public void onUploadProcess(int uploadSize) {
	}

	@Override
	public void initUpload(int fileSize) {
	}
}
