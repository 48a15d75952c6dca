/*
 * Stand-in for Baidu Cloud Push's PushManager (com.baidu.android.pushservice), which no registry
 * serves. The push service itself is not rebuilt: startWork, the one member the app calls (after
 * login, with the manifest's "api_key"), only logs that the push start was asked for.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {
	public static final String TAG = "PushManager";

	private PushManager() {

	}

	public static void startWork(Context context, int loginType, String apiKey) {
		Log.i(TAG, "startWork loginType=" + loginType + " apiKey=" + apiKey);
	}
}
