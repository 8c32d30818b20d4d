/*
 * Downloads an app update on a background thread, reports progress to a ProgressDialog, and hands
 * the saved file's path to an AppInstallResult. Every dialog and toast call is posted to the main
 * thread through handler, since views can only be touched there. The dialog is dismissed on both
 * success and failure.
 */
package com.selbetor.chatui.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.selbetor.chatui.observer.AppInstallResult;
import com.selbetor.model.domain.model.AppVersion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本的安装包
 */
public class UpdateInfoService {
    private final Context context;
    private final AppInstallResult installResult;
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public UpdateInfoService(Context context, AppInstallResult installResult) {
        this.context = context;
        this.installResult = installResult;
    }

    /** 下载到外部存储的Download目录，进度显示在progressDialog上，完成后交给installApk安装 */
    public void downLoadFile(final AppVersion appVersion, final ProgressDialog progressDialog) {
        progressDialog.setMax(100);
        new Thread(() -> {
            try {
                // The version's url is resolved against the server host: a path such as /apk/a.apk
                // is joined to the host, while a full URL replaces it.
                URL url = new URL(new URL(HXPreferenceUtils.getInstance().getServerHost()), appVersion.getUrl());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // -1 when the server sends no length, in which case no progress is reported.
                long length = conn.getContentLength();
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                dir.mkdirs();
                // A fixed name, so each download overwrites the last one.
                final File apk = new File(dir, "selbetor_doctor.apk");
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                    byte[] buf = new byte[8192];
                    long done = 0;
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        done += n;
                        if (length > 0) {
                            // Example: 4096 of 8192 bytes gives 50; multiplying before dividing
                            // keeps the whole-number percentage from rounding down to 0.
                            final int percent = (int) (done * 100 / length);
                            handler.post(() -> progressDialog.setProgress(percent));
                        }
                    }
                } finally {
                    // Disconnects whether copying succeeds or throws; try-with-resources closes
                    // the streams first.
                    conn.disconnect();
                }
                // Runs only after the whole body has been written and the file closed.
                handler.post(() -> {
                    progressDialog.dismiss();
                    installResult.installApk(apk.getAbsolutePath());
                });
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including a bad URL or a storage error, dismisses the dialog and
                // shows a retry toast.
                handler.post(() -> {
                    progressDialog.dismiss();
                    Toast.makeText(context, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                });
            }
        }).start();
    }
}
