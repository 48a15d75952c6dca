/*
 * Reads one string from the app's own manifest meta-data through the PackageManager. When anything
 * along the way is missing, it returns null instead of throwing.
 */
package com.galsara.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 推送相关工具
 */
public class Utils {
	private Utils() {

	}

	/**
	 * 读取应用在AndroidManifest中的meta-data值（如"api_key"），没有时返回null
	 */
	public static String getMetaValue(Context context, String metaKey) {
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai != null && ai.metaData != null) {
				// Bundle.getString yields null when the manifest value was parsed as a number or a
				// boolean rather than as a string.
				return ai.metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return null;
	}
}
