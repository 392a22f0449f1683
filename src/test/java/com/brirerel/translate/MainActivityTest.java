/*
 * Exercises MainActivity against the stub: provider order by locale, the exit dialog on back,
 * translation with each provider in both directions, warnings for bad input, error and silent
 * servers, the form POST and formatting of a Google reply. Expected texts come from the stub's
 * word table, so they read word for word, such as 好早上 for good morning.
 */
package com.brirerel.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

	/**
	 * Appends a '|' after each spinner label, so four providers give four separators and an empty
	 * spinner gives "".
	 */
	private static String providers(MainActivity a) {
		Spinner spinner = (Spinner) a.findViewById(R.id.spinner);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < spinner.getCount(); i++) {
			sb.append(spinner.getItemAtPosition(i)).append('|');
		}
		return sb.toString();
	}

	@Test
	public void startShowsProvidersByLocale() {
		MainActivity a = start();
		assertEquals(MainActivity.class.getName(), a.getIntent().getComponent().getClassName());
		// With the test's default locale Google is listed first; under Locale.CHINA the check
		// below expects the Baidu entry first.
		assertEquals("Google 翻译|百度翻译|有道翻译|Bing 翻译|", providers(a));
		assertEquals(R.id.enToChButtonRed, ((RadioGroup) a.findViewById(R.id.radioGroup)).getCheckedRadioButtonId());
		assertNotEquals(View.VISIBLE, a.findViewById(R.id.translated).getVisibility());

		Locale locale = Locale.getDefault();
		// The default locale is JVM-wide, so the finally restores it for later tests; a new
		// activity is started so the list is built under the changed locale.
		Locale.setDefault(Locale.CHINA);
		try {
			assertEquals("百度翻译|Google 翻译|有道翻译|Bing 翻译|", providers(start()));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void backAsksBeforeLeaving() {
		MainActivity a = start();
		back(a);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.isOut), shadowOf(dialog).getMessage());
		// The negative button keeps the activity; idle lets the click's posted work run before
		// isFinishing is read.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.isFinishing());

		back(a);
		// A second back press followed by the positive button finishes the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	private static void back(MainActivity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void translatesWithEachProviderBothWays() throws Exception {
		MainActivity a = start();
		assertEquals("你好世界", translate(a, R.string.google, R.id.enToChButtonRed, "hello world"));
		// The traFinish toast marks a successful translation; other tests assert its absence to
		// detect failures.
		assertTrue(ShadowToast.showedToast(a.getString(R.string.traFinish)));
		assertEquals("i love you", translate(a, R.string.google, R.id.chToEnButtonGreen, "我爱你"));
		assertEquals("好早上", translate(a, R.string.baidu, R.id.enToChButtonRed, "good morning"));
		assertEquals("cat dog", translate(a, R.string.baidu, R.id.chToEnButtonGreen, "猫狗"));
		assertEquals("我爱茶", translate(a, R.string.bing, R.id.enToChButtonRed, "I love tea"));
		assertEquals("friend book", translate(a, R.string.bing, R.id.chToEnButtonGreen, "朋友书"));
		// 百度不分方向：from=auto
		assertEquals("你好世界", translate(a, R.string.baiduFact, R.id.enToChButtonRed, "hello world"));
		// The English-to-Chinese button is still selected, yet this Chinese query comes back in
		// English, because with from=auto the stub takes the direction from the text.
		assertEquals("good water", translate(a, R.string.baiduFact, R.id.enToChButtonRed, "好水"));
	}

	@Test
	public void baiduFactShowsEntryOfSingleWord() throws Exception {
		MainActivity a = start();
		// 单个词显示词条，去掉链接
		translate(a, R.string.baiduFact, R.id.enToChButtonRed, "dog");
		WebView webView = (WebView) a.findViewById(R.id.webView);
		assertEquals(View.VISIBLE, webView.getVisibility());
		// The entry goes to the WebView while the plain result view is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.translated).getVisibility());
		assertEquals("<div><b>dog</b> 狗<br/></div>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void warnsOfEmptyTextAndChineseForEnglish() throws Exception {
		MainActivity a = start();
		// 不发请求
		assertEquals("", translate(a, R.string.google, R.id.enToChButtonRed, " "));
		assertTrue(ShadowToast.showedToast(a.getString(R.string.noSpace)));
		translate(a, R.string.baidu, R.id.chToEnButtonGreen, "猫狗");
		for (int provider : new int[] { R.string.google, R.string.baidu, R.string.bing }) {
			// Toasts are cleared each round, so showedToast sees only this provider's attempt.
			ShadowToast.reset();
			translate(a, provider, R.id.enToChButtonRed, "你好");
			// Chinese text with the English-to-Chinese direction gives the enSuc warning and no
			// finish toast for each of Google, Baidu and Bing.
			assertTrue(ShadowToast.showedToast(a.getString(R.string.enSuc)));
			assertFalse(ShadowToast.showedToast(a.getString(R.string.traFinish)));
		}
	}

	@Test
	public void serviceThatAnswersWithErrorPage() throws Exception {
		// Set before start; the version request still gets a normal reply, since the stub exempts
		// /version.txt from the error page.
		stub.setErrorPage(true);
		MainActivity a = start();
		// An HTML page in answer to the Baidu request leaves interError as the shown result.
		assertEquals(a.getString(R.string.interError), translate(a, R.string.baidu, R.id.enToChButtonRed, "hello"));
	}

	@Test
	public void serviceThatDoesNotAnswer() throws Exception {
		MainActivity a = start();
		// The proxy still points at the closed port, so every request fails to connect.
		stub.close();
		for (int provider : new int[] { R.string.baidu, R.string.bing, R.string.baiduFact }) {
			// For these three the result is "" with no finish toast; Google, checked below, shows
			// googleError instead.
			assertEquals("", translate(a, provider, R.id.chToEnButtonGreen, "你好"));
			assertFalse(ShadowToast.showedToast(a.getString(R.string.traFinish)));
		}
		assertEquals(a.getString(R.string.googleError), translate(a, R.string.google, R.id.enToChButtonRed, "hello"));
	}

	@Test
	public void postsForm() throws Exception {
		MainActivity a = start();
		Map<String, String> form = new HashMap<String, String>();
		form.put("i", "hello");
		form.put("type", "EN2ZH_CN");
		// The URL names the stub directly; its /translate path answers with XML holding the
		// translation in CDATA.
		a.parameterHttp("http://127.0.0.1:" + stub.getPort() + "/translate", form);
		assertTrue(a.doPost().contains("<translation><![CDATA[你好]]></translation>"));
		// isAuthenticated is true after this reply and false after /trans.php, which the stub
		// answers with 404.
		assertTrue(a.isAuthenticated());

		a.parameterHttp("http://127.0.0.1:" + stub.getPort() + "/trans.php", form);
		a.doPost();
		assertFalse(a.isAuthenticated());

		// With the stub closed, doPost returns "" and shows interError in an alert dialog.
		stub.close();
		assertEquals("", a.doPost());
		assertEquals(a.getString(R.string.interError), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void formatsGoogleReply() {
		MainActivity a = start();
		// The reply holds the sentence array, then a section of parts of speech each followed by
		// its terms; the expected text lists each part of speech, then its terms numbered from 1
		// and indented two spaces, each line ending in a newline.
		String reply = "[[[\"你好\",\"hello\",\"\",\"\"]],[[\"感叹词\",[\"你好\",\"喂\"]],[\"名词\",[\"问候\"]]],\"en\"]";
		assertEquals("你好\n感叹词\n  1. 你好\n  2. 喂\n名词\n  1. 问候\n", a.googleFormat(reply));
	}
}
