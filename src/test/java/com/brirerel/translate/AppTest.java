/*
 * Gives each test its own ServiceStub, closed afterwards, plus three helpers: start builds a fully
 * set-up MainActivity, await polls a condition while draining the main looper, and translate
 * performs one translation through the screen's widgets and waits with await. The app's network
 * threads post their results to the main looper, and under Robolectric these run only when the
 * tests call idle, which is why every wait goes through it.
 */
package com.brirerel.translate;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.ServiceStub;

/**
 * 测试公用：服务替身经 JVM 代理设置接下应用的请求，按清单的启动入口打开主界面
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ServiceStub stub;

	@Before
	public void startStub() throws Exception {
		// 版本号与清单的 versionCode 相同：不提示更新
		stub = new ServiceStub(0, 1);
		// These properties are JVM-wide, so requests made from the app's background threads also
		// go to the stub.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(stub.getPort()));
	}

	@After
	public void stopStub() throws Exception {
		stub.close();
	}

	protected MainActivity start() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.brirerel.translate");
		// setup runs the activity through create, start and resume and makes it visible, so
		// everything onCreate starts is already under way when start returns.
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	// 让后台线程和主线程的消息跑完，直到条件成立
	protected static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			// Fails the test once 10 seconds pass without the condition holding.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	// 选翻译供应商和方向，输入文字，点翻译，等进度框关闭，返回显示的译文
	protected static String translate(MainActivity a, int provider, int direction, String text)
			throws InterruptedException {
		Spinner spinner = (Spinner) a.findViewById(R.id.spinner);
		for (int i = 0; i < spinner.getCount(); i++) {
			// Matches by displayed label, not by position, because the provider order depends on
			// the locale; with no matching label the selection stays as it was.
			if (spinner.getItemAtPosition(i).equals(a.getString(provider))) {
				spinner.setSelection(i);
			}
		}
		((RadioButton) a.findViewById(direction)).performClick();
		((EditText) a.findViewById(R.id.edittext)).setText(text);
		// Runs the posted main-thread work from the selection and input before the translate
		// button is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.translate).performClick();
		// The progress dialog opened by the click is read right away; the method then waits until
		// it is closed.
		Dialog progress = ShadowDialog.getLatestDialog();
		await(() -> !progress.isShowing());
		return ((TextView) a.findViewById(R.id.translated)).getText().toString();
	}
}
