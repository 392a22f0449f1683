/*
 * 替身：芒果广告 SDK 的 AdMogoManager。广告服务不在此重建，
 * 这里只留 MainActivity 调用的成员，什么也不做。
 */
package com.admogo;

public class AdMogoManager {
	// 清理广告：替身无事可做
	public static void clear() {
	}
}
