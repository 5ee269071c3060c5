/*
 * Full-screen popup showing a pushed ad image that AdPushPopupController has cached to a local
 * file. The ad data map arrives in the intent extras under DATA_MAP_TAG and must hold
 * "localFilePath" and "ad_id". Tapping the image opens the click-tracking page through SwapHandle
 * and closes the popup; tapping the surrounding layout just closes it.
 */
package io.influx.library.influxadpush;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import io.influx.library.influxinitial.R;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxweb.WebParams;
import io.influx.library.swaphandle.SwapHandle;
import io.influx.library.swaphandle.SwapParamBean;

import java.util.HashMap;

/**
 * 弹窗广告页面
 */
public class AdPushPopupActivity extends Activity {
	/**
	 * 图片按钮
	 */
	private ImageButton imageButton;
	/**
	 * 背景布局
	 */
	private RelativeLayout relativeLayout;
	/**
	 * 数据集合
	 */
	private HashMap<String, String> dataMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.library_ad_push_popup);

		imageButton = (ImageButton) findViewById(R.id.ad_push_popup_content_image);
		relativeLayout = (RelativeLayout) findViewById(R.id.ad_push_popup_content_layout);
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The extras are read without a check, so they must be present; the map is kept in a field
		// for the image click handler.
		dataMap = (HashMap<String, String>) getIntent().getExtras().getSerializable(AdPushPopupController.DATA_MAP_TAG);

		final Bitmap bitmap = BitmapFactory.decodeFile(dataMap.get("localFilePath"));
		imageButton.setBackgroundDrawable(new BitmapDrawable(bitmap));
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The click URL carries the ad id so the server can count the click before the
				// page is shown.
				UrlBuilder dataUrlBuilder = new UrlBuilder(AdPushPopupActivity.this);
				dataUrlBuilder.setRequestUrl("http://api.adserver.example/index.php");
				dataUrlBuilder.addParameter("Controller", "AdPush");
				dataUrlBuilder.addParameter("action", "Click");
				dataUrlBuilder.addParameter("ad_id", dataMap.get("ad_id"));
				SwapParamBean spb = new SwapParamBean("params_tag", new WebParams(dataUrlBuilder.getFullUrl()));
				SwapHandle.startActivity(getApplicationContext(), SwapHandle.class, spb);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Dims the backdrop with black at alpha 0x38 while visible; onPause clears it to fully
		// transparent so no dim remains behind.
		relativeLayout.setBackgroundColor(0x38000000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		relativeLayout.setBackgroundColor(0x00FFFFFF);
	}
}
