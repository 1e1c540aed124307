/*
 * Downloads an APK on a background thread while a non-cancelable progress dialog shows percent
 * done, then hands the file to the system installer. The worker reaches the UI only through a
 * handler on the main looper, which updates or dismisses the dialog and starts the install or
 * shows an error toast. apkFile is set by the worker before it signals completion and read by
 * installApk afterwards.
 */
package com.ixretec.dreamtime.tool;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本并交给系统安装
 */
public class UpdateAppManager {
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_ERROR = 3;

	private Context context;
	private String downloadLink;
	private ProgressDialog dialog;
	private File apkFile;

	/**
	 * Bound to the main looper so dialog changes and the install intent run on the UI thread
	 * whichever thread sends.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				dialog.setProgress(msg.arg1);
				break;
			case DOWN_OVER:
				dialog.dismiss();
				installApk();
				break;
			case DOWN_ERROR:
				dialog.dismiss();
				StaticTool.setToast(context, "下载失败");
				break;
			}
		}
	};

	public UpdateAppManager(Context context, String downloadLink) {
		this.context = context;
		this.downloadLink = downloadLink;
	}

	public void startUpdateInfo() {
		dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setTitle("软件版本更新");
		dialog.setMessage("正在下载···");
		dialog.setMax(100);
		dialog.setCancelable(false);
		dialog.show();
		new Thread() {
			@Override
			public void run() {
				downloadApk();
			}
		}.start();
	}

	private void downloadApk() {
		try {
			// Falls back to the internal cache directory when external app storage is unavailable.
			File dir = context.getExternalFilesDir(null);
			if (dir == null) {
				dir = context.getCacheDir();
			}
			// The file name comes from the link's last path segment, e.g. a link ending in
			// app-2.apk saves as app-2.apk; a segment not ending in .apk is replaced by a fixed
			// name.
			String name = Uri.parse(downloadLink).getLastPathSegment();
			if (name == null || !name.endsWith(".apk")) {
				name = "dreamtime.apk";
			}
			apkFile = new File(dir, name);
			HttpURLConnection conn = (HttpURLConnection) new URL(downloadLink).openConnection();
			conn.setConnectTimeout(10000);
			// getContentLength is -1 when the server sends no length, in which case no progress
			// messages are sent.
			int length = conn.getContentLength();
			InputStream inputStream = conn.getInputStream();
			OutputStream outputStream = new FileOutputStream(apkFile);
			byte[] buffer = new byte[4096];
			int count = 0;
			int len;
			while ((len = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, len);
				count += len;
				if (length > 0) {
					// The long multiply keeps count times 100 from overflowing int on large files;
					// e.g. 2,500,000 of 10,000,000 bytes gives 25.
					handler.obtainMessage(DOWN_UPDATE, (int) (count * 100L / length), 0).sendToTarget();
				}
			}
			outputStream.close();
			inputStream.close();
			conn.disconnect();
			handler.sendEmptyMessage(DOWN_OVER);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(DOWN_ERROR);
		}
	}

	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// Needed when the context is not an activity, since starting an activity from another
		// context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
