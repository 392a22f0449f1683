/*
 * Reads the whole GET response into memory in 1 KB chunks and decodes it once with the given
 * charset, so multibyte characters split across chunks stay whole. Any failure, including an
 * unknown charset name, ends in the catch and returns the googleError string resource.
 */
package com.brirerel.translate;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import android.content.Context;

/**
 * GET 请求，返回内容按给定编码转码
 */
public class HttpGetNew {

	/**
	 * 取得地址返回的内容，失败时返回 Google 出错提示
	 * 
	 * @param url
	 * @param context
	 * @param charset 编码
	 * @return
	 */
	public static String getResult(String url, Context context, String charset) {
		try {
			InputStream is = new URL(url).openStream();
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int len;
				while ((len = is.read(buf)) != -1) {
					bos.write(buf, 0, len);
				}
				return new String(bos.toByteArray(), charset);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return context.getResources().getString(R.string.googleError);
		}
	}
}
