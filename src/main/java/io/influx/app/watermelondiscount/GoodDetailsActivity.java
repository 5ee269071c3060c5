/*
 * Shows one product's detail page in a WebView, with back, share and favorite buttons in a title
 * bar. onCreate reads the product and catalog id from the launching intent, builds the detail URL
 * and loads it. Each link the page navigates to is reported to the server on a pool thread before
 * the WebView loads it itself. Favorite clicks send a request on a pool thread, which posts its
 * outcome to a main-thread handler that redraws and re-enables the button. The product's is_favor
 * value is state shared by the title bar, the click listener and setFavorBtBG.
 */
package io.influx.app.watermelondiscount;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.google.gson.reflect.TypeToken;

import io.influx.app.watermelondiscount.model.Good;
import io.influx.app.watermelondiscount.utils.AppUtils;
import io.influx.library.influxbase.BaseActivity;
import io.influx.library.influxbase.BaseUser;
import io.influx.library.influxextension.ExtensionUtils;
import io.influx.library.influxjson.JsonUtils;
import io.influx.library.influxnetrequest.NetRequest;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxonlineparameters.OnlineParameters;
import io.influx.library.influxshare.InfluxShareParams;
import io.influx.library.influxshare.InfluxShareView;
import io.influx.library.influxthreadpoolutils.ThreadPoolUtils;
import io.influx.library.swaphandle.SwapHandle;
import io.influx.library.swaphandle.SwapParamBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The lint warning is suppressed because onCreate turns JavaScript on for the WebView.
 */
@SuppressLint("SetJavaScriptEnabled")
public class GoodDetailsActivity extends BaseActivity {

