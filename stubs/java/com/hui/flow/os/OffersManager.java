// Stand-in for the offer wall's OffersManager: it shows no wall.
package com.hui.flow.os;

import android.content.Context;

public class OffersManager {

	private static final OffersManager INSTANCE = new OffersManager();

	public static OffersManager getInstance(Context context) {
		return INSTANCE;
	}

	public void onAppLaunch() {
	}

	public void onAppExit() {
	}

	public void showOffersWall() {
	}
}
