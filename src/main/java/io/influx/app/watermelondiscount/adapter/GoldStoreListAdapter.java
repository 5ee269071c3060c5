/*
 * Shows gold-store goods two per row and runs the exchange flow behind each item's button. A click
 * by a logged-out user opens a login prompt. Otherwise requestExchange posts a check request on a
 * pool thread, and the handler reads the JSON answer to either confirm the exchange or explain why
 * it cannot happen; confirming posts the order request. The goods being exchanged and the balance
 * promised by the check are kept in fields between these steps. requestData copies the goods into
 * each message, so the handler uses the item that was current when that request was sent.
 */
package io.influx.app.watermelondiscount.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;

import io.influx.app.watermelondiscount.GoldStoreExchangeSuccessActivity;
import io.influx.app.watermelondiscount.R;
import io.influx.app.watermelondiscount.UserAddressActivity;
import io.influx.app.watermelondiscount.UserInfoChangeActivity;
import io.influx.app.watermelondiscount.UserLoginActivity;
import io.influx.app.watermelondiscount.model.GoldGoods;
import io.influx.app.watermelondiscount.model.User;
import io.influx.app.watermelondiscount.utils.AppUtils;
import io.influx.library.influxbase.BaseUser;
import io.influx.library.influxbase.BaseWarnLogInDialog;
import io.influx.library.influximageutil.ImageLoaderUtil;
import io.influx.library.influxjson.JsonUtils;
import io.influx.library.influxnetrequest.NetRequest;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxthreadpoolutils.ThreadPoolUtils;
import io.influx.library.influxweb.WebParams;
import io.influx.library.swaphandle.SwapHandle;
import io.influx.library.swaphandle.SwapParamBean;

import java.util.HashMap;
import java.util.List;

public class GoldStoreListAdapter extends BaseAdapter {
	/**
	 * Message codes shared by requestData and the handler: no network, request failure,
	 * check-order answer and order answer.
	 */
	private static final int MSG_NOT_NET = 1;
	private static final int MSG_TIME_OUT = 2;
	private static final int MSG_CHECK_CAN_EXCHANGE = 6;
	private static final int MSG_GOLD_GOODS_EXCHANGE = 7;
	private Context context;
	/**
	 * Each inner list is one row of goods; getView fills at most the first two.
	 */
	private List<List<GoldGoods>> moreGoods;
	private String goldGoodsId = "";
	private GoldGoods mGoldGoods;
	/**
	 * Balance the check answer says the user will have after exchanging. It is stored when the
	 * user confirms and written to the user info once the order succeeds.
	 */
	private String goldBalance = "";

	public GoldStoreListAdapter(Context context, List<List<GoldGoods>> moreGoods) {
		this.context = context;
		this.moreGoods = moreGoods;
	}

	@Override
	public int getCount() {
		// Counts rows, not goods: 5 goods in rows of two give 3.
		return moreGoods.size();
	}

