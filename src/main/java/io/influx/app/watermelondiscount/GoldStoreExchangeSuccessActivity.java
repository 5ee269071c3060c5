/*
 * Confirmation screen after a gold-store exchange: it shows the user's gold balance, a button that
 * opens UserSigninActivity, and a share button labelled with a gold count from the caller. The
 * caller passes the exchanged GoldGoods under GOLD_PARAMS and the count as a numeric string under
 * ROUND_GOLD_PARAMS, the two keys listed by getDeclares. Pressing share writes the app icon to a
 * private file. It then builds InfluxShareParams with the goods name and a link carrying the goods
 * id, and opens InfluxShareView with six channel keys.
 */
package io.influx.app.watermelondiscount;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import io.influx.app.watermelondiscount.model.GoldGoods;
import io.influx.app.watermelondiscount.model.User;
import io.influx.library.influxbase.BaseActivity;
import io.influx.library.influxbase.BaseApplication;
import io.influx.library.influxfile.FileUtils;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxshare.InfluxShareParams;
import io.influx.library.influxshare.InfluxShareView;
import io.influx.library.swaphandle.SwapDeclare;
import io.influx.library.swaphandle.SwapDeclareBean;
import io.influx.library.swaphandle.SwapHandle;
import io.influx.library.swaphandle.SwapParamBean;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class GoldStoreExchangeSuccessActivity extends BaseActivity implements SwapDeclare {
	/**
	 * 兑换的金币商品
	 */
	public static final String GOLD_PARAMS = "GOLD_PARAMS";
	/**
	 * 分享按钮文案中显示的金币数
	 */
	public static final String ROUND_GOLD_PARAMS = "ROUND_GOLD_PARAMS";

	private ImageButton btnBack;
	private TextView goldBalance;
	/**
	 * Stays null when the intent lacks GOLD_PARAMS; the share button then shows a toast instead of
	 * opening the share view.
	 */
	private GoldGoods mGoldGoods;
	private Button buttonMoreGold;

	private Button btnShare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gold_store_activity_exchange_success);

		if (getIntent() != null && getIntent().getSerializableExtra(GOLD_PARAMS) != null) {
			mGoldGoods = (GoldGoods) getIntent().getSerializableExtra(GOLD_PARAMS);
		}

		goldBalance = (TextView) findViewById(R.id.gold_store_exchange_success_activity_goldsum);
		if (User.getUserInfos() != null && User.getUserInfos().getGold() != null) {
			goldBalance.setText(User.getUserInfos().getGold());
		}

		btnBack = (ImageButton) findViewById(R.id.gold_store_exchange_success_activity_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		buttonMoreGold = (Button) findViewById(R.id.gold_store_exchange_success_activity_more_gold);
		// Closes this screen after opening UserSigninActivity, so pressing back there does not
		// return here.
		buttonMoreGold.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SwapHandle.startActivity(GoldStoreExchangeSuccessActivity.this, UserSigninActivity.class);
				finish();
			}
		});

		// The extra must be a decimal integer string, declared with true in getDeclares; for
		// example "120" gives 120, which is formatted into the gold_store_activity_share text for
		// the button.
		int roundGold = Integer.parseInt(getIntent().getStringExtra(ROUND_GOLD_PARAMS));
		// share
		btnShare = (Button) findViewById(R.id.gold_store_exchange_success_activity_share_bt);
		String shareText = getString(R.string.gold_store_activity_share, roundGold);
		btnShare.setText(shareText);
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mGoldGoods != null) {
					initInfluxShare();
				} else {
					Toast.makeText(GoldStoreExchangeSuccessActivity.this, "缺少参数，请联系技术人员", Toast.LENGTH_LONG).show();
				}

			}
		});

	}

	/**
	 * Reached only from the share button after mGoldGoods was checked non-null; it prepares the
	 * image file and parameters, then hands everything to InfluxShareView.
	 */
	private void initInfluxShare() {
		// 把应用图标写入私有目录下的文件，作为分享图片
		File file = FileUtils.getPrivateDir(BaseApplication.getInstance(),
				"onedisc_icon", false, true);

		// A failure while writing the icon is only logged, and the share still goes ahead using
		// the same file path.
		try {
			Bitmap bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_72);
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream fOut = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 has no effect on the output; the bitmap is
			// recycled right after it has been written.
			bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			bm.recycle();
			fOut.flush();
			fOut.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// config share params
		InfluxShareParams params = new InfluxShareParams();
		// for notification
		params.setNotiIconId(R.drawable.icon_72);
		params.setNotiText(getString(R.string.app_name));
		params.setShareTitle(getString(R.string.app_name));

		// A missing name or id becomes an empty string, so the share text and link are built even
		// with incomplete goods data.
		String title = mGoldGoods != null && mGoldGoods.getName() != null ? mGoldGoods.getName() : "";
		params.setShareText(title);

		params.setShareImagePath(file.getAbsolutePath());
		params.setShareType(4);

		// 分享链接
		UrlBuilder urlBuilder = new UrlBuilder(GoldStoreExchangeSuccessActivity.this);
		String url = mGoldGoods != null && mGoldGoods.getId() != null ? mGoldGoods.getId() : "";
		String shareGoldGoodsUrl = "http://api.shop.example/index.php?Controller=PMobile&action=GoldMallShare&id=" + url;
		urlBuilder.setRequestUrl(shareGoldGoodsUrl);
		params.setShareUrl(urlBuilder.getFullUrl());

		/**
		 * 需要的分享渠道的参数列表
		 */
		List<String> shareKeylist = new ArrayList<String>();
		// Channel keys the share view is asked to offer, passed as one list under SHARE_MODE_LIST.
		shareKeylist.add("SHARETOWX");
		shareKeylist.add("SHARETOWXFRIENDS");
		shareKeylist.add("SHARETOQQ");
		shareKeylist.add("SHARETOQZONE");
		shareKeylist.add("SHARETOMESSAGE");
		shareKeylist.add("SHARETOEMAIL");

		// 使用influxshare
		SwapHandle.startActivity(
				GoldStoreExchangeSuccessActivity.this,
				InfluxShareView.class,
				new SwapParamBean(InfluxShareView.SHARE_SDK_KEY, getString(R.string.share_appkey)),
				new SwapParamBean(InfluxShareView.SHARE_MODE_LIST, shareKeylist),
				new SwapParamBean(InfluxShareView.SHARE_PARAMS, params));
	}

	@Override
	public boolean needPreLogin() {
		return true;
	}

	@Override
	public List<SwapDeclareBean> getDeclares() {
		// Lists the two extras this screen reads. The third argument is false for GOLD_PARAMS,
		// whose absence onCreate tolerates, and true for ROUND_GOLD_PARAMS, which onCreate parses
		// without a check.
		List<SwapDeclareBean> list = new ArrayList<SwapDeclareBean>();

		SwapDeclareBean swapDeclareBean = new SwapDeclareBean(GOLD_PARAMS,
				GoldGoods.class, false);

		SwapDeclareBean swapDeclareBean2 = new SwapDeclareBean(
				ROUND_GOLD_PARAMS, String.class, true);
		list.add(swapDeclareBean);
		list.add(swapDeclareBean2);

		return list;
	}
}
