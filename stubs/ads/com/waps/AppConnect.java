/*
 * 替身：万普广告 SDK 的 AppConnect。广告服务不在此重建，
 * 这里只留 MainActivity 调用的成员，不显示任何广告，也不联网。
 */
package com.waps;

import android.content.Context;

public class AppConnect {
	public static AppConnect getInstance(Context context) {
		return new AppConnect();
	}

	// 推送广告：替身不显示
	public void getPushAd() {
	}

	// 释放：替身无资源可放
	public void finalize() {
	}
}
