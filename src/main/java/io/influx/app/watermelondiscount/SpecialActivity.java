/*
 * A Fragment that shows a remote page in a WebView and routes the links clicked in it. The start
 * address is built with UrlBuilder and has iswap=1 added. Http and https links are reloaded in the
 * same view with iswap=1 added. Links in the app's own URL scheme are resolved by SwapHandle into
 * native screens, and links in other schemes go to any app that handles ACTION_VIEW. A progress
 * bar follows page loading, and the back key steps back through the WebView history.
 */
package io.influx.app.watermelondiscount;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.influx.library.influxappinfo.AppInfo;
import io.influx.library.influxbase.BaseActivity;
import io.influx.library.influxbase.BaseInfo;
import io.influx.library.influxextension.ExtensionUtils;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.swaphandle.SwapHandle;
import io.influx.library.swaphandle.SwapParamBean;

import java.util.Map;

public class SpecialActivity extends Fragment {
	private View mainView;
	private TextView titlebarTitle;
	private WebView webview;
	private ProgressBar progress;
	private String webUrl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and reused; each time the fragment's view is recreated it is
		// first detached from its old parent so it can be returned again.
		if(mainView == null) {
			mainView = inflater.inflate(R.layout.special_activity, null);
		}
		ViewGroup viewGroup = (ViewGroup) mainView.getParent();
		if (viewGroup != null) {
			viewGroup.removeView(mainView);
		}
		titlebarTitle = (TextView) mainView.findViewById(R.id.special_activity_title);
		webview = (WebView) mainView.findViewById(R.id.special_activity_webview);
		progress = (ProgressBar) mainView.findViewById(R.id.special_activity_progress);
		UrlBuilder builder = new UrlBuilder(getActivity());
		builder.setRequestUrl("http://api.shop.example/index.php?Controller=PMobile&action=Special");
		builder.addParameter("iswap", "1");
		webUrl = builder.getFullUrl();
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setAppCacheEnabled(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.requestFocus();
		webview.loadUrl(webUrl);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("webtrace", "url="+url);
				 if(!url.startsWith("http://") && !url.startsWith("https://")) { // Uranus protocol
					 // Compared without regard to case against the app's configured scheme.
					 if(url.toLowerCase().startsWith(AppInfo.getInstance(getActivity()).getUrlScheme().toLowerCase())) {
						 Map<String, Object> result = SwapHandle.uranusinnerHandle(url);
						 // A result with exactly four entries is treated as a native target; any
						 // other result falls back to loading the link in the WebView with iswap=1
						 // added.
						 if(result != null && result.size() == 4) {
							 String className = (String) result.get("class_name");
							 Map targetMapParams = (Map) result.get("map_params");
							 Class targetClass = (Class) result.get("taget_class");
							 SwapParamBean[] swapParams = (SwapParamBean[]) result.get("taget_params_array");
							 String MainClassName = BaseInfo.getMainActivityName(getActivity());
							 // For the main screen, the params are stored through BaseInfo and
							 // every activity in BaseActivity.activityList is finished, instead of
							 // a new screen being started.
							 if (className.equals(MainClassName)) {
								Map<String, Object> params = (Map<String, Object>) result.get("map_params");
								BaseInfo.updateMainActivityParams(
										getActivity(), params);
								 for(Activity ac : BaseActivity.activityList) {
									 ac.finish();
								 }
								 return true;
							 } else {
								 if (swapParams != null) {
										SwapHandle.startActivity(SpecialActivity.this, targetClass, swapParams);
									} else {
										SwapHandle.startActivity(SpecialActivity.this, targetClass);
									}
							 }
						 }else {
							 UrlBuilder urlBuilder = new UrlBuilder(getActivity());
							 urlBuilder.setRequestUrl(url);
							 urlBuilder.addParameter("iswap", "1");
							 String rUrl = urlBuilder.getFullUrl();
							 view.loadUrl(rUrl);
						 }
						 
					 }else {
						 // Started only when ExtensionUtils reports that some app handles the
						 // intent; otherwise the link is ignored.
						 Intent intent = new Intent(new Intent(Intent.ACTION_VIEW, Uri
									.parse(url)));
							if (ExtensionUtils.isIntentAvailable(intent)) {
								startActivity(intent);
							}
					 }
				 }else {
					 UrlBuilder urlBuilder = new UrlBuilder(getActivity());
					 urlBuilder.setRequestUrl(url);
					 urlBuilder.addParameter("iswap", "1");
					 String rUrl = urlBuilder.getFullUrl();
					 view.loadUrl(rUrl);
				 }
				// Always true, so the WebView never follows a clicked link by itself; only the
				// rebuilt URLs loaded above are shown.
				return true;
				
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progress.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				progress.setVisibility(View.GONE);
			}
		});
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				progress.setProgress(newProgress);
			}
		});

		webview.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Back on key-down moves back in the web history while possible; returning false
				// otherwise lets the back key reach the activity.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if ((keyCode == KeyEvent.KEYCODE_BACK)
							&& webview.canGoBack()) {
						webview.goBack();

						return true;
					}
				}
				return false;
			}
		});
		return mainView;
	}
}
