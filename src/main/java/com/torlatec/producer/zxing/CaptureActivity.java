/*
 * Opens the camera in onResume, runs each preview frame through a ZXing MultiFormatReader, and
 * finishes with the first decoded text as its result. The camera is released in onPause.
 * hasSurface records whether the SurfaceView's surface exists, so the preview display is attached
 * by whichever of onResume or surfaceCreated runs second. A failed camera open ends the screen
 * with a toast.
 */
package com.torlatec.producer.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.torlatec.producer.BaseApplication;
import com.torlatec.producer.R;
import com.torlatec.producer.util.ToastUtil;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 扫描快递单号：解出的文字以 "invoice_no" 随 RESULT_OK 返回
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; onResume reads it to decide whether
	 * the display can be attached yet.
	 */
	private boolean hasSurface;
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_capture);
		((TextView) findViewById(R.id.title)).setText("扫描条码");
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// Limits decoding to these linear formats plus QR; TRY_HARDER spends more time on each
		// frame in exchange for finding more codes.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.CODE_128, BarcodeFormat.CODE_39,
				BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.ITF, BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		reader.setHints(hints);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open throws when the camera is busy or access is refused, so both that
			// failure and a null return end the screen.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			ToastUtil.show(this, "无法打开相机");
			finish();
			return;
		}
		// The preview starts at once; a surface created later is attached in surfaceCreated.
		if (hasSurface) {
			setDisplay();
		}
		// The callback is set again on every resume because onPause clears it before releasing the
		// camera.
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// Removing the callback first means no frame is delivered for a camera that is being
			// released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void setDisplay() {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			// preview frames still arrive through the callback
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// camera is null after onPause and isFinishing is true once a result has been set, so
		// frames that arrive after a successful decode are ignored.
		if (camera == null || data == null || isFinishing()) {
			return;
		}
		// The size is read for every frame; the first w*h bytes of data are the luminance plane,
		// which PlanarYUVLuminanceSource reads over the whole frame with no crop.
		Camera.Size size = camera.getParameters().getPreviewSize();
		int w = size.width, h = size.height;
		try {
			// decodeWithState uses the hints set in onCreate instead of parsing hints again for
			// each frame.
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(data, w, h, 0, 0, w, h, false))));
			Intent intent = new Intent();
			intent.putExtra("invoice_no", result.getText());
			setResult(RESULT_OK, intent);
			finish();
		} catch (NotFoundException e) {
			// nothing found: wait for the next frame
		} finally {
			// Runs after every attempt, whether it found a code or not, so no decoder state
			// carries over to the next frame.
			reader.reset();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Only the first creation counts; the display is attached here when the camera opened
		// before the surface existed.
		if (!hasSurface) {
			hasSurface = true;
			if (camera != null) {
				setDisplay();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Once cleared, the next onResume leaves attaching the display to surfaceCreated.
		hasSurface = false;
	}
}
