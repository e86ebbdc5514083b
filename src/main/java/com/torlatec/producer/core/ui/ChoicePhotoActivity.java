/*
 * Shows the device's JPEG and PNG images in a grid, newest first, and returns the chosen paths to
 * the caller under "imageList". getPhoto queries the media store on a shared executor and posts
 * the paths to the handler, which appends them to the grid's list on the main thread. Index 0 of
 * that list is always an empty placeholder that opens the camera, so grid positions are one ahead
 * of image indexes. Selections live in the adapter's map; the camera (0x102) and preview (0x101)
 * results both end the activity with RESULT_OK.
 */
package com.torlatec.producer.core.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlatec.annotations.ViewUtils;
import com.torlatec.annotations.annotation.ContentView;
import com.torlatec.annotations.annotation.ViewInject;
import com.torlatec.annotations.annotation.event.OnClick;
import com.torlatec.producer.BaseApplication;
import com.torlatec.producer.R;
import com.torlatec.producer.adapter.ChoicePhotoAdapter;
import com.torlatec.producer.util.ActivityHelper;
import com.torlatec.producer.util.CommonHelper;
import com.torlatec.producer.util.FileManager;
import com.torlatec.producer.util.LoadingDialog;
import com.torlatec.producer.util.ToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** 选择相册中的图片 */
@ContentView(R.layout.activity_choice_photo)
public class ChoicePhotoActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.operate)
	LinearLayout operate;
	@ViewInject(R.id.operate_text)
	TextView operate_text;
	@ViewInject(R.id.gridView)
	GridView gridView;
	@ViewInject(R.id.choose_folder)
	TextView choose_folder;
	@ViewInject(R.id.preview)
	TextView preview;

	/**
	 * Its map, keyed by Integer, holds the current selection that operateClick and previewClick
	 * read.
	 */
	private ChoicePhotoAdapter adapter;
	/**
	 * Grid data shared with the adapter; element 0 is the "" camera placeholder once the first
	 * load lands.
	 */
	private ArrayList<String> list;
	/**
	 * Set by takePhoto and read when request 0x102 returns, so it tells onActivityResult where the
	 * camera wrote.
	 */
	private File file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);
		initData();
	}

	@Override
	public void initData() {
		title.setText("图片");
		operate.setVisibility(View.VISIBLE);
		operate_text.setText("完成");
		choose_folder.setText("所有图片");
		preview.setText("预览");

		list = new ArrayList<String>();
		adapter = new ChoicePhotoAdapter(this);
		adapter.setList(list);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);

		getPhoto();
	}

	/** 获取相册图片 */
	public void getPhoto() {
		// Runs on the shared executor so the media query stays off the main thread. The paths are
		// added to the grid's list only when message 0 reaches the handler.
		CommonHelper.with().getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				List<String> paths = new ArrayList<String>();
				String[] projection = new String[] { Media.DATA,
						Media.MIME_TYPE, Media._ID, Media.DATE_MODIFIED };
				Cursor cursor = getContentResolver().query(
						Media.EXTERNAL_CONTENT_URI, projection,
						"mime_type=? or mime_type=?", new String[] {
								"image/jpeg", "image/png" }, "date_modified DESC");
				if (cursor != null) {
					int index = cursor.getColumnIndex(Media.DATA);
					while (cursor.moveToNext()) {
						String path = cursor.getString(index);
						// Skips index rows whose file no longer exists on disk, so the grid shows
						// only readable paths.
						if (path != null && new File(path).exists())
							paths.add(path);
					}
					// 必须关闭Cursor，否则引起内存泄漏
					cursor.close();
				}
				// Inserts the camera placeholder ahead of the newest image; with two images found,
				// the list becomes ["", newest, older].
				paths.add(0, "");
				// Message 0 carries the list to the handler, so the adapter is only changed on the
				// thread that created the handler.
				handler.obtainMessage(0, paths).sendToTarget();
			}
		});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Appends rather than replaces, which works because initData calls getPhoto once.
				list.addAll((List<String>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	/** 调用系统相机 */
	private void takePhoto() {
		if (FileManager.hasSDCard()) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			@SuppressLint("SimpleDateFormat")
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy_MM_dd_HH_mm_ss");
			String filename = dateFormat.format(new Date());
			File dir = new File(FileManager.getSaveFilePath() + File.separator
					+ "yasnProducer/picture/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Named from the timestamp pattern, so a shot taken at 14:05:09 ends in
			// "_14_05_09.jpg".
			file = new File(dir, filename + ".jpg");
			Uri imageUri = Uri.fromFile(file);
			/** 指定调用相机拍照后照片的储存路径 */
			intent.putExtra("orientation", 0);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			// 0x102 is the code onActivityResult matches to read the photo back from file.
			startActivityForResult(intent, 0x102);
		} else {
			ToastUtil.show(this, "没有找到储存卡,请选择其他方式添加图片");
		}
		// Runs in both branches, so any loading dialog shown before the tap is closed.
		LoadingDialog.closeLoading();
	}

	@OnClick(R.id.back)
	public void backClick(View v) {
		finish();
	}

	@OnClick(R.id.operate)
	public void operateClick(View v) {
		// With no selection it finishes without setResult, so the caller gets the default
		// cancelled result.
		if (adapter.getMap().size() > 0) {
			ArrayList<String> paths = new ArrayList<String>();
			Iterator<Map.Entry<Integer, String>> it = adapter.getMap()
					.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<Integer, String> entry = it.next();
				// Paths come out in the map's iteration order, not in tap order.
				paths.add(entry.getValue());
			}
			Intent intent = new Intent();
			intent.putExtra("imageList", paths);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			finish();
		}
	}

	@OnClick(R.id.choose_folder)
	public void chooseClick(View v) {

	}

	@OnClick(R.id.preview)
	public void previewClick(View v) {
		if (adapter.getMap().size() > 0) {
			ArrayList<String> paths = new ArrayList<String>();
			Iterator<Map.Entry<Integer, String>> it = adapter.getMap()
					.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<Integer, String> entry = it.next();
				paths.add(entry.getValue());
			}
			Bundle bundle = new Bundle();
			bundle.putInt("position", 0);
			bundle.putInt("type", 2);
			bundle.putStringArrayList("imageList", paths);

			// 0x101 makes the preview's RESULT_OK answer be forwarded by onActivityResult.
			ActivityHelper.init(this).startActivityForResult(
					PreviewActivity.class, bundle, 0x101);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position == 0) {// 点击启动系统相机
			takePhoto();
		} else {
			Bundle bundle = new Bundle();
			// Subtracts one because the placeholder is removed below; tapping grid position 3
			// opens preview at index 2.
			bundle.putInt("position", position - 1);
			bundle.putInt("type", 2);
			// Removed so the preview receives only real paths, then re-added at index 0 to keep
			// grid positions aligned.
			list.remove(0);
			bundle.putStringArrayList("imageList", list);
			ActivityHelper.init(this).startActivity(PreviewActivity.class,
					bundle);
			list.add(0, "");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0x101:// 预览操作返回
				// Passes the preview's data straight back to the caller, ending this screen too.
				setResult(RESULT_OK, data);
				finish();
				break;
			case 0x102:// 拍照
				Intent intent = getIntent();
				try {
					// If the camera wrote no file, nothing is returned and the grid stays open.
					if (file.exists() && file.isFile()) {
						ArrayList<String> paths = new ArrayList<String>();
						paths.add(file.getAbsolutePath());
						intent.putStringArrayListExtra("imageList", paths);

						setResult(RESULT_OK, intent);
						finish();
					}
				} catch (Exception e) {
					ToastUtil.show(this, "拍照失败");
					finish();
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}

}
