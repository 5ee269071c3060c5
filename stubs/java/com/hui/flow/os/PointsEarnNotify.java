// Stand-in for the offer wall's PointsEarnNotify.
package com.hui.flow.os;

import android.content.Context;

public interface PointsEarnNotify {

	void onPointEarn(Context context, EarnPointsOrderList list);
}
