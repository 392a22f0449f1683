/*
 * Runs the update check in Versioned through MainActivity start, with the stub serving the version
 * file. A higher version leads through the dialog, the download and the install intent; an equal
 * version or a server that does not answer shows no dialog. The silent-server case also translates
 * once, showing the failed check leaves the screen working.
 */
package com.brirerel.translate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.ServiceStub;

public class VersionedTest extends AppTest {

	// 等服务器答过版本请求，再给应用一点时间处理
	private void awaitVersionCheck() throws Exception {
		await(() -> stub.getVersionAsked() > 0);
		// versionAsked grows before the reply is sent and parsed, so the sleep gives the
		// background thread time to post NEW_VERSION if it would.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		// 2 is above the installed versionCode, so the check posts NEW_VERSION.
		stub.setVersion(2);
		MainActivity a = start();
		// The dialog appears only after the background check has posted to the main looper, which
		// await drains.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.tip), shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Yes starts the download thread; this waits until install calls startActivity.
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		// The downloaded file must match the stub's 100000-byte package byte for byte.
		assertArrayEquals(ServiceStub.apk(), Files.readAllBytes(new File(intent.getData().getPath()).toPath()));

		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		// Every progress update reuses NOTIFY_ID, so the first notification is the one that was
		// updated.
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(R.drawable.stat_notify_marketplace_update, notification.getSmallIcon().getResId());
		// Inflates the RemoteViews to read the final text and bar; the stub sends Content-Length,
		// so a full download ends at 100%.
		View view = notification.contentView.apply(a, null);
		assertEquals("100%", ((TextView) view.findViewById(R.id.down_tv)).getText().toString());
		assertEquals(100, ((ProgressBar) view.findViewById(R.id.pb)).getProgress());
	}

	@Test
	public void sameVersionShowsNoDialog() throws Exception {
		start();
		awaitVersionCheck();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void noUpdateServerShowsNoDialogAndScreenStillTranslates() throws Exception {
		// With version 0 the stub closes the version request without a reply, so the check fails
		// inside its catch.
		stub.setVersion(0);
		MainActivity a = start();
		awaitVersionCheck();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("你好", translate(a, R.string.google, R.id.enToChButtonRed, "hello"));
	}
}
