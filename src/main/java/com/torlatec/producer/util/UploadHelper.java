/*
 * Sends one local file, plus optional text fields, as a multipart POST on a new thread, and
 * reports back through the listener on the main thread. uploadFile checks the file and starts the
 * thread, post writes the body and reads the response, and done delivers the final result code.
 * initUpload is posted before connecting, and onUploadProcess once after the body is written. The
 * listener is a single shared field, read when each upload starts.
 */
package com.torlatec.producer.util;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 文件上传：multipart/form-data POST，在后台线程执行，回调在主线程。
 * onUploadDone 的结果码：1 成功（附响应内容），2 文件不存在，3 上传失败（附原因）。
 */
public class UploadHelper {

	private static final int UPLOAD_SUCCESS_CODE = 1;
	private static final int UPLOAD_FILE_NOT_EXISTS_CODE = 2;
	private static final int UPLOAD_SERVER_ERROR_CODE = 3;

	private static final UploadHelper INSTANCE = new UploadHelper();

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private OnUploadProcessListener listener;

	private UploadHelper() {
	}

	public static UploadHelper getInstance() {
		return INSTANCE;
	}

	public void setOnUploadProcessListener(OnUploadProcessListener listener) {
		this.listener = listener;
	}

	/**
	 * @param path 本地文件
	 * @param fileKey 文件字段名
	 * @param url 上传地址
	 * @param params 其余表单字段，可为 null
	 */
	public void uploadFile(final String path, final String fileKey, final String url,
			final Map<String, String> params) {
		// Captured now, so setting another listener later does not redirect this upload's
		// callbacks.
		final OnUploadProcessListener l = listener;
		final File file = path == null ? null : new File(path);
		if (file == null || !file.isFile()) {
			// Even this early failure goes through the main-thread handler, so the callback never
			// runs inside uploadFile itself.
			done(l, UPLOAD_FILE_NOT_EXISTS_CODE, "文件不存在");
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					post(l, file, fileKey, url, params);
				} catch (Exception e) {
					// Any exception, from connecting to reading the response, becomes code 3 with
					// the exception text.
					done(l, UPLOAD_SERVER_ERROR_CODE, "上传失败：" + e);
				}
			}
		}).start();
	}

	private void post(final OnUploadProcessListener l, File file, String fileKey, String url,
			Map<String, String> params) throws Exception {
		final int fileSize = (int) file.length();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (l != null) {
					l.initUpload(fileSize);
				}
			}
		});
		// A random UUID makes it unlikely that the boundary appears inside the file bytes.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Connection", "close");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Each text field is its own part: a boundary line, a Content-Disposition with the
				// name, a blank line, then the value encoded as UTF-8.
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
						+ entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
			}
		}
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileKey
				+ "\"; filename=\"" + file.getName()
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		InputStream in = new FileInputStream(file);
		byte[] buffer = new byte[8192];
		int uploaded = 0;
		try {
			// uploaded counts the bytes written and grows after each chunk.
			for (int n; (n = in.read(buffer)) != -1; uploaded += n) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		// The CRLF ends the file part, and the trailing -- marks the final boundary.
		out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.flush();
		out.close();
		final int size = uploaded;
		// Sent once, with the total, after the whole body has been written.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (l != null) {
					l.onUploadProcess(size);
				}
			}
		});
		int code = conn.getResponseCode();
		// Statuses of 400 and above carry their body on the error stream, which may be null.
		InputStream body = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (body != null) {
			for (int n; (n = body.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
			body.close();
		}
		conn.disconnect();
		String response = bytes.toString("UTF-8");
		// Only 200 counts as success; any other status, even another 2xx, becomes code 3.
		if (code == HttpURLConnection.HTTP_OK) {
			done(l, UPLOAD_SUCCESS_CODE, response);
		} else {
			done(l, UPLOAD_SERVER_ERROR_CODE, "上传失败：HTTP " + code);
		}
	}

	/**
	 * Posts to the main thread and drops the result if no listener was captured.
	 */
	private void done(final OnUploadProcessListener l, final int code, final String message) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (l != null) {
					l.onUploadDone(code, message);
				}
			}
		});
	}

	public interface OnUploadProcessListener {
		/** 开始上传，fileSize 为文件字节数 */
		void initUpload(int fileSize);

		/** 已上传的字节数 */
		void onUploadProcess(int uploadSize);

		/** 上传结束，responseCode 为 1 时 message 是响应内容，否则是失败原因 */
		void onUploadDone(int responseCode, String message);
	}
}
