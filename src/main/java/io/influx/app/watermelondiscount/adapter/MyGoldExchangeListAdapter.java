/*
 * Shows gold-store goods two to a list row and runs a two-step exchange for the goods whose button
 * is tapped. A tap by a logged-in user sends a CheckOrder request on a pool thread, and the reply
 * returns as a message to the handler. The handler then either asks the user to confirm or shows a
 * dialog explaining why the exchange cannot go ahead. Confirming sends an Order request through
 * the same requestData path, and a success reply stores the new gold balance and opens the success
 * screen. Each reply is paired with the goods captured when its request was made, and goldBalance
 * carries the confirmed balance from the confirm step to the Order reply.
 */
package io.influx.app.watermelondiscount.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class MyGoldExchangeListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Each entry is one list row holding the goods shown side by side; getView binds only the
	 * first two of each inner list.
	 */
	private List<List<GoldGoods>> moreGoods;
	/**
	 * Message.what codes passed from the worker thread to the handler.
	 */
	private static final int MSG_NOT_NET = 1;
	private static final int MSG_TIME_OUT = 2;
	private static final int MSG_GOLD_LOTTERY = 3;
	private static final int MSG_GOLD_GOODS_INFO = 4;
	private static final int MSG_BACK_TO_TOP = 5;
	private static final int MSG_CHECK_CAN_EXCHANGE = 6;
	private static final int MSG_GOLD_GOODS_EXCHANGE = 7;

	/**
	 * goldGoodsId and mGoldGoods hold the item whose exchange button was tapped last. requestData
	 * captures mGoldGoods with each request, and the handler uses the goods of its reply.
	 */
	private String goldGoodsId = "";
	/**
	 * Set to later_gold when the user confirms, and written into the user's info only once the
	 * Order reply reports success.
	 */
	private String goldBalance = "";
	private GoldGoods mGoldGoods;

	/**
	 * new Handler() binds to the looper of the thread that builds the adapter, so replies posted
	 * from the pool thread are handled there, where the toasts and dialogs are shown.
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
				// msg.obj is the two-element array built by requestData: the reply text, then the
				// goods captured for that request.
				final String canExchangeResultJson = (String) ((Object[]) msg.obj)[0];
				final GoldGoods checkedGoods = (GoldGoods) ((Object[]) msg.obj)[1];
				// Only a reply starting with { or [ is parsed; a null, empty or other reply is
				// dropped and the user sees nothing.
				if (canExchangeResultJson != null
						&& !canExchangeResultJson.equals("")
						&& (canExchangeResultJson.startsWith("{") || canExchangeResultJson
								.startsWith("["))) {

					HashMap<String, String> canExchangeResultMap = JsonUtils
							.getGson().fromJson(
									canExchangeResultJson,
									new TypeToken<HashMap<String, String>>() {
									}.getType());
					String result = canExchangeResultMap.get("result");
					// Result "1" means the exchange may go ahead; after_gold and later_gold are
					// formatted as integers into the confirm text, and a missing or non-numeric
					// value throws NumberFormatException here.
					if (result != null && result.equals("1")) {
						final String afterGold = canExchangeResultMap
								.get("after_gold");
						final String laterGold = canExchangeResultMap
								.get("later_gold");
						Log.i("devlog", afterGold+"----"+laterGold);
						final String str = context
								.getString(
										R.string.gold_store_activity_gold_exchange_tip,
										Integer.parseInt(afterGold),
										Integer.parseInt(laterGold));

						AlertDialog.Builder builder = new AlertDialog.Builder(
								context, R.style.CustomAlertDialog);
						builder.setTitle("温馨提示");
						builder.setMessage(str);
						builder.setPositiveButton("兑换",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Balance and goods are stored only on confirm, so
										// cancelling changes nothing. Setting mGoldGoods just
										// before requestData makes the Order request capture the
										// confirmed goods, even if another item's button was
										// tapped meanwhile.
										goldBalance = laterGold;
										mGoldGoods = checkedGoods;
										UrlBuilder urlBuilder = new UrlBuilder(
												context);
										urlBuilder
												.setRequestUrl(AppUtils
														.getAppRequestUrl());
										urlBuilder.addParameter(
												"Controller", "PGoldMall");
										urlBuilder.addParameter("action",
												"Order");
										urlBuilder.addParameter("id",
												checkedGoods.getId());
										urlBuilder.addEncryption();
										requestData(urlBuilder,
												MSG_GOLD_GOODS_EXCHANGE);
									}
								});
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.create().show();
					}
					// Result "0" means refused: status picks the message and what the
					// reply-supplied label button does. Statuses 0 and 1 show msg; status 2
					// renders the not-enough-gold text, built from the integer "gold", as HTML.
					// Any other status shows a dialog with buttons but no message.
					if (result != null && result.equals("0")) {
						final String msg2 = canExchangeResultMap.get("msg");
						final String label = canExchangeResultMap.get("label");
						final String status = canExchangeResultMap.get("status");
						// Without a status no dialog is shown at all.
						if (status != null) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									context, R.style.CustomAlertDialog);
							builder.setTitle("温馨提示");
							if (status.equals("1") || status.equals("0")) {
								builder.setMessage(msg2);
							} else if (status.equals("2")) {
								final String gold2 = canExchangeResultMap.get("gold");
								String notEnoughStr = context.getString(
												R.string.gold_store_activity_gold_not_enough,
												Integer.parseInt(gold2));
								builder.setMessage(Html
										.fromHtml(notEnoughStr));
							}
							builder.setPositiveButton(label,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Status 0 opens the user info screen and 1 the
											// address screen. Status 2 opens the gold help page in
											// SwapHandle, with WebParams passed under
											// "params_tag".
											if (status.equals("0")) {
												SwapHandle
														.startActivity(
																context,
																UserInfoChangeActivity.class);
											}
											if (status.equals("1")) {
												SwapHandle
														.startActivity(
																context,
																UserAddressActivity.class);
											} else if (status.equals("2")) {
												// The help URL gets iswap=1 and is passed as a plain
												// full URL, without addEncryption.
												UrlBuilder u = new UrlBuilder(
														context);
												u.setRequestUrl(AppUtils
														.getAppRequestUrl());
												u.addParameter("Controller",
														"PMobile");
												u.addParameter("action",
														"GoldHelp");
												u.addParameter("iswap", "1");
												WebParams params = new WebParams(
														u.getFullUrl());
												params.setTitle(context
														.getString(R.string.user_signin_gold_detail));
												SwapParamBean adb = new SwapParamBean(
														"params_tag",
														params);
												SwapHandle.startActivity(
														context,
														SwapHandle.class, adb);
											}
										}
									});
							builder.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							builder.create().show();
						}
					}

				}
				break;
			case MSG_GOLD_GOODS_EXCHANGE:
				// Index 1 of the same array holds the goods used for the success screen.
				String exchangeResultJson = (String) ((Object[]) msg.obj)[0];
				if (exchangeResultJson != null && !exchangeResultJson.equals("")
						&& (exchangeResultJson.startsWith("{") || exchangeResultJson.startsWith("["))) {
					HashMap<String, String> exchangeResultMap = JsonUtils
							.getGson().fromJson(exchangeResultJson,
									new TypeToken<HashMap<String, String>>() {
									}.getType());
					String result = exchangeResultMap.get("result");
					String msg2 = exchangeResultMap.get("msg");
					// On success the local user's gold becomes the later_gold stored at confirm
					// time, and the success screen receives the goods under "GOLD_PARAMS".
					if (result != null && result.equals("1")) {
						User.getUserInfos().setGold(goldBalance);
						SwapParamBean adb = new SwapParamBean("GOLD_PARAMS",
								(GoldGoods) ((Object[]) msg.obj)[1]);
						SwapHandle.startActivity(context,
								GoldStoreExchangeSuccessActivity.class, adb);
					} else {
						// A failure dialog appears only for result "0" with a msg; any other
						// result is ignored.
						if (result != null && result.equals("0") && msg2 != null) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									context, R.style.CustomAlertDialog);
							builder.setTitle("温馨提示");
							builder.setMessage(msg2);
							builder.setPositiveButton("知道了",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							builder.create().show();
						}
					}
				}
				break;
			}
		}

	};

	public MyGoldExchangeListAdapter(Context context,
			List<List<GoldGoods>> moreGoods) {
		this.context = context;
		this.moreGoods = moreGoods;
	}

	@Override
	public int getCount() {
		// Counts rows, not goods: five goods grouped in pairs give three rows.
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
			convertView = LayoutInflater.from(context).inflate(
					R.layout.gold_store_activity_listview_item_main, null);
		}
		List<GoldGoods> itemList = moreGoods.get(position);
		// A row with one goods hides the second slot with INVISIBLE, which keeps its layout space.
		convertView.findViewById(R.id.gold_store_activity_listview_item_main_2)
				.setVisibility(itemList.size() > 1 ? View.VISIBLE : View.INVISIBLE);
		// Index 0 binds to slot 1 and index 1 to slot 2; goods past the second are not shown.
		for (int i = 0; i < itemList.size(); i++) {
			if (i == 0) {
				GoldGoods goldGoods0 = itemList.get(0);
				initItem(goldGoods0, convertView
						.findViewById(R.id.gold_store_activity_listview_item_main_1));
			}
			if (i == 1) {
				GoldGoods goldGoods1 = itemList.get(1);
				initItem(goldGoods1, convertView
						.findViewById(R.id.gold_store_activity_listview_item_main_2));
			}
		}
		return convertView;
	}

	/**
	 * 商品初始化和各监听器
	 */
	private void initItem(final GoldGoods goldGoods, View item) {
		ImageView imageView = (ImageView) item
				.findViewById(R.id.gold_store_gridview_item_img);
		TextView moreGoodsTitle = (TextView) item
				.findViewById(R.id.gold_store_gridview_item_title);
		TextView moreGoodsGold = (TextView) item
				.findViewById(R.id.gold_store_gridview_item_info_gold);
		TextView moreGoodsValue = (TextView) item
				.findViewById(R.id.gold_store_gridview_item_info_value);
		Button moreGoodsExchange = (Button) item
				.findViewById(R.id.gold_store_gridview_item_exchange);
		// The listener is set on every bind, so a recycled button acts on the goods it now shows.
		moreGoodsExchange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!BaseUser.isLogin(context)) {
					SwapHandle.startActivity(context, UserLoginActivity.class);
				} else {
					// mGoldGoods is set before requestExchange because requestData captures it for
					// the CheckOrder reply.
					mGoldGoods = goldGoods;
					goldGoodsId = goldGoods.getId();
					requestExchange(goldGoodsId);
				}
			}
		});
		DisplayMetrics dm = item.getResources().getDisplayMetrics();
		int margin10Dp = item.getResources().getDimensionPixelSize(
				R.dimen.gold_store_listview_list_margin_10);
		int margin15Dp = item.getResources().getDimensionPixelSize(
				R.dimen.gold_store_listview_list_margin_15);
		int margin1Dp = item.getResources().getDimensionPixelSize(
				R.dimen.gold_store_listview_list_margin_1);
		// Two cells share the screen width after two 10dp margins, two 15dp margins and half of
		// the 1dp margin. For example, 1080 px with 30, 45 and 3 px gives (1080 - 60 - 90 - 1) / 2
		// = 464 px square.
		int imageSize = (dm.widthPixels - margin10Dp * 2 - margin15Dp * 2 - margin1Dp / 2) / 2;
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		lp.width = imageSize;
		lp.height = imageSize;
		imageView.setLayoutParams(lp);

		ImageLoaderUtil
				.getInstance()
				.getImageLoader()
				.displayImage(
						goldGoods.getPic(),
						imageView,
						ImageLoaderUtil.getInstance().getOptioin(
								R.drawable.defaultimage_2x, 0, 0));
		moreGoodsTitle.setText(goldGoods.getName());
		moreGoodsGold.setText(goldGoods.getGold());
		moreGoodsValue.setText(goldGoods.getPrice());
	}

	/**
	 * A null list clears the current list in place, which also empties the caller's list if it is
	 * the one held; otherwise the reference is replaced.
	 */
	public void refresh(List<List<GoldGoods>> list) {
		if (list == null) {
			moreGoods.clear();
		} else {
			this.moreGoods = list;
		}
		this.notifyDataSetChanged();
	}

	private void requestData(final UrlBuilder urlBuilder, final int msgWhat) {
		// mGoldGoods is read now, on the calling thread, so a later tap cannot change which goods
		// this reply is paired with.
		final GoldGoods goods = mGoldGoods;
		ThreadPoolUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Posts exactly one message per call: the reply with its goods, MSG_TIME_OUT on
				// any exception, or MSG_NOT_NET when there is no connection.
				if (NetRequest.isNetworkConnected(context)) {
					try {
						String data = NetRequest.postStringData(urlBuilder);
						Message msg = new Message();
						msg.what = msgWhat;
						msg.obj = new Object[] { data, goods };
						handler.sendMessage(msg);
					} catch (Exception e) {
						// Any exception from the request, not only a timeout, is reported to the
						// user as a timeout.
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
	 * First step of an exchange: asks the server whether this goods id may be exchanged, with the
	 * reply handled as MSG_CHECK_CAN_EXCHANGE.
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
