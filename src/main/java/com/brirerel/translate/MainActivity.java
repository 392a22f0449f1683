/*
 * Runs a two-way English–Chinese translator screen. The spinner sets `tranProvided`, the radio
 * group sets `selectFromTo`, and the Translate button calls `init()`. `init()` shows a progress
 * dialog, has `initStr()` build `url`, and fetches that URL on a worker thread into
 * `returnConnection`. `m_handler` then runs `result()` on the UI thread, and `getInfo()` extracts
 * the translation in each provider's response format. `parameterHttp()` must run before
 * `doPost()`, because `doPost()` uses the client, request and pairs that it creates.
 */
package com.brirerel.translate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.admogo.AdMogoManager;
import com.waps.AppConnect;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MainActivity extends Activity {
	private InputStream content;
	private DefaultHttpClient httpclient;
	private HttpPost httppost;
	/**
	 * Set by `doPost()`: true when the response status is below 300, false otherwise, even though
	 * the body is still returned.
	 */
	private boolean isAuthenticated;
	private ArrayList<BasicNameValuePair> pairs;
	private String returnConnection;
	static final String PREF = "TRANSLATE";
	SharedPreferences sp;

	/**
	 * Label strings loaded from resources in `onCreate`; the spinner and radio listeners compare
	 * selected text against them, so they must be set before either listener fires.
	 */
	private static String google = "";
	private static String baidu = "";
	private static String bing = "";
	private static String baiduFact = "";
	private static String enToCh = "";
	private static String chToEn = "";
	private ProgressDialog m_progressDlg;
	private String googleAdr = "http://translate.google.com/translate_a/t";
	private String baiduAdr = "http://proxy.example/trans.php";
	private String bingAdr = "http://www.microsofttranslator.com";
	private String baiduFactAdr = "";
	
	private String myString =null;
	/**
	 * Provider key, one of "google", "baidu", "bing" or "baiduFact"; it stays empty until the
	 * spinner reports a selection, and with an empty key `initStr()` builds no URL.
	 */
	private String tranProvided = "";
	/**
	 * Holds the text of the checked radio button, compared with `chToEn` or `enToCh` to pick the
	 * direction; any value other than `chToEn` is treated as English to Chinese when building
	 * URLs.
	 */
	private String selectFromTo = "";
	private TextView tvFollow = null;
	private WebView webView = null;
	TextView tv = null;
	/**
	 * Request URL for the current translation; an empty string means the input was rejected and no
	 * request is sent.
	 */
	private String url="";
	int screenWidth;
	
	/**
	 * Created on the main thread, so `handleMessage` runs there and `result()` can safely touch
	 * views after the worker thread posts.
	 */
	private Handler m_handler = new Handler(){

		public void handleMessage(Message msg) {
			m_progressDlg.dismiss();
			result();
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		google = this.getResources().getString(R.string.google);
		baidu = this.getResources().getString(R.string.baidu);
		bing = this.getResources().getString(R.string.bing);
		baiduFact = this.getResources().getString(R.string.baiduFact);
		enToCh = this.getResources().getString(R.string.enToCh);
		chToEn = this.getResources().getString(R.string.chToEn);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		screenWidth = display.getWidth();
		tvFollow = (TextView) findViewById(R.id.follow);
		tvFollow.setVisibility(View.INVISIBLE);
		webView = (WebView) this.findViewById(R.id.webView);
		
		// 初始化选择框
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 根据不同的语言，显示相应的内容
		if(getLocaleLanguage().equals("zh-CN")){
			adapter.add(baiduFact);
			adapter.add(google);
			adapter.add(baidu);
			adapter.add(bing);
		}else{
			adapter.add(google);
			adapter.add(baiduFact);
			adapter.add(baidu);
			adapter.add(bing);
		}
		Spinner spinner = (Spinner) findViewById(R.id.spinner);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(
		        new Spinner.OnItemSelectedListener()  {

		            public void onItemSelected(AdapterView<?> parent,
		                    View view, int position, long id) {
		            	Spinner spinner = (Spinner) parent;
		            	String str = spinner.getSelectedItem().toString();
		            	// Each test is independent against the trimmed label, so if two resource
		            	// labels were equal the last matching test would win.
		            	if(str.trim().equals(google)){
		            		tranProvided = "google";
		            	}
		            	if(str.trim().equals(baidu)){
		            		tranProvided = "baidu";
		            	}
		            	if(str.trim().equals(bing)){
		            		tranProvided = "bing";
		            	}
		            	if(str.trim().equals(baiduFact)){
		            		tranProvided = "baiduFact";
		            	}

		            }

		            public void onNothingSelected(AdapterView<?> parent) {
		            }
		        });
		
		// 初始化中英文选择
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);  
		// `check` runs before the listener is attached, so the listener does not report this
		// initial choice and `selectFromTo` is assigned by hand on the next line.
		radioGroup.check(R.id.enToChButtonRed); 
		selectFromTo = enToCh;
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton r=(RadioButton)findViewById(checkedId);
				String str = r.getText().toString();
            	// The button's visible text becomes the direction, so radio labels must equal the
            	// `enToCh` or `chToEn` resource strings for later comparisons to match.
            	selectFromTo = str.trim();
			}

		});
		
		Button bt = (Button) findViewById(R.id.translate);
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides any HTML result a previous baiduFact lookup left in the WebView before the
				// new request starts.
				webView.setVisibility(View.INVISIBLE);
				init();
			}
		});
		// 检查版本更新
		Versioned updateVersion = new Versioned(MainActivity.this); 
		updateVersion.init(); 
		AppConnect.getInstance(this); 
		AppConnect.getInstance(this).getPushAd();
	}

	@Override
	protected void onDestroy() {
		AppConnect.getInstance(this).finalize();
		super.onDestroy();
		 AdMogoManager.clear();
	}
	
	/**
	 * Dismisses any open progress dialog so it does not outlive the paused activity's window.
	 */
	@Override protected void onPause() {
		if(m_progressDlg != null)
			m_progressDlg.dismiss();
		super.onPause();
	}
	
	private void init() {
		// Indeterminate and cancelable (the two `true` flags), so the user can back out of a slow
		// request.
		m_progressDlg = ProgressDialog.show(
				MainActivity.this,
				getResources().getString(R.string.info),
				getResources().getString(R.string.loading),
				true,true);
		
		// Cleared first so that, when `initStr()` returns early, a URL from an earlier request is
		// not sent again.
		url = "";
		initStr();
		// 输入有误，不发请求
		if (url.equals("")) {
			m_progressDlg.dismiss();
			return;
		}
		new Thread() {
			public void run() {
				try {
					// Google responses go through `HttpGetNew` with an explicit "utf8" charset;
					// every other provider uses `HttpGet`.
					if (tranProvided.trim().equals("google")) {
						returnConnection = HttpGetNew.getResult(url,
								MainActivity.this, "utf8");
					} else {
						returnConnection = HttpGet.getResult(url,MainActivity.this);
					}
					// The message is posted only after the fetch returns without throwing.
					m_handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 初始化字符串
	 */
	public void initStr() {
		EditText et = (EditText) findViewById(R.id.edittext);
		tv = (TextView) findViewById(R.id.translated);
		tv.setVisibility(View.VISIBLE);
		
		// Blank or whitespace-only input shows a toast and leaves `url` empty, so `init()` cancels
		// the request.
		if (et.getText().toString().trim().equals("")) {
			Toast.makeText(this, getResources().getString(R.string.noSpace),
					Toast.LENGTH_LONG).show();
		} else {
			tvFollow.setVisibility(View.VISIBLE);
			// This provider ignores the direction buttons: the query is sent with from=auto and
			// to=auto.
			if (tranProvided.trim().equals("baiduFact")) {
				try {
					url = "http://fanyi.baidu.com/transcontent?ie=utf-8&source=txt&t=1321288440473&token=YOUR_BAIDU_TOKEN&from=auto&to=auto&query="
							+ URLEncoder.encode(
									et.getText().toString().trim(), "UTF-8");
				} catch (Exception e) {
				}
			} else if (tranProvided.trim().equals("google")) {
				// English-to-Chinese rejects any character in the CJK ideograph range
				// 0x4E00–0x9FBB. For "hello 你", '你' is U+4F60, so a toast appears and the early
				// return leaves `url` empty.
				if (!selectFromTo.equals(chToEn)) {
					googleAdr = "http://translate.google.com/translate_a/t";
					String chineseStr = et.getText().toString().trim();
					char[] char_arr = chineseStr.toCharArray();
					for (int i = 0; i < char_arr.length; i++) {
						if (char_arr[i] >= 0x4e00 && char_arr[i] <= 0x9fbb) {
							Toast.makeText(this,
									getResources().getString(R.string.enSuc),
									Toast.LENGTH_LONG).show();
							return;
						}
					}
					try {
						chineseStr = URLEncoder.encode(chineseStr, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// Source en, target zh-CN; the URL-encoded input is appended as the `text`
					// parameter.
					googleAdr = "http://translate.google.cn/translate_a/t?client=t&hl=zh-CN&sl=en&tl=zh-CN&ie=UTF-8&oe=UTF-8&multires=1&otf=1&ssel=0&tsel=0&sc=1&text="
							+ chineseStr;
				} else {
					String chineseStr = "";
					try {
						chineseStr = URLEncoder.encode(et.getText().toString().trim(), "UTF-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					// Reverse direction: source zh-CN, target en, with no check on the input's
					// characters.
					googleAdr = "http://translate.google.cn/translate_a/t?client=t&hl=zh-CN&sl=zh-CN&tl=en&ie=UTF-8&oe=UTF-8&multires=1&otf=1&ssel=4&tsel=6&sc=1&text="
							+ chineseStr;
				}
				// 填入URL
				url = googleAdr;
			} else if (tranProvided.trim().equals("baidu")) {
				// 如果是英译中
				if (!selectFromTo.equals(chToEn)) {
					String chineseStr = "";
					try {
						chineseStr = URLEncoder.encode(et.getText().toString().trim(), "UTF-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					// The Youdao URL is built before the Chinese-character check, but `url` is
					// only assigned after that check, so an early return still sends nothing.
					baiduAdr = "http://fanyi.youdao.com/translate?i="
							+ chineseStr
							+ "&doctype=xml&type=EN2ZH%5FCN&keyfrom=baidu%2Edict";
					
					// 如果含中文，提醒
					char[] char_arr = et.getText().toString().trim().toCharArray();
					for (int i = 0; i < char_arr.length; i++) {
						if (char_arr[i] >= 0x4e00 && char_arr[i] <= 0x9fbb) {
							Toast.makeText(this,
									getResources().getString(R.string.enSuc),
									Toast.LENGTH_LONG).show();
							return;
						}
					}
				} else {
					// 如果是中译英
					String chineseStr = "";
					try {
						chineseStr = URLEncoder.encode(et.getText().toString()
								.trim(), "UTF-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					// Chinese-to-English uses type `ZH_CN2EN`, with the underscore encoded as
					// `%5F`.
					baiduAdr = "http://fanyi.youdao.com/translate?i="
							+ chineseStr
							+ "&keyfrom=baidu%2Edict&type=ZH%5FCN2EN&doctype=xml";
				}
				// 填入URL
				url = baiduAdr;
			} else if (tranProvided.trim().equals("bing")) {
				if (!selectFromTo.equals(chToEn)) {
					String chineseStr = et.getText().toString().trim();
					char[] char_arr = chineseStr.toCharArray();
					for (int i = 0; i < char_arr.length; i++) {
						if (char_arr[i] >= 0x4e00 && char_arr[i] <= 0x9fbb) {
							Toast.makeText(this,
									getResources().getString(R.string.enSuc),
									Toast.LENGTH_LONG).show();
							return;
						}
					}
					try {
						chineseStr = URLEncoder.encode(chineseStr, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// The `texts` parameter wraps the encoded input in a quoted JSON array
					// literal; from "en" to "zh-chs" here, reversed in the else branch.
					url = "http://api.microsofttranslator.com/v2/ajax.svc/TranslateArray?appId=\"YOUR_BING_APP_ID\"&from=\"en\"&to=\"zh-chs\"&texts=[\""
							+ chineseStr + "\"]";
				} else {
					String chineseStr = et.getText().toString().trim();
					try {
						chineseStr = URLEncoder.encode(chineseStr, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					url = "http://api.microsofttranslator.com/v2/ajax.svc/TranslateArray?appId=\"YOUR_BING_APP_ID\"&from=\"zh-chs\"&to=\"en\"&texts=[\""
							+ chineseStr + "\"]";
				}
			}
		}
	}

	/**
	 * 翻译结果
	 */
	private void result() {
		// 如果翻译返回内容不为空
		if (!returnConnection.equals("")){
			// `getInfo` rewrites `returnConnection` with the extracted translation before the
			// TextView shows it. When baiduFact renders HTML instead, it sets the field to "" and
			// hides the TextView.
			getInfo(returnConnection);
			tv.setText(returnConnection);
			Toast.makeText(MainActivity.this, getResources().getString(R.string.traFinish),
					Toast.LENGTH_LONG).show();

		}
	}

	/**
	 * 设置POST请求的地址和参数
	 * 
	 * @param url
	 * @param variables
	 */
	public void parameterHttp(String url, Map<String, String> variables) {
		// Http初始化
		httpclient = new DefaultHttpClient();
		httppost = new HttpPost(url);
		pairs = new ArrayList<BasicNameValuePair>();
		// 如果需要变量
		if (variables != null) {
			Set<String> keys = variables.keySet();
			for (Iterator<String> i = keys.iterator(); i.hasNext();) {
				String key = i.next();
				pairs.add(new BasicNameValuePair(key, variables.get(key)));
			}
		}
	}

	/**
	 * 提交
	 * 
	 * @return
	 */
	public String doPost() {
		UrlEncodedFormEntity p_entity;
		try {
			// Form fields are URL-encoded as UTF-8; `parameterHttp` must have run first or `pairs`
			// and `httppost` are null.
			p_entity = new UrlEncodedFormEntity(pairs, "UTF-8");
			httppost.setEntity(p_entity);
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			content = entity.getContent();
			returnConnection = convertStreamToString(content);

			if (response.getStatusLine().getStatusCode() >= 300) {
				isAuthenticated = false;
			} else {
				isAuthenticated = true;
			}
		} catch (UnsupportedEncodingException e) {
			// Each failure case shows the same error dialog and makes the method return an empty
			// string.
			new AlertDialog.Builder(MainActivity.this)
					.setTitle(getResources().getString(R.string.tip0))
					.setMessage(getResources().getString(R.string.interError))
					.setPositiveButton(
							getResources().getString(R.string.confirm), null)
					.show();
			returnConnection = "";
		} catch (IOException e) {
			new AlertDialog.Builder(MainActivity.this)
					.setTitle(getResources().getString(R.string.tip0))
					.setMessage(getResources().getString(R.string.interError))
					.setPositiveButton(
							getResources().getString(R.string.confirm), null)
					.show();
			returnConnection = "";
		} catch (IllegalStateException e) {
			new AlertDialog.Builder(MainActivity.this)
					.setTitle(getResources().getString(R.string.tip0))
					.setMessage(getResources().getString(R.string.interError))
					.setPositiveButton(
							getResources().getString(R.string.confirm), null)
					.show();
			returnConnection = "";
		}
		return returnConnection;
	}

	/**
	 * 转码为String
	 * 
	 * @param is
	 * @return
	 * @throws IOException
	 */
	public String convertStreamToString(InputStream is) throws IOException {
		BufferedInputStream bis = new BufferedInputStream(is);
		// 50 is only the initial capacity; the buffer grows as bytes are appended one at a time.
		ByteArrayBuffer baf = new ByteArrayBuffer(50);
		
		int current = 0;
		while ((current = bis.read()) != -1) {
			baf.append((byte) current);
		}
		// The three named providers are decoded as UTF-8; anything else, including baiduFact, is
		// decoded as GBK.
		if (tranProvided.trim().equals("bing") || tranProvided.trim().equals("baidu") || tranProvided.trim().equals("google")) {
			return EncodingUtils.getString(baf.toByteArray(), "UTF-8");
		} else {
			return EncodingUtils.getString(baf.toByteArray(), "GBK");
		}
	}
	
	public boolean isAuthenticated() {
		return isAuthenticated;
	}
	
	/**
	 * 解析各翻译供应商返回的内容
	 * 
	 * @param str
	 */
	public void getInfo(String str){
		if(tranProvided.trim().equals("baiduFact")){
			try {
				JSONObject jsonObject = new JSONObject(str);
				// A missing or null "data" field means the response carries an HTML "result"
				// instead. Link tags and three fixed label strings are stripped from it, and it is
				// shown in the WebView.
				if(jsonObject.isNull("data")){
					// 使用webView
					tv.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
					
					webView.loadDataWithBaseURL("about:blank", 
							jsonObject.get("result").toString().replaceAll("查看词典详细结果&gt;&gt;", "").replaceAll("详细释义&gt;&gt;", "").replaceAll("双语例句&gt;&gt;", "").replaceAll("<a.+?>",""). replaceAll("</a>",""), 
							"text/html", "UTF-8", null);

					returnConnection="";
				}else{
					// Otherwise "data" is parsed as an array, and the "dst" field of its first
					// element is the translation.
					JSONArray jsonArray = new JSONArray(new JSONTokener(jsonObject.get("data").toString()));
					JSONObject first = (JSONObject) jsonArray.get(0);
					returnConnection = first.get("dst").toString();
				}
			} catch (Exception e) {
				// Any parse failure, including a non-JSON body or an empty array, replaces the
				// output with the interError string.
				returnConnection = getResources().getString(R.string.interError);
			}
		} else if (tranProvided.trim().equals("baidu")){
			if(selectFromTo.equals(enToCh)){
				// Takes the CDATA text after `<translation>`; +9 skips the nine characters of
				// "<![CDATA[". For "<translation><![CDATA[你好]]>", from=13, to=24, giving
				// substring(22,24) = "你好".
				int tmp  = str.indexOf("<translation>");
				int from  = str.indexOf("<![CDATA[",tmp);
				int to  = str.indexOf("]]>",tmp);
				// 没有译文时提示出错
				if (from < 0 || to < from) {
					returnConnection = getResources().getString(R.string.interError);
				} else {
					returnConnection = str.substring(from+9, to);
				}
			}else {
				int tmp  = str.indexOf("<translation>");
				int from  = str.indexOf("<![CDATA[",tmp);
				int to  = str.indexOf("]]>",tmp);
				// 没有译文时提示出错
				if (from < 0 || to < from) {
					returnConnection = getResources().getString(R.string.interError);
				} else {
					returnConnection = str.substring(from+9, to);
				}
			}
		}  else if (tranProvided.trim().equals("bing")){
			try {
				// Drops two leading characters and the final character of the body, then turns
				// every '|' into a double quote, before reading "TranslatedText" as a JSON object.
				String json = str.trim().substring(2,str.length()-1);
				json = json.replaceAll("[|]", "\"");
				JSONObject jsonObject = new JSONObject(json);
				returnConnection = jsonObject.getString("TranslatedText");
			} catch (JSONException e) {
				e.printStackTrace();
				returnConnection = getResources().getString(R.string.interError);
			}
		} else if (tranProvided.trim().equals("google")){
			try{
				// Takes the first double-quoted string: for `[[["你好","hello"...`, start=3 and
				// end=6, giving "你好". If no quote exists, substring throws, and the raw response
				// is kept.
				int start = str.indexOf("\"");
				int end = str.indexOf("\"",start+1);
				returnConnection = str.substring(start+1,end);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 格式化输出
	 * 
	 * @param str
	 * @return
	 */
	public String googleFormat(String str){
		StringBuffer sb = new StringBuffer();
		// For English-to-Chinese, the main translation (the first quoted string) is emitted first,
		// on its own line.
		if(selectFromTo.equals(enToCh)){
			// 取出英译中文
			int tmp  = str.indexOf("\"");
			int fromMain = tmp+1;
			int toMain = str.indexOf("\"",tmp+1);
			sb.append(str.substring(fromMain, toMain)+"\n");
		}
		
		// 删除最后不用的部分
		String body = str.substring(1,str.lastIndexOf(","));
		String dict = body.substring(body.indexOf("]]")+3, body.length());
		// Entries are split on "],[". Each yields a part of speech (its first quoted string) and
		// the bracketed word list after it. For `"noun",["hello","hi"]`, the output is "noun", "
		// 1. hello" and "  2. hi".
		String[] s = dict.split("\\],\\[");
		// A single entry (length 1) produces no dictionary lines.
		if(s.length>1){
			for(int i=0;i<s.length;i++){
				int from = s[i].indexOf("\"");
				int to = s[i].indexOf("\"",from+1);
				
				int from1 = s[i].indexOf("[",to+1);
				int to1 = s[i].indexOf("]",to+1);
				
				String partOfSpeech = s[i].substring(from+1,to);
				String words = s[i].substring(from1+1,to1);
				sb.append(partOfSpeech+"\n");
				String[] wordList = words.split(",");
				for(int j=0;j<wordList.length;j++){
					sb.append("  " + (j+1)+". "+wordList[j].substring(1,wordList[j].length()-1)+"\n");
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * 获取语言
	 * @return
	 */
	public String getLocaleLanguage(){
		// Produces language-country, e.g. "zh-CN" or "en-US"; a locale with no country gives
		// "en-", which never matches "zh-CN".
		Locale l = Locale.getDefault();
		return String.format("%s-%s", l.getLanguage(), l.getCountry());
	}
	protected void dialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			builder.setMessage(getResources().getString(R.string.isOut));
			builder.setTitle(getResources().getString(R.string.tip));
			// Yes closes the dialog and finishes the activity; No only closes the dialog.
			builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					MainActivity.this.finish();
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event (repeat count 0) opens the dialog, so holding the key does not
		// stack dialogs.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			dialog();
		}
		return false;
	}
}
