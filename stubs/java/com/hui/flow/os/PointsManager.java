// Stand-in for the offer wall's PointsManager: nothing is earned, so the listeners are never called.
package com.hui.flow.os;

import android.content.Context;

public class PointsManager {

	private static final PointsManager INSTANCE = new PointsManager();

	public static PointsManager getInstance(Context context) {
		return INSTANCE;
	}

	public void registerNotify(PointsChangeNotify notify) {
	}

	public void registerPointsEarnNotify(PointsEarnNotify notify) {
	}
}
