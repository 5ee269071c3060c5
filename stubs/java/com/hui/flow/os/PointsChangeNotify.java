// Stand-in for the offer wall's PointsChangeNotify.
package com.hui.flow.os;

public interface PointsChangeNotify {

	void onPointBalanceChange(int pointsBalance);
}
