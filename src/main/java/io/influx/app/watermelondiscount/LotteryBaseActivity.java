/*
 * Base for the lottery screens, adding a shared title bar on top of LotteryControlActivity.
 * initTitlebar must run after the content view is set, since it looks up views by id and
 * updateCartCost needs titlebarCartText. Back finishes this screen. Home and cart finish every
 * listed activity that is not already finishing, and cart then opens the cart screen.
 */
package io.influx.app.watermelondiscount;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

public class LotteryBaseActivity extends LotteryControlActivity{
	
	protected TextView titlebarTitle;
	protected ImageButton titlebarHome;
	protected ImageButton titlebarBack;
	
	protected View titlebarCartView;
	protected TextView titlebarCartText;
	protected ImageButton titlebarCartBt;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * The context is used only to build the cart Intent.
	 */
	protected void initTitlebar(final Context context,String title){
		titlebarTitle = (TextView) findViewById(R.id.lottery_title_bar_title);
		titlebarTitle.setText(title);
		
		titlebarBack = (ImageButton) findViewById(R.id.lottery_title_bar_back);
		titlebarBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		titlebarHome = (ImageButton) findViewById(R.id.lottery_title_bar_to_main);
		titlebarHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				for(LotteryControlActivity ac : activityList){
					if(!ac.isFinishing()){
						ac.finish();
					}
				}
			}
		});
		
		titlebarCartView = findViewById(R.id.lottery_title_bar_to_cart_layout);
		titlebarCartBt = (ImageButton) findViewById(R.id.lottery_title_bar_to_cart_bt);
		titlebarCartBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				for(LotteryControlActivity ac : activityList){
					if(!ac.isFinishing()){
						ac.finish();
					}
				}
				// Started from this activity after the finishing loop, so the cart screen opens
				// even if this screen was among those finished.
				Intent inToCart = new Intent(context,LotteryCartActivity.class);
				startActivity(inToCart);
			}
		});
		titlebarCartText = (TextView) findViewById(R.id.lottery_title_bar_to_cart_text);
		
		updateCartCost();

	}
	
	/**
	 * Same thresholds as the fragment's badge, reading the static count from LotteryActivity.
	 */
	protected void updateCartCost(){
		if (LotteryActivity.CART_COUNT < 1) {
			titlebarCartText.setVisibility(View.GONE);
		} else if (LotteryActivity.CART_COUNT < 10) {
			titlebarCartText.setVisibility(View.VISIBLE);
			titlebarCartText.setText(""+LotteryActivity.CART_COUNT);
		} else {
			titlebarCartText.setVisibility(View.VISIBLE);
			titlebarCartText.setText(R.string.lottery_title_bar_to_cart_text);
		}
	}

}
