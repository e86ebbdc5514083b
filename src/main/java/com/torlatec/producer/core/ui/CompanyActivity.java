/*
 * Loads the signed-in factory's company record, shows it in an editable form and saves it back,
 * optionally uploading a new logo first. Every network step goes through the handler's message
 * codes: 1 loads details, 2 posts the form, 3 uploads the chosen logo and 4 reports an upload
 * failure. A save with a new image runs 3, then onUploadDone stores the returned file path in url
 * and sends 2, so the form post carries the new logo; without a new image the save goes straight
 * to 2. Request type 518 marks the load and 257 the save in the data callbacks, which route
 * results to the form, the error view or a toast.
 */
package com.torlatec.producer.core.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.torlatec.annotations.ViewUtils;
import com.torlatec.annotations.annotation.ContentView;
import com.torlatec.annotations.annotation.ViewInject;
import com.torlatec.annotations.annotation.event.OnClick;
import com.torlatec.producer.BaseApplication;
import com.torlatec.producer.R;
import com.torlatec.producer.bean.Company;
import com.torlatec.producer.bean.Post;
import com.torlatec.producer.bean.UpLoad;
import com.torlatec.producer.interfaces.DataCallBack;
import com.torlatec.producer.json.JsonHelper;
import com.torlatec.producer.util.ActivityHelper;
import com.torlatec.producer.util.BitmapUtils;
import com.torlatec.producer.util.CommonHelper;
import com.torlatec.producer.util.LoadingDialog;
import com.torlatec.producer.util.ScreenHelper;
import com.torlatec.producer.util.ToastUtil;
import com.torlatec.producer.util.UploadHelper;
import com.torlatec.producer.util.UserHelper;
import com.torlatec.producer.view.BaseLayout;
import com.torlatec.producer.view.ClearEditText;
import com.torlatec.producer.volley.GetDataHelper;
import com.torlatec.producer.volley.RequestManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 企业信息页面
 */
@ContentView(R.layout.activity_company)
public class CompanyActivity extends BaseActivity implements BaseLayout.ClickListener , DataCallBack , UploadHelper.OnUploadProcessListener {

