/*
 * Shows gold-store goods two per row and runs the exchange of a tapped item through two server
 * calls. Each entry of the source list is an array of one or two GoldGoods, and the rows on screen
 * are a subList window [subStart, subEnd) of it, rebuilt by the constructors, setSubItem,
 * showAllItem and refresh. A logged-in user's tap sends a CheckOrder request on a pool thread, and
 * handler reads the JSON reply on its own thread. The reply either leads to a confirm dialog that
 * sends an Order request, or to a dialog that sends the user to profile, address, a help page or
 * closes the screen. A successful Order stores the new gold balance on the user and opens the
 * success screen.
 */
package io.influx.app.watermelondiscount.adapter;

import android.content.Context;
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

import io.influx.app.watermelondiscount.GoldOfMineActivity;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CargoListAdapter extends BaseAdapter {

	/**
	 * Message.what codes shared by requestData and handler; handler has cases for MSG_NOT_NET,
	 * MSG_TIME_OUT, MSG_CHECK_CAN_EXCHANGE and MSG_GOLD_GOODS_EXCHANGE.
	 */
	private static final int MSG_NOT_NET = 1;
	private static final int MSG_TIME_OUT = 2;
	private static final int MSG_GOLD_LOTTERY = 3;
	private static final int MSG_GOLD_GOODS_INFO = 4;
	private static final int MSG_BACK_TO_TOP = 5;
	private static final int MSG_CHECK_CAN_EXCHANGE = 6;
	private static final int MSG_GOLD_GOODS_EXCHANGE = 7;
	private Context context;
	/**
	 * Id of the goods in the latest request, set on a tap and again when the confirm dialog is
	 * accepted.
	 */
	private String goldGoodsId = "";
	/**
	 * later_gold from the CheckOrder reply, saved when the user confirms and written into the user
	 * info once the Order reply reports success.
	 */
	private String goldBalance = "";
	/**
	 * Full data; each element is one row holding one or two goods. refresh replaces this
	 * reference, while refresh(null) and clear empty the held list in place.
	 */
	private List<GoldGoods[]> sourceMoreGoods;
	//从第几个开始
	private int subStart;
	//到第几个结束
	private int subEnd;
	/**
	 * A subList view backed by sourceMoreGoods, so it is rebuilt whenever the source reference or
	 * window changes; getCount, getItem and getView read only this list.
	 */
	private List<GoldGoods[]> moreGoods;
	/**
	 * Goods of the latest tap or confirm; requestData reads it when the request is queued.
	 */
	private GoldGoods mGoldGoods;

	public CargoListAdapter(Context context,List<GoldGoods[]> sourceMoreGoods, int subStart,
			int subEnd) {
		this.context = context;
		this.sourceMoreGoods = sourceMoreGoods;
		this.subStart = subStart;
		// End is clamped to the list size: subEnd 10 over 6 rows gives subList(0, 6). With an
		// empty list no subList is taken and subEnd is kept as passed.
		if (sourceMoreGoods.size() > 0) {
			this.subEnd = subEnd > sourceMoreGoods.size() ? sourceMoreGoods.size() : subEnd;
			this.moreGoods = sourceMoreGoods.subList(subStart, this.subEnd);
		} else {
			this.subEnd = subEnd;
			this.moreGoods = new ArrayList<>();
		}
	}
	
	public CargoListAdapter(Context context,List<GoldGoods[]> sourceMoreGoods) {
		// Window covers every row.
		this(context, sourceMoreGoods, 0, sourceMoreGoods.size());
	}

	/**
	 * 简单构造方法：用于供调用者根据自己的需要展示内容
	 *
	 * @param context
	 *            上下文
	 * @param sourceMoreGoods
	 *            原始数据
	 * @param showCount
	 *            要展示条目个数
	 */
	public CargoListAdapter(Context context,List<GoldGoods[]> sourceMoreGoods, int showCount) {
		// Shows the first showCount rows: showCount 4 over 10 rows shows rows 0 to 3, over 3 rows
		// it shows all 3.
		this(context, sourceMoreGoods, 0, showCount);
	}

	/** 展示部分item
	 * @param start  从第几个item开始展示
	 * @param end 到第几个item结束展示
	 */
	public void showSubItem(int start, int end) {
		// setSubItem only moves the window; this also makes the list redraw.
		setSubItem(start, end);
		notifyDataSetChanged();
	}
	
	/** 展示部分item
	 * @param start  从第几个item开始展示
	 * @param end 到第几个item结束展示
	 */
	public void setSubItem(int start, int end) {
		subStart = start;
		// Only end is clamped, so start must lie between 0 and the clamped end or subList throws
		// IndexOutOfBoundsException.
		subEnd = end > sourceMoreGoods.size() ? sourceMoreGoods.size() : end;
		this.moreGoods = sourceMoreGoods.subList(subStart, subEnd);
	}
	
	/** 展示全部item
	 */
	public void showAllItem() {
		subStart = 0 ;
		subEnd = sourceMoreGoods.size();
		// The window is the whole current source list.
		this.moreGoods = sourceMoreGoods.subList(subStart, subEnd);
		Log.d("llc","subStart :"+subStart +" subEnd: " +subEnd);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// Rows in the window, not goods: each row can hold two goods. getSrcListCount gives the
		// full row count.
		return moreGoods.size();
	}
	
	public int getSrcListCount(){
		return sourceMoreGoods.size();
	}

	@Override
	public Object getItem(int position) {
		return moreGoods.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position inside the window, not the index in the source list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// On first inflate each cell gets an itemHolder tag from initView and the row gets a
		// viewHolder with both cells, so recycled rows skip every view lookup.
		if (convertView == null) {
			convertView = LayoutInflater
					.from(context)
					.inflate(
							R.layout.gold_store_activity_listview_item_main,
							null);
			viewHolder holder = new viewHolder();
			holder.itemLeft = convertView
					.findViewById(R.id.gold_store_activity_listview_item_main_1);
			holder.itemRight = convertView
					.findViewById(R.id.gold_store_activity_listview_item_main_2);
			initView(holder.itemLeft);
			initView(holder.itemRight);

			convertView.setTag(holder);
		}

		viewHolder holder = (viewHolder) convertView.getTag();
		GoldGoods[] itemList = moreGoods.get(position);
		// A one-goods row hides the right cell with INVISIBLE so the left cell keeps its half
		// width; a two-goods row must set it VISIBLE again because the view may be recycled from a
		// one-goods row.
		if (itemList.length == 1) {
			initItem(itemList[0], holder.itemLeft);
			holder.itemRight.setVisibility(View.INVISIBLE);
		} else if (itemList.length == 2) {
			initItem(itemList[0], holder.itemLeft);
			holder.itemRight.setVisibility(View.VISIBLE);
			initItem(itemList[1], holder.itemRight);
		}
		return convertView;
	}

	private void initItem(final GoldGoods goldGoods, View item) {
		itemHolder holder = (itemHolder) item.getTag();
		// The listener is set again on every bind so the button acts on the goods now shown in
		// this cell, not the goods of a recycled row.
		holder.moreGoodsExchange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a login only the login screen opens and no request is sent.
				if (!BaseUser.isLogin(context)) {
					SwapHandle.startActivity(context, UserLoginActivity.class);
				} else {
					// The tapped goods are kept in fields and travel with each request, so the Order
					// request and the success screen use the goods of the confirmed dialog.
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
		
		// Square image side is half of the screen width less two 10dp margins, two 15dp margins
		// and half the 1dp gap. With a 1080 px screen and margins of 30, 45 and 3 px: (1080 - 60 -
		// 90 - 1) / 2 = 464 px.
		int imageSize = (dm.widthPixels  - margin10Dp*2 - margin15Dp*2 - margin1Dp/2) / 2 ;
		ViewGroup.LayoutParams lp = holder.imageView.getLayoutParams();
		lp.width = imageSize ; 
		lp.height = imageSize ;
		holder.imageView.setLayoutParams(lp);
		// The default drawable shows while the picture loads or when it fails.
		ImageLoaderUtil
		.getInstance()
		.getImageLoader()
		.displayImage(
				goldGoods.getPic(),
				holder.imageView,
				ImageLoaderUtil.getInstance().getOptioin(
						R.drawable.defaultimage_2x, 0, 0));
		holder.moreGoodsTitle.setText(goldGoods.getName());
		holder.moreGoodsGold.setText(goldGoods.getGold());
		holder.moreGoodsValue.setText(goldGoods.getPrice());
	}

	/**
	 * Looks up the five cell views once and keeps them in the cell's tag, which initItem reads
	 * back on every bind.
	 */
	private void initView(View view) {
		itemHolder holder = new itemHolder();
		holder.imageView = (ImageView) view
				.findViewById(R.id.gold_store_gridview_item_img);
		holder.moreGoodsTitle = (TextView) view
				.findViewById(R.id.gold_store_gridview_item_title);
		holder.moreGoodsGold = (TextView) view
				.findViewById(R.id.gold_store_gridview_item_info_gold);
		holder.moreGoodsValue = (TextView) view
				.findViewById(R.id.gold_store_gridview_item_info_value);
		holder.moreGoodsExchange = (Button) view
				.findViewById(R.id.gold_store_gridview_item_exchange);

		view.setTag(holder);
	}

	/**
	 * Runs the request on a pool thread and posts the outcome to handler. Any exception becomes
	 * MSG_TIME_OUT, and no connection becomes MSG_NOT_NET. handler shows a short notice for those
	 * two.
	 */
	private void requestData(final UrlBuilder urlBuilder, final int msgWhat) {
		// Read here, on the calling thread, so a later tap that changes mGoldGoods cannot change
		// which goods this reply is paired with; the reply text goes in obj[0] and the goods in
		// obj[1].
		final GoldGoods goods = mGoldGoods;
		ThreadPoolUtils.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				// With no connection no request is made.
				if (NetRequest.isNetworkConnected(context)) {
					try {
						String data = NetRequest.postStringData(urlBuilder);
						Message msg = new Message();
						msg.what = msgWhat;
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
	 * CheckOrder asks the server whether the goods id can be exchanged; handler takes the reply
	 * under MSG_CHECK_CAN_EXCHANGE.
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

	/**
	 * Made with the no-argument constructor, so it runs on the Looper of the thread that creates
	 * the adapter; that has to be the main thread for the toasts and dialogs below.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_NOT_NET:
				Toast.makeText(context, R.string.user_validate_no_net, Toast.LENGTH_SHORT).show();
				break;
			case MSG_TIME_OUT:
				Toast.makeText(context, R.string.user_validate_timeout, Toast.LENGTH_SHORT).show();
				break;
			case MSG_CHECK_CAN_EXCHANGE:
				// obj[1] is the goods and obj[0] the reply text, as packed by requestData.
				final GoldGoods checkedGoods = (GoldGoods) ((Object[]) msg.obj)[1];
				String canExchangeResultJson = (String) ((Object[]) msg.obj)[0];
				// Only text starting with { or [ is parsed, as a flat map of strings; null, empty
				// or other replies are dropped with no message.
				if (canExchangeResultJson != null
						&& !canExchangeResultJson.equals("")
						&& (canExchangeResultJson.startsWith("{") || canExchangeResultJson
								.startsWith("["))) {
					HashMap<String, String> canExchangeResultMap = JsonUtils
							.getGson().fromJson(canExchangeResultJson,
									new TypeToken<HashMap<String, String>>() {
									}.getType());
					String result = canExchangeResultMap.get("result");
					// result "1" means the exchange is allowed. after_gold and later_gold must be
					// integer strings: "100" and "400" fill the tip's two number placeholders.
					if (result != null && result.equals("1")) {
						String afterGold = canExchangeResultMap
								.get("after_gold");
						final String laterGold = canExchangeResultMap
								.get("later_gold");
						String tip = context.getString(
								R.string.gold_store_activity_gold_exchange_tip,
								Integer.parseInt(afterGold),
								Integer.parseInt(laterGold));
						final BaseWarnLogInDialog dialog = new BaseWarnLogInDialog(context);
						dialog.show();
						dialog.setTitle("温馨提示");
						dialog.setContentText(Html.fromHtml(tip));
						dialog.setCancelText("取消");
						dialog.setDoneText("兑换");
						dialog.setDoneOnclick(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Confirming stores later_gold as the balance to apply on success
								// and sends the Order request for the checked goods, not for
								// whatever was tapped last.
								goldBalance = laterGold;
								mGoldGoods = checkedGoods;
								goldGoodsId = checkedGoods.getId();
								UrlBuilder urlBuilder = new UrlBuilder(context);
								urlBuilder
										.setRequestUrl(AppUtils.getAppRequestUrl());
								urlBuilder.addParameter("Controller",
										"PGoldMall");
								urlBuilder.addParameter("action", "Order");
								urlBuilder.addParameter("id", goldGoodsId);
								urlBuilder.addEncryption();
								requestData(urlBuilder, MSG_GOLD_GOODS_EXCHANGE);
								dialog.dismiss();
							}
						});
					}
					// result "0" means the exchange is refused; status picks the dialog text and
					// what the done button does, and label is the button text.
					if (result != null && result.equals("0")) {
						final String resultMsg = canExchangeResultMap
								.get("msg");
						final String resultLabel = canExchangeResultMap
								.get("label");
						final String resultStatus = canExchangeResultMap
								.get("status");
						// A refusal with no status shows no dialog.
						if (resultStatus != null) {
							final BaseWarnLogInDialog dialog = new BaseWarnLogInDialog(context);
							dialog.show();
							dialog.setTitle("温馨提示");
							// Status 1, 0 and -1 show the server's msg; status 2 shows the
							// not-enough-gold text filled with the integer gold value. Any other
							// status leaves the content text unset.
							if (resultStatus.equals("1")
									|| resultStatus.equals("0")
									|| resultStatus.equals("-1")) {
								dialog.setContentText(resultMsg);
							} else if (resultStatus.equals("2")) {
								String resultGold = canExchangeResultMap
										.get("gold");
								dialog.setContentText(Html
										.fromHtml(context
												.getString(
														R.string.gold_store_activity_gold_not_enough,
														Integer.parseInt(resultGold))));
							}
							dialog.setCancelText("取消");
							dialog.setDoneText(resultLabel);
							dialog.setDoneOnclick(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Status 0 opens profile edit and 1 opens the address screen.
									// Status -1 casts context to GoldOfMineActivity and finishes
									// it, so it requires the adapter to be created with that
									// activity. Status 2 opens the GoldHelp page (iswap=1) in a
									// web screen through SwapHandle, with WebParams under
									// "params_tag".
									if (resultStatus.equals("0")) {
										SwapHandle
												.startActivity(context,UserInfoChangeActivity.class);
									}
									if (resultStatus.equals("1")) {
										SwapHandle
												.startActivity(context,UserAddressActivity.class);
									}
									if (resultStatus.equals("-1")) {
										((GoldOfMineActivity) context).finish();
									} else if (resultStatus.equals("2")) {
										UrlBuilder u = new UrlBuilder(context);
										u.setRequestUrl(AppUtils
												.getAppRequestUrl());
										u.addParameter("Controller", "PMobile");
										u.addParameter("action", "GoldHelp");
										u.addParameter("iswap", "1");
										WebParams params = new WebParams(
												u.getFullUrl());
										params
												.setTitle(context
														.getString(R.string.user_signin_gold_detail));
										SwapParamBean adb = new SwapParamBean(
												"params_tag", params);
										SwapHandle.startActivity(context,
												SwapHandle.class, adb);
									}
									dialog.dismiss();
								}
							});
						}
					}
				}
				break;
			case MSG_GOLD_GOODS_EXCHANGE:
				// obj[1] holds the goods captured when the Order request was queued.
				String exchangeResultJson = (String) ((Object[]) msg.obj)[0];
				if (exchangeResultJson != null
						&& !exchangeResultJson.equals("")
						&& (exchangeResultJson.startsWith("{") || exchangeResultJson
								.startsWith("["))) {
					HashMap<String, String> exchangeResultMap = JsonUtils
							.getGson().fromJson(exchangeResultJson,
									new TypeToken<HashMap<String, String>>() {
									}.getType());
					String result = exchangeResultMap.get("result");
					String resultMsg = exchangeResultMap.get("msg");
					String roundGold = exchangeResultMap.get("round_gold");
					// On success the stored user gold is set to the later_gold saved on confirm,
					// and the success screen gets the goods under GOLD_PARAMS and round_gold under
					// ROUND_GOLD_PARAMS.
					if (result != null && result.equals("1")) {
						User.getUserInfos().setGold(goldBalance);
						SwapParamBean adb = new SwapParamBean("GOLD_PARAMS", (GoldGoods) ((Object[]) msg.obj)[1]);
						SwapParamBean adb2 = new SwapParamBean("ROUND_GOLD_PARAMS", roundGold);
						SwapHandle.startActivity(context, GoldStoreExchangeSuccessActivity.class, adb,adb2);
					} else if (result != null && result.equals("0")
							&& resultMsg != null) {
						// A refusal that carries a msg shows it in a dialog whose done button only
						// closes it.
						final BaseWarnLogInDialog dialog = new BaseWarnLogInDialog(context);
						dialog.show();
						dialog.setTitle("温馨提示");
						dialog.setContentText(resultMsg);
						dialog.setCancelText("取消");
						dialog.setDoneText("知道了");
						dialog.setDoneOnclick(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
					}
				}
			default:
				break;
			}
		};
	};

	/**
	 * Row tag holding the left and right cell views; each cell carries its own itemHolder tag.
	 */
	private class viewHolder {
		View itemLeft;
		View itemRight;
	}

	/**
	 * Tag of one goods cell, filled once by initView and read by initItem.
	 */
	private class itemHolder {
		ImageView imageView;
		TextView moreGoodsTitle;
		TextView moreGoodsGold;
		TextView moreGoodsValue;
		Button moreGoodsExchange;
	}

	/**
	 * 刷新数据
	 *
	 * @param list
	 */
	public void refresh(List<GoldGoods[]> list) {
		// null empties the list object held here, which is the one the caller passed in earlier.
		if(list==null){
			sourceMoreGoods.clear();
			moreGoods = new ArrayList<>();
		}else{
			this.sourceMoreGoods = list;
			// Keeps the current window and clamps only its end: a window of 0 to 8 over a new list
			// of 5 rows shows rows 0 to 5.
			this.subEnd = subEnd > sourceMoreGoods.size() ? sourceMoreGoods.size() : subEnd;
			this.moreGoods = sourceMoreGoods.subList(subStart, subEnd);
		}
		notifyDataSetChanged();
	}
	
	public void refresh(List<GoldGoods[]> list,int start,int end) {
		if(list==null){
			sourceMoreGoods.clear();
			moreGoods = new ArrayList<>();
		}else{
			this.sourceMoreGoods = list;
			// The new window gets the same end clamp as in setSubItem.
			setSubItem(start, end);
		}
		notifyDataSetChanged();
	}
	
	public void clear(){
		sourceMoreGoods.clear();
		moreGoods = new ArrayList<>();
		// Invalidated rather than changed, so the list treats its data as no longer available.
		notifyDataSetInvalidated();
	}
}
