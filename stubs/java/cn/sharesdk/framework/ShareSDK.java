// Stand-in for ShareSDK's ShareSDK: there is no remote service to share to, so setup keeps nothing.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {

	public static void initSDK(Context context, String appKey) {
	}

	public static void setPlatformDevInfo(String platformName, HashMap<String, Object> devInfo) {
	}

	public static Platform getPlatform(String platformName) {
		return new Platform();
	}
}