	@ViewInject(R.id.baseLayout)
	BaseLayout baseLayout;
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.company_logo)
	ImageView company_logo;
	@ViewInject(R.id.company_name)
	TextView company_name;
	@ViewInject(R.id.region_name)
	TextView region_name;
	@ViewInject(R.id.company_tel)
	ClearEditText company_tel;
	@ViewInject(R.id.detailed_address)
	ClearEditText detailed_address;
	@ViewInject(R.id.operate)
	LinearLayout operate;
	@ViewInject(R.id.operate_text)
	TextView operate_text;
	
	// 新选择的图片
	private String path;
	// 上传后的logo地址
	private String url;
	private Bitmap bitmap;
	// 更改后的区域id
	private String regions_id;
	// 企业数据
	private Company company;
	/**
	 * Read once in initData from the stored user info and appended to both the details request and
	 * the update request.
	 */
	private String factory_id;
	
	/**
	 * Load and update use the same endpoint; the save is told apart by request type 257 and the
	 * parameter map sent with it.
	 */
	private final String COMPANY = "http://api.vendor.example/producer/details/";
	private final String UPDATE = "http://api.vendor.example/producer/details/";
	private final String UPLOAD = "http://app.vendor.example/image/uploadTmp/factory_logo";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);
		initData();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Drops pending requests queued under this activity when it leaves the screen.
		RequestManager.cancelAll(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the pixels of a locally chosen logo; the isRecycled check avoids recycling the
		// same bitmap twice.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		// The upload helper is app-wide: it must not keep this screen.
		UploadHelper.getInstance().setOnUploadProcessListener(null);
	}
	
	@Override
	public void initData() {
		factory_id = UserHelper.init(this).getUserInfo().getFactory_id();
		title.setText("企业信息");
		operate.setVisibility(View.VISIBLE);
		operate_text.setText("保存");
		
		// Registers for upload callbacks before any save can start; onDestroy clears the
		// registration again.
		UploadHelper.getInstance().setOnUploadProcessListener(this);
		
		ViewGroup.LayoutParams params = company_logo.getLayoutParams();
		params.width = ScreenHelper.init(this).getBestLength(77);
		params.height = ScreenHelper.init(this).getBestLength(77);
		
		baseLayout.setListener(this);
		// The first load goes through message 1, the same path onErrorClick uses for retries.
		handler.sendEmptyMessage(1);
	}

	/**
	 * 显示企业数据
	 */
	public void setData() {
		// A record without a company id counts as no data and shows the empty view instead of the
		// form.
		if (TextUtils.isEmpty(company.getCompany_id())) {
			baseLayout.showEmpty("暂无企业数据");
		} else {
			baseLayout.showContent();
			// Seeding regions_id from the loaded record lets a save pass the region check without
			// choosing a region again.
			regions_id = company.getRegion_id();
			company_name.setText(company.getCompany_name());
			region_name.setText(company.getRegion());
			company_tel.setText(company.getCompany_tel());
			detailed_address.setText(company.getAddress());
			
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(company_logo, R.drawable.factory_logo_default, R.drawable.factory_logo_default);
			// The default factory logo is both the loading and the failure image, and the logo
			// address is passed through changeUrl before the request.
			RequestManager.getImageLoader().get(CommonHelper.with().changeUrl(company.getCompany_logo(), "Company"), listener, ScreenHelper.init(this).getBestLength(77), ScreenHelper.init(this).getBestLength(77));
		}
	}
	
	@OnClick(value = { R.id.back })
	public void backClick(View v) {
		finish();
	}

	@OnClick(value = { R.id.operate })
	public void operateClick(View v) {
		// Checks run in the order name, region, telephone, and only the first missing field is
		// reported; the address may be empty.
		if (TextUtils.isEmpty(company_name.getText().toString())) {
			ToastUtil.show(this, "请填写公司名称");
		} else if (TextUtils.isEmpty(regions_id)) {
			ToastUtil.show(this, "请选择所在地区");
		} else if (TextUtils.isEmpty(company_tel.getText().toString())) {
			ToastUtil.show(this, "请填写固定电话");
		} else {
			// An empty path means no new logo was picked, so the form is posted at once; otherwise
			// the upload runs first and onUploadDone posts the form.
			if (TextUtils.isEmpty(path)) {
				handler.sendEmptyMessage(2);
			} else {
				handler.sendEmptyMessage(3);
			}
			// The dialog is shown in both branches and closed later by onDataSuccess, onDataError
			// or message 4.
			LoadingDialog.showLoading(this, "正在提交...");
		}
	}
	
	@OnClick(value = { R.id.logoLayout })
	public void logoClick(View v) {
		Bundle bundle = new Bundle();
		bundle.putInt("size", 1);
		ActivityHelper.init(this).startActivityForResult(ChoicePhotoActivity.class, bundle, 258);
	}

	@OnClick(value = { R.id.regionLayout })
	public void regionClick(View v) {
		Bundle bundle = new Bundle();
		bundle.putInt("type", 1);
		// Request code 257 brings back the region name and id; it is separate from data request
		// type 257, which the save uses.
		ActivityHelper.init(this).startActivityForResult(CityActivity.class, bundle, 257);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 257:
				// 公司所在地区
				region_name.setText(data.getStringExtra("name"));
				regions_id = data.getStringExtra("regions_id");
				break;
			case 258:
				//企业logo 
				try {
					// Only the first selected image is used; the preview is scaled down while path
					// keeps the full file for upload.
					if (data != null && data.getStringArrayListExtra("imageList").size() > 0) {
						path = data.getStringArrayListExtra("imageList").get(0);
						bitmap = null;
						bitmap = BitmapUtils.zoomBitmap(path, ScreenHelper.init(this).getBestLength(101), ScreenHelper.init(this).getBestLength(101));
						company_logo.setImageBitmap(bitmap);

					}
				} catch (Exception e) {
					e.printStackTrace();
					// Clearing path after a failure makes the next save skip the upload.
					path = "";
					ToastUtil.show(this, "图片选择失败，请重新选择");
				}
				break;
			}
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				GetDataHelper.getData(CompanyActivity.this, 518, false, COMPANY + factory_id, CompanyActivity.this);
				break;
			case 2:
				Map<String, String> map = new HashMap<String, String>();
				// url is set only after a successful upload, so logo is sent only when an image
				// was uploaded from this screen.
				if (!TextUtils.isEmpty(url)) {
					map.put("logo", url);
				}
				map.put("factory_name", company_name.getText().toString().trim());
				map.put("region_id", regions_id);
				map.put("address", detailed_address.getText().toString().trim());
				// Full-width dashes typed into the phone field become ASCII hyphens before
				// sending.
				map.put("tel", company_tel.getText().toString().replace("－", "-").trim());
				GetDataHelper.getData(CompanyActivity.this, 257, true, UPDATE + factory_id, map, CompanyActivity.this);
				break;
			case 3:
				// The outcome arrives through onUploadDone, which then sends either 2 or 4.
				UploadHelper.getInstance().uploadFile(path, "factory", UPLOAD, null);
				break;
			case 4:
				LoadingDialog.closeLoading();
				ToastUtil.show(CompanyActivity.this, "上传失败，请稍后再试");
				break;
			}
		}
	};

	@Override
	public void onErrorClick() {
		baseLayout.showLoading();
		handler.sendEmptyMessage(1);
	}

	@Override
	public void onDataSuccess(int type, int isNetwork, Object object) {
		switch (type) {
		case 257:
			// 修改企业信息
			if(object instanceof Post){
				finish();
			}else{
				ToastUtil.show(this, object);
			}
			LoadingDialog.closeLoading();
			break;
		case 518:
			// Anything other than a parsed Company shows the error view.
			if (object instanceof Company) {
				company = (Company) object;
				setData();
			} else {
				baseLayout.showError();
			}
			break;
		}
	}

	@Override
	public void onDataError(int type, String error) {
		// A failed save keeps the form; a failed load shows the error view.
		if (type == 257) {
			ToastUtil.show(this, getResources().getString(R.string.network_error));
		} else {
			baseLayout.showError();
		}
		LoadingDialog.closeLoading();
	}

	@Override
	public void initUpload(int fileSize) {

	}

	@Override
	public void onUploadDone(int responseCode, String message) {
		// 1 表示上传成功
		if (responseCode == 1) {
			// A response that does not parse into UpLoad counts as a failure and goes to message
			// 4.
			Object object = JsonHelper.DeserializeData(message, UpLoad.class);
			if (object instanceof UpLoad) {
				url = ((UpLoad) object).getFile_path();
				// Sending through the handler runs the form post on the thread that created the
				// handler, the main thread.
				handler.sendEmptyMessage(2);
			} else {
				handler.sendEmptyMessage(4);
			}
		} else {
			handler.sendEmptyMessage(4);
		}
	}

	@Override
	public void onUploadProcess(int uploadSize) {

	}
}
