/*
 * Checks for an app update and installs it in three steps, each started by a message to the
 * Handler. A background thread compares the server's version line with the installed versionCode
 * and posts NEW_VERSION. The dialog's yes button starts a download thread that writes the package
 * to the app's external files directory and posts PROGRESS at each new whole percent. DOWNLOADED
 * then opens the package installer. The dialog, progress updates and install run in handleMessage
 * on the looper of the thread that built Versioned. download sets nm, notification and apkFile
 * before its thread starts, and notifyProgress and install reuse them.
 */
package com.brirerel.translate;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

/**
 * 检查版本更新：服务器上的版本号比本机新时，提示下载并安装
 */
public class Versioned {
	// 版本文件只有一行：最新的 versionCode
	private static final String VERSION_URL = "http://proxy.example/version.txt";
	private static final String APK_URL = "http://proxy.example/translate.apk";
	private static final int NOTIFY_ID = 1;
	private static final int NEW_VERSION = 0;
	private static final int PROGRESS = 1;
	private static final int DOWNLOADED = 2;

	private Context context;
	private NotificationManager nm;
	private Notification notification;
	private File apkFile;

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NEW_VERSION:
				showDialog();
				break;
			case PROGRESS:
				notifyProgress(msg.arg1);
				break;
			case DOWNLOADED:
				install();
				break;
			}
		}
	};

	public Versioned(Context context) {
		this.context = context;
	}

	/**
	 * 后台读取服务器版本号，新于本机时提示；服务器无应答时不提示
	 */
	public void init() {
		new Thread() {
			public void run() {
				try {
					BufferedReader br = new BufferedReader(new InputStreamReader(new URL(VERSION_URL).openStream(), "UTF-8"));
					// readLine gives null on an empty reply and parseInt rejects anything that is
					// not a whole number; both end in the catch with no dialog, while trim lets "
					// 2 " pass as 2.
					int serverCode = Integer.parseInt(br.readLine().trim());
					br.close();
					int localCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
					// Only a strictly newer version prompts: server 1 against installed 1 shows
					// nothing.
					if (serverCode > localCode) {
						handler.sendEmptyMessage(NEW_VERSION);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void showDialog() {
		new AlertDialog.Builder(context)
				.setTitle(context.getResources().getString(R.string.tip))
				.setMessage("发现新版本，是否下载更新？")
				.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						download();
					}
				})
				.setNegativeButton(context.getResources().getString(R.string.no), null)
				.show();
	}

	/**
	 * 后台下载安装包，通知栏显示进度
	 */
	private void download() {
		nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.stat_notify_marketplace_update)
				.setContent(new RemoteViews(context.getPackageName(), R.layout.notification))
				.build();
		// Posts 0% before the thread starts, so the notification is already visible when the first
		// PROGRESS arrives; nm and notification must be set before this call.
		notifyProgress(0);
		apkFile = new File(context.getExternalFilesDir(null), "translate.apk");
		new Thread() {
			public void run() {
				try {
					URLConnection conn = new URL(APK_URL).openConnection();
					// getContentLength gives -1 when the reply has no length; total is then not
					// positive, no PROGRESS is sent and the bar stays at 0% until install.
					long total = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(apkFile);
					byte[] buf = new byte[4096];
					long count = 0;
					int percent = 0;
					int len;
					while ((len = is.read(buf)) != -1) {
						fos.write(buf, 0, len);
						count += len;
						// Sends only when the whole percent grows: with total 100000 and a first
						// read of 4096 bytes, 4096*100/100000 = 4, so one message for 4%; count is
						// a long, so count*100 does not overflow.
						if (total > 0 && count * 100 / total > percent) {
							percent = (int) (count * 100 / total);
							handler.sendMessage(handler.obtainMessage(PROGRESS, percent, 0));
						}
					}
					fos.close();
					is.close();
					handler.sendEmptyMessage(DOWNLOADED);
				} catch (Exception e) {
					e.printStackTrace();
					// On failure the progress notification is removed and DOWNLOADED is never
					// sent, so no install starts.
					nm.cancel(NOTIFY_ID);
				}
			}
		}.start();
	}

	private void notifyProgress(int percent) {
		// Changes the RemoteViews inside the same Notification and posts it again under NOTIFY_ID,
		// replacing the earlier one instead of adding another.
		notification.contentView.setTextViewText(R.id.down_tv, percent + "%");
		notification.contentView.setProgressBar(R.id.pb, 100, percent, false);
		nm.notify(NOTIFY_ID, notification);
	}

	/**
	 * 打开安装程序
	 */
	private void install() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
