// Stand-in for the offer wall's AdManager: an ad service, it sets nothing up.
package com.hui.flow;

import android.content.Context;

public class AdManager {

	private static final AdManager INSTANCE = new AdManager();

	public static AdManager getInstance(Context context) {
		return INSTANCE;
	}

	public void init(String appId, String appSecret, boolean testMode) {
	}

	public void setUserDataCollect(boolean collect) {
	}
}
