// Stand-in for the offer wall's EarnPointsOrderList.
package com.hui.flow.os;

public class EarnPointsOrderList {
}
