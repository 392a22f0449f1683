/*
 * Opens the URL with a plain GET and lets the calling activity's convertStreamToString decode the
 * stream, so context must be a MainActivity; otherwise the cast fails into the catch.
 */
package com.brirerel.translate;

import java.io.InputStream;
import java.net.URL;

import android.content.Context;

/**
 * GET 请求，返回内容按翻译供应商转码
 */
public class HttpGet {

	/**
	 * 取得地址返回的内容，失败时返回空串
	 * 
	 * @param url
	 * @param context 调用的 MainActivity
	 * @return
	 */
	public static String getResult(String url, Context context) {
		try {
			InputStream is = new URL(url).openStream();
			try {
				return ((MainActivity) context).convertStreamToString(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
