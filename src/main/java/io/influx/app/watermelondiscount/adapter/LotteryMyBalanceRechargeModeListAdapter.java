package io.influx.app.watermelondiscount.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Top-up payment modes, shown as the cart's pay modes; the top-up screen selects a tapped row.
 */
public class LotteryMyBalanceRechargeModeListAdapter extends LotteryCartPayModeListAdapter {

	public LotteryMyBalanceRechargeModeListAdapter(Context context, List<Map<String, String>> list) {
		super(context, list);
	}
}
