// Stand-in for the old WeChat SDK's WXAPIFactory: there is no WeChat app on this device, so it can't be opened.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean openWXApp() {
				return false;
			}
		};
	}
}
