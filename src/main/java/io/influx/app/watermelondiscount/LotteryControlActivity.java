package io.influx.app.watermelondiscount;

import android.os.Bundle;

import io.influx.library.influxbase.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the lottery screens. Each one stays in activityList from onCreate to onDestroy, so the
 * lottery title bar and the pay result screen can finish them all and leave the main tab.
 */
public class LotteryControlActivity extends BaseActivity {

	public static final List<LotteryControlActivity> activityList = new ArrayList<LotteryControlActivity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activityList.add(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		activityList.remove(this);
		super.onDestroy();
	}
}
