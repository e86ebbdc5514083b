/*
 * Checks whether the version reported by the backend is newer than the installed one, and if so
 * shows a dialog whose confirm button starts a download. The download runs on its own thread,
 * writes the package to a fixed file under the storage root, and posts its result back to the main
 * thread through DownloadFileCallback. There, success opens the system installer and failure shows
 * a toast. compare and number supply the dotted-version ordering behind the first check.
 */
package com.torlatec.producer.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.torlatec.producer.bean.Update;
import com.torlatec.producer.util.FileManager;
import com.torlatec.producer.util.ToastUtil;
import com.torlatec.producer.util.VersionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Offers the backend's version when it is newer than the installed one, downloads it and opens the
 * installer.
 */
public class UpdateVersionHelper {

    /**
     * Call on the main thread, since it either shows a toast or builds and shows a dialog with the
     * given context.
     */
    public static void updateVersion(final Context context, final Update update) {
        // Only a strictly newer backend version goes on. If the installed name cannot be read it
        // arrives as an empty string, which compares as 0, so any backend version with a non-zero
        // part counts as newer.
        if (compare(update.getVersion(), VersionUtil.getVersionName(context)) <= 0) {
            ToastUtil.show(context, "当前已是最新版本");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage(update.getDescription())
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs after the button is tapped; both callbacks arrive on the main
                        // thread, so they can start an activity or show a toast directly.
                        download(update.getUrl(), new DownloadFileCallback() {
                            @Override
                            public void downloadSuccess(Object obj, int position) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // obj is the File handed over by download; this MIME type makes
                                // the system route it to the package installer.
                                intent.setDataAndType(Uri.fromFile((File) obj), "application/vnd.android.package-archive");
                                // Needed because the context passed in need not be an Activity,
                                // and starting an activity from a non-Activity context requires a
                                // new task.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }

                            @Override
                            public void downloadError(Exception error, String message, int position) {
                                ToastUtil.show(context, message);
                            }
                        });
                    }
                });
        // "1" marks a forced update: no way to put it off
        if ("1".equals(update.getIsUpdate())) {
            builder.setCancelable(false);
        } else {
            // A null listener means this button only dismisses the dialog.
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
    }

    /** Compares dotted version numbers part by part, e.g. 1.4.10 > 1.4.2. */
    private static int compare(String a, String b) {
        // A null version is treated like an empty one, giving a single empty part that number
        // reads as 0.
        String[] x = (a == null ? "" : a).split("\\.");
        String[] y = (b == null ? "" : b).split("\\.");
        // Missing trailing parts count as 0, so 1.4 and 1.4.0 compare equal.
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // The first differing part decides: for 1.4.10 against 1.4.2 the third parts give 10 -
            // 2 = 8, and a positive result means a is newer.
            int d = number(x, i) - number(y, i);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        // Non-digit characters are dropped before parsing, so a part like 0-beta reads as 0.
        String s = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return s.length() == 0 ? 0 : Integer.parseInt(s);
    }

    /** Downloads url into FileManager.getSaveFilePath() on a background thread; callbacks run on the main thread. */
    private static void download(final String url, final DownloadFileCallback callback) {
        // Bound to the main looper so the posted callbacks run on the UI thread, whatever thread
        // download is called from.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Every download goes to the same update.apk, replacing any earlier one.
                    final File file = new File(FileManager.getSaveFilePath(), "update.apk");
                    file.getParentFile().mkdirs();
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    int n;
                    // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    out.close();
                    in.close();
                    connection.disconnect();
                    // Posted only after both streams are closed, so the installer receives a
                    // complete file.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.downloadSuccess(file, 0);
                        }
                    });
                } catch (final Exception e) {
                    // Any failure, from connecting to writing, reaches the caller as the same
                    // fixed message with position 0.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.downloadError(e, "下载失败", 0);
                        }
                    });
                }
            }
        }).start();
    }
}