	@Override
	public Object getItem(int position) {
		return moreGoods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.gold_store_activity_listview_item_main, null);
		}
		List<GoldGoods> itemList = moreGoods.get(position);
		// a row of one item (the odd last one) leaves the right cell blank, also when recycled
		convertView.findViewById(R.id.gold_store_activity_listview_item_main_2)
				.setVisibility(itemList.size() < 2 ? View.INVISIBLE : View.VISIBLE);
		// Index 0 fills the left cell and index 1 the right one; later indexes have no cell.
		for (int i = 0; i < itemList.size(); i++) {
			if (i == 0) {
				initItem(itemList.get(0), convertView.findViewById(R.id.gold_store_activity_listview_item_main_1));
			}
			if (i == 1) {
				initItem(itemList.get(1), convertView.findViewById(R.id.gold_store_activity_listview_item_main_2));
			}
		}
		return convertView;
	}

	private void initItem(final GoldGoods goldGoods, View item) {
		ImageView imageView = (ImageView) item.findViewById(R.id.gold_store_gridview_item_img);
		TextView moreGoodsTitle = (TextView) item.findViewById(R.id.gold_store_gridview_item_title);
		TextView moreGoodsGold = (TextView) item.findViewById(R.id.gold_store_gridview_item_info_gold);
		TextView moreGoodsValue = (TextView) item.findViewById(R.id.gold_store_gridview_item_info_value);
		Button moreGoodsExchange = (Button) item.findViewById(R.id.gold_store_gridview_item_exchange);
		// A new listener is set on every bind, so a recycled cell's button acts on the goods it
		// now shows.
		moreGoodsExchange.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!BaseUser.isLogin(context)) {
					final BaseWarnLogInDialog dialog = new BaseWarnLogInDialog(context);
					dialog.show();
					// The prompt's done button opens the login screen and then closes the prompt.
					dialog.setDoneOnclick(new OnClickListener() {
						@Override
						public void onClick(View v) {
							SwapHandle.startActivity(context, UserLoginActivity.class);
							dialog.cancel();
						}
					});
				}else{
					// mGoldGoods must be set before requestExchange, because requestData captures
					// it at the moment it is called.
					mGoldGoods = goldGoods;
					goldGoodsId = goldGoods.getId();
					requestExchange(goldGoodsId);
				}
			}
		});

		DisplayMetrics dm = item.getResources().getDisplayMetrics();
		
		int margin10Dp = item.getResources().getDimensionPixelSize(R.dimen.gold_store_listview_list_margin_10);
		int margin15Dp = item.getResources().getDimensionPixelSize(R.dimen.gold_store_listview_list_margin_15);
		int margin1Dp = item.getResources().getDimensionPixelSize(R.dimen.gold_store_listview_list_margin_1);
		// Square image sized to half the screen width minus the outer and inner margins, using
		// integer division. For a 1080 px screen with margins 30, 45 and 3 this gives (1080 - 60 -
		// 90 - 1) / 2 = 464.
		int imageSize = (dm.widthPixels - margin10Dp * 2 - margin15Dp * 2 - margin1Dp / 2) / 2;

		LayoutParams lp = imageView.getLayoutParams();
			lp.width = imageSize;
			lp.height =  imageSize;
			imageView.setLayoutParams(lp);

		ImageLoaderUtil.getInstance().getImageLoader().displayImage(goldGoods.getPic(), imageView, ImageLoaderUtil.getInstance().getOptioin(R.drawable.defaultimage_2x, 0, 0));

		moreGoodsTitle.setText(goldGoods.getName());
		moreGoodsGold.setText(goldGoods.getGold());
		moreGoodsValue.setText(goldGoods.getPrice());
	}

	/**
	 * A null list empties the current list in place and keeps its reference; any other list
	 * replaces it.
	 */
	public void refresh(List<List<GoldGoods>> list) {
		if (list == null) {
			moreGoods.clear();
		} else {
			moreGoods = list;
		}

		notifyDataSetChanged();
	}

	private void requestData(final UrlBuilder urlBuilder, final int MSG_NAME) {
		// The snapshot is taken on the calling thread, so a later click that changes mGoldGoods
		// does not affect this request's result.
		final GoldGoods goods = mGoldGoods;
		ThreadPoolUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				if (NetRequest.isNetworkConnected(context)) {
					try {
						// Any exception from the post, including a timeout, is reported as
						// MSG_TIME_OUT with no payload.
						String data = NetRequest.postStringData(urlBuilder);
						Message msg = new Message();
						msg.what = MSG_NAME;
						// The raw response and the goods travel together as a two-element array,
						// and the handler casts them back in that order.
						msg.obj = new Object[] { data, goods };
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = MSG_TIME_OUT;
						handler.sendMessage(msg);
					}
				} else {
					Message msg = new Message();
					msg.what = MSG_NOT_NET;
					handler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Created without a looper argument, so it binds to the thread that builds the adapter.
	 * Results from pool threads are therefore handled on that thread, where the toasts and dialogs
	 * are created.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_NOT_NET:
				Toast.makeText(context, R.string.user_validate_no_net, Toast.LENGTH_SHORT).show();
				break;
			case MSG_TIME_OUT:
				Toast.makeText(context, R.string.user_validate_timeout, Toast.LENGTH_SHORT).show();
				break;
			case MSG_CHECK_CAN_EXCHANGE:
				String canExchangeResultJson = (String) ((Object[]) msg.obj)[0];
				final GoldGoods checkedGoods = (GoldGoods) ((Object[]) msg.obj)[1];
				// Only text starting with a brace or bracket is parsed; an empty or non-JSON
				// answer is dropped without any message.
				if (canExchangeResultJson != null && !canExchangeResultJson.equals("") && (canExchangeResultJson.startsWith("{") || canExchangeResultJson.startsWith("["))) {
					HashMap<String, String> canExchangeResultMap = (HashMap<String, String>) JsonUtils.getGson().fromJson(canExchangeResultJson, new TypeToken<HashMap<String, String>>() {
					}.getType());
					
					String result = canExchangeResultMap.get("result");

					// Result "1" means the exchange is allowed. after_gold and later_gold fill the
					// tip as integers, and confirming sends the Order request for the checked
					// goods.
					if (result != null && result.equals("1")) {
						
						String afterGold = canExchangeResultMap.get("after_gold");
						
						final String laterGold = canExchangeResultMap.get("later_gold");
						
						String tip = context.getString(R.string.gold_store_activity_gold_exchange_tip, Integer.parseInt(afterGold), Integer.parseInt(laterGold));

						final BaseWarnLogInDialog dialog = new BaseWarnLogInDialog(context);
						dialog.show();
						dialog.setTitle("温馨提示");
						dialog.setContentText(Html.fromHtml(tip));
						dialog.setCancelText("取消");
						dialog.setDoneText("兑换");
						dialog.setDoneOnclick(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// later_gold becomes the balance applied once the order succeeds,
								// and mGoldGoods is reset so the order request carries the checked
								// goods.
								goldBalance = laterGold;
								mGoldGoods = checkedGoods;
								UrlBuilder urlBuilder = new UrlBuilder(context);
								urlBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
								urlBuilder.addParameter("Controller", "PGoldMall");
								urlBuilder.addParameter("action", "Order");
								urlBuilder.addParameter("id", checkedGoods.getId());
								urlBuilder.addEncryption();
								requestData(urlBuilder, MSG_GOLD_GOODS_EXCHANGE);
								dialog.dismiss();
							}
						});
					}
					// Result "0" explains the refusal by status: 0 or 1 shows the server's msg,
					// and 2 shows the shortfall from the gold field. The label becomes the done
					// button's text, and without a status no dialog appears.
					if (result != null && result.equals("0")) {
						
						final String msgStr = canExchangeResultMap.get("msg");
						
						final String labelStr = canExchangeResultMap.get("label");
						
						final String status = canExchangeResultMap.get("status");
						

						if (status != null) {
							final BaseWarnLogInDialog dialog = new BaseWarnLogInDialog(context);
							dialog.show();
							dialog.setTitle("温馨提示");
							if (status.equals("1") || status.equals("0"))
								dialog.setContentText(msgStr);
							if (status.equals("2")) {
								String resultGold = canExchangeResultMap.get("gold");
								dialog.setContentText(Html.fromHtml(context.getString(R.string.gold_store_activity_gold_not_enough, Integer.parseInt(resultGold))));
							}
							dialog.setCancelText("取消");
							dialog.setDoneText(labelStr);
							dialog.setDoneOnclick(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Status 0 opens the user info screen, 1 opens the address
									// screen, and 2 opens a web view of the GoldHelp page.
									if (status.equals("0")) {
										 SwapHandle.startActivity(context, UserInfoChangeActivity.class);
									}
									if (status.equals("1")) {
										 SwapHandle.startActivity(context, UserAddressActivity.class);
									}else if (status.equals("2")) {
										UrlBuilder u = new UrlBuilder(context);
										u.setRequestUrl(AppUtils.getAppRequestUrl());
										u.addParameter("Controller", "PMobile");
										u.addParameter("action", "GoldHelp");
										u.addParameter("iswap", "1");
										WebParams params = new WebParams(u.getFullUrl());
										params.setTitle(context.getString(R.string.user_signin_gold_detail));
										SwapParamBean adb = new SwapParamBean("params_tag", params);
										SwapHandle.startActivity(context, SwapHandle.class, adb);
									}
									dialog.dismiss();
								}
							});
						}

					}

				}
				break;
			case MSG_GOLD_GOODS_EXCHANGE:
				String exchangeResultJson = (String) ((Object[]) msg.obj)[0];
				if (exchangeResultJson != null && !exchangeResultJson.equals("") && (exchangeResultJson.startsWith("{") || exchangeResultJson.startsWith("["))) {
					HashMap<String, String> exchangeResultMap = (HashMap<String, String>) JsonUtils.getGson().fromJson(exchangeResultJson, new TypeToken<HashMap<String, String>>() {
					}.getType());

					String result = exchangeResultMap.get("result");
					String resultMsg = exchangeResultMap.get("msg");
					String roundGold = exchangeResultMap.get("round_gold");

					// On success the user's cached balance is set locally, and the success screen
					// receives the goods from the message plus round_gold.
					if (result != null && result.equals("1")) {
						
						User.getUserInfos().setGold(goldBalance);
						
						SwapParamBean adb = new SwapParamBean("GOLD_PARAMS", (GoldGoods) ((Object[]) msg.obj)[1]);

						SwapParamBean adb2 = new SwapParamBean("ROUND_GOLD_PARAMS", roundGold);

						SwapHandle.startActivity(context, GoldStoreExchangeSuccessActivity.class, adb, adb2);
					}

					// A refusal that carries a message is only shown; the done button just closes
					// the dialog.
					if (result != null && result.equals("0") && resultMsg != null) {

						final BaseWarnLogInDialog dialog = new BaseWarnLogInDialog(context);
						dialog.show();
						dialog.setTitle("温馨提示");
						dialog.setContentText(resultMsg);
						dialog.setCancelText("取消");
						dialog.setDoneText("知道了");
						dialog.setDoneOnclick(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
					}
				}

				break;
			}
		}
	};

	/**
	 * First step of an exchange: asks the server whether the goods can be ordered, and the answer
	 * returns as MSG_CHECK_CAN_EXCHANGE.
	 */
	private void requestExchange(String goodsId) {
		UrlBuilder urlBuilder = new UrlBuilder(context);
		urlBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
		urlBuilder.addParameter("Controller", "PGoldMall");
		urlBuilder.addParameter("action", "CheckOrder");
		urlBuilder.addParameter("id", goodsId);
		urlBuilder.addEncryption();
		requestData(urlBuilder, MSG_CHECK_CAN_EXCHANGE);
	}
}