	Context context;
	View view;
	String urlpath;
	String urlpath_favor;
	String apiKey;
	String urlpath_removefavor;
	String url_entity;
	/**
	 * Holds the full detail URL once onCreate has built it; it is empty until then.
	 */
	String url = "";
	String catelog_id = "";
	ImageButton goods_back;
	ImageButton goods_share;
	ImageButton goods_favor;
	Good good;
	WebView webView;
	ProgressBar load_pgb;
	/**
	 * Script text taken from the online parameter "REWRITE"; it stays null when that parameter is
	 * absent, and onPageFinished checks for that.
	 */
	private String js;
	InfluxShareView sharepopview;
	/**
	 * Codes that requsetFavor posts to the handler; MSG_NOT_NET and MSG_TIME_OUT both only
	 * re-enable the favorite button.
	 */
	private static final int MSG_NOT_NET = 0;
	private static final int MSG_TIME_OUT = 1;
	private static final int MSG_OK = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		view = LayoutInflater.from(context).inflate(R.layout.goodsdetails_activity, null);
		setContentView(view);
		Intent intent = getIntent();
		// The intent must carry a "Good" extra: intititlebar and the URL builder below dereference
		// it, so a missing extra throws a NullPointerException.
		good = (Good) intent.getSerializableExtra("Good");
		catelog_id = intent.getStringExtra("Catelog");
		// Must run after good is read, because it picks the favorite icon from good's is_favor
		// value.
		intititlebar();
		load_pgb = (ProgressBar) findViewById(R.id.goods_load_pgb);
		webView = (WebView) findViewById(R.id.goods_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.requestFocus();
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setAppCacheEnabled(true);
		// Uses a private app directory named "cache" as the WebView's application cache location.
		String appCaceDir = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		webView.getSettings().setAppCachePath(appCaceDir);
		webView.getSettings().setLoadsImagesAutomatically(true);
		UrlBuilder urlBuilder = new UrlBuilder(this);
		urlBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
		urlBuilder.addParameter("Controller", "Mobile");
		urlBuilder.addParameter("action", "SDetail");
		urlBuilder.addParameter("num_iid", good.getNum_iid());
		urlBuilder.addParameter("iswap", "1");
		urlBuilder.addParameter("catalog", catelog_id);
		url = urlBuilder.getFullUrl();
		Map<String, String> onlineParam = OnlineParameters.getParameters(getApplicationContext());
		// Both the map and the key are checked, so a missing parameter set leaves js null and
		// nothing is injected.
		if (onlineParam != null && onlineParam.get("REWRITE") != null) {
			js = onlineParam.get("REWRITE");
		}
		webView.addJavascriptInterface(new Object(), "android");
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				tracking(url);
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				load_pgb.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				load_pgb.setVisibility(View.GONE);
				// Inject the remotely configured script into the loaded page
				if (js != null && !js.trim().equals("")) {
					webView.loadUrl("javascript:" + js);
				}
			}
		});

	}

	/**
	 * Binds the title bar buttons and shows the current favorite state.
	 */
	private void intititlebar() {
		goods_back = (ImageButton) findViewById(R.id.goods_back_imgbt);
		goods_share = (ImageButton) findViewById(R.id.goods_share_imgbt);
		goods_favor = (ImageButton) findViewById(R.id.goods_favor_imgbt);
		if (good.getIs_favor().equals("0")) {
			goods_favor.setImageResource(R.drawable.btnunfavor_2x);
		} else {
			goods_favor.setImageResource(R.drawable.btnfavor_2x);
		}
		goods_back.setOnClickListener(clicklistener);
		goods_share.setOnClickListener(clicklistener);
		goods_favor.setOnClickListener(clicklistener);
	}

	/**
	 * Base64-encodes the visited URL and posts it with the product's num_iid to the DetailTrace
	 * action. Nothing is sent without a network, the response is ignored, and exceptions are only
	 * printed.
	 */
	private void tracking(final String url) {
		ThreadPoolUtils.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				if (NetRequest.isNetworkConnected(GoodDetailsActivity.this)) {
					try {
						String data = ExtensionUtils.Base64Encoder(url);
						UrlBuilder dataUrlBuilder = new UrlBuilder(GoodDetailsActivity.this);
						dataUrlBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
						dataUrlBuilder.addParameter("Controller", "API");
						dataUrlBuilder.addParameter("action", "DetailTrace");
						dataUrlBuilder.addParameter("data", data);
						dataUrlBuilder.addParameter("num_iid", good.getNum_iid());
						NetRequest.postStringData(dataUrlBuilder);
					} catch (Exception e) {
						e.printStackTrace();

					}
				}
			}
		});

	}

	/**
	 * Sends a request to add or remove the current good from the favorites.
	 * 
	 * @param issave
	 *            true to add, false to remove
	 */
	private void requsetFavor(final boolean issave) {
		// Each branch posts one message to the handler: MSG_OK with the response body,
		// MSG_TIME_OUT when the request throws, or MSG_NOT_NET when there is no network.
		ThreadPoolUtils.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				if (NetRequest.isNetworkConnected(GoodDetailsActivity.this)) {
					try {
						UrlBuilder dataUrlBuilder = new UrlBuilder(context);
						dataUrlBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
						dataUrlBuilder.addParameter("Controller", "PFavor");
						if (issave) {
							dataUrlBuilder.addParameter("action", "Save");
						} else {
							dataUrlBuilder.addParameter("action", "Remove");
						}
						dataUrlBuilder.addParameter("id", good.getId());
						String data = NetRequest.postStringData(dataUrlBuilder);
						Message msg = new Message();
						msg.what = MSG_OK;
						msg.obj = data;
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
	 * The Handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_OK:
				String result = (String) msg.obj;
				if (result != null && !result.equals("")) {
					// Only bodies that start like JSON are parsed. Any other body, including null
					// or empty, just re-enables the button and leaves the favorite state
					// unchanged.
					if (result.startsWith("{") || result.startsWith("[")) {
						Map<String, String> savefavorMap = JsonUtils.getGson().fromJson(result, new TypeToken<Map<String, String>>() {
						}.getType());
						// "1" means the request succeeded
						String resultcode = savefavorMap.get("result");
						// setFavorBtBG runs only when the reply contains a "result" key.
						if (resultcode != null) {
							setFavorBtBG(resultcode);
						}
					}
				}
				goods_favor.setClickable(true);
				break;
			case MSG_NOT_NET:
			case MSG_TIME_OUT:
				goods_favor.setClickable(true);
				break;
			}

		};
	};
	View.OnClickListener clicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.goods_back_imgbt:
				finish();
				break;

			case R.id.goods_share_imgbt:
				initInfluxShare("");
				break;

			case R.id.goods_favor_imgbt:
				// A user who is not logged in is sent to the login screen. The button stays
				// clickable and no request is made.
				if (!BaseUser.isLogin(getApplicationContext())) {
					SwapHandle.startActivity(GoodDetailsActivity.this, UserLoginActivity.class);
					break;
				}
				// is_favor "0" means not yet a favorite, so a save request is sent; any other
				// value sends a remove request.
				if (good.getIs_favor().equals("0")) {
					requsetFavor(true);
				} else {
					requsetFavor(false);
				}
				// The button stays disabled until the handler receives the reply, which prevents a
				// second request while one is pending.
				goods_favor.setClickable(false);
				break;
			}

		}
	};

	/**
	 * Updates the favorite button and state from the server result code.
	 * 
	 * @param favorresult
	 */
	private void setFavorBtBG(String favorresult) {
		// Only a result of "1" flips the state. For example, with is_favor "0" and result "1", the
		// icon becomes the favorite icon and is_favor becomes "1"; with result "0", the unfavorite
		// icon stays and is_favor is unchanged.
		if (good.getIs_favor().equals("0")) {
			if (favorresult.equals("1")) {
				goods_favor.setImageResource(R.drawable.btnfavor_2x);
				good.setIs_favor("1");
			} else {
				goods_favor.setImageResource(R.drawable.btnunfavor_2x);
			}
		} else {
			if (favorresult.equals("1")) {
				goods_favor.setImageResource(R.drawable.btnunfavor_2x);
				good.setIs_favor("0");
			} else {
				goods_favor.setImageResource(R.drawable.btnfavor_2x);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity. The method returns false for every key, including
		// back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	/**
	 * appKey is passed through unchanged as the SHARE_APP_KEY extra; the share button passes an
	 * empty string.
	 */
	private void initInfluxShare(String appKey) {
		InfluxShareParams params = new InfluxShareParams();
		params.setNotiIconId(R.drawable.icon_72);// icon
		params.setNotiText(getString(R.string.app_name));
		params.setShareTitle(getString(R.string.share_good_title));
		params.setShareText((good.getTitle()));
		// The image URL is built by plain concatenation, so pic_url must lack a scheme and end
		// where the "200.jpg" suffix belongs.
		params.setShareImageUrl("http://" + good.getPic_url() + "200.jpg");
		params.setShareType(4);
		// Mirrors the Mobile/SDetail detail URL from onCreate but without the catalog parameter.
		// It is joined by hand rather than through UrlBuilder.
		params.setShareUrl(AppUtils.getAppRequestUrl() + "?" + "Controller=Mobile&action=SDetail&iswap=1&num_iid=" + good.getNum_iid());
		// Lists the six share targets offered, in this order.
		List<String> shareKeylist = new ArrayList<String>();
		shareKeylist.add("SHARETOWX");
		shareKeylist.add("SHARETOWXFRIENDS");
		shareKeylist.add("SHARETOQQ");
		shareKeylist.add("SHARETOQZONE");
		shareKeylist.add("SHARETOMESSAGE");
		shareKeylist.add("SHARETOEMAIL");
		SwapHandle.startActivity(this, InfluxShareView.class,
				new SwapParamBean(InfluxShareView.SHARE_SDK_KEY, getString(R.string.share_appkey)),
				new SwapParamBean(InfluxShareView.SHARE_MODE_LIST, shareKeylist),
				new SwapParamBean(InfluxShareView.SHARE_PARAMS, params),
				new SwapParamBean(InfluxShareView.SHARE_APP_KEY, appKey));
	}
}
