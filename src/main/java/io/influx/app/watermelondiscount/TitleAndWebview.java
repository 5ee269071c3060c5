/*
 * Shows a title bar over a JavaScript-enabled WebView, taking the title and page address from the
 * intent's TITLE and URL extras. A link whose URL begins with the app's own scheme, compared
 * case-insensitively, is handed to SwapHandle as an intent and not loaded in the view; every other
 * link loads in place. Back steps through the WebView's history before leaving the screen.
 */
package io.influx.app.watermelondiscount;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.influx.library.influxappinfo.AppInfo;
import io.influx.library.influxbase.BaseActivity;
import io.influx.library.swaphandle.SwapDeclare;
import io.influx.library.swaphandle.SwapDeclareBean;
import io.influx.library.swaphandle.SwapHandle;

import java.util.ArrayList;
import java.util.List;

/**
 * 带标题栏的网页：标题为参数TITLE，网页为参数URL；本应用scheme的链接交给SwapHandle
 */
public class TitleAndWebview extends BaseActivity implements SwapDeclare {

	public static final String URL = "url";
	public static final String TITLE = "title";

	private WebView webView;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.title_and_webview);
		ImageButton backButton = (ImageButton) findViewById(R.id.basetitlebar_left_bt);
		TextView titleView = (TextView) findViewById(R.id.basetitlebar_centre_title);
		progressBar = (ProgressBar) findViewById(R.id.basetitlebar_right_pgbar);
		webView = (WebView) findViewById(R.id.tw_webview);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleView.setText(getIntent().getStringExtra(TITLE));

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Both sides are lowercased, so a link with the scheme in upper case is still
				// matched.
				if (url.toLowerCase().startsWith(AppInfo.getInstance(TitleAndWebview.this).getUrlScheme().toLowerCase())) {
					startActivity(new Intent(TitleAndWebview.this, SwapHandle.class).setData(Uri.parse(url)));
					// Returning true stops the WebView from loading the app link itself.
					return true;
				}
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Nothing shows the bar again, so after the first page finishes it stays hidden
				// for later pages.
				progressBar.setVisibility(View.GONE);
			}
		});
		webView.loadUrl(getIntent().getStringExtra(URL));
	}

	@Override
	public void onBackPressed() {
		// Back first walks the WebView's history and finishes only when there is none left.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean needPreLogin() {
		return false;
	}

	@Override
	public List<SwapDeclareBean> getDeclares() {
		List<SwapDeclareBean> list = new ArrayList<SwapDeclareBean>();
		// URL and TITLE are declared as String parameters that differ only in the third flag.
		list.add(new SwapDeclareBean(URL, String.class, true));
		list.add(new SwapDeclareBean(TITLE, String.class, false));
		return list;
	}
}
