/*
 * Builds the title bar, the progress bar and the WebView with its two clients, then loads the page
 * from WebParams last. The WebViewClient decides which links leave the WebView, and the
 * WebChromeClient keeps the progress and the title current. Back presses walk the page history
 * before closing the screen. The activity returns false from needPreLogin and lists its one params
 * extra in getDeclares.
 */
package io.influx.library.influxweb;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.influx.library.influxappinfo.AppInfo;
import io.influx.library.influxbase.BaseActivity;
import io.influx.library.influxinitial.R;
import io.influx.library.swaphandle.SwapDeclare;
import io.influx.library.swaphandle.SwapDeclareBean;
import io.influx.library.swaphandle.SwapHandle;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：显示网页，页面由参数 params_tag (WebParams) 给出；本应用scheme的链接交给SwapHandle
 */
public class ShowWebContentActivity extends BaseActivity implements SwapDeclare {

	private WebParams webParams;
	private TextView titleView;
	private ProgressBar progressBar;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.library_show_web_content);
		// getDeclares lists this extra as a WebParams under PARAMS_TAG.
		webParams = (WebParams) getIntent().getSerializableExtra(SwapHandle.PARAMS_TAG);
		titleView = (TextView) findViewById(R.id.library_show_web_content_titlebar01_title);
		progressBar = (ProgressBar) findViewById(R.id.library_show_web_content_titlebar01_pgbar);
		webView = (WebView) findViewById(R.id.library_show_web_content_web_view);
		findViewById(R.id.library_show_web_content_titlebar01_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A title given in the params stays fixed; otherwise onReceivedTitle sets it from the
		// page.
		if (webParams.getTitle() != null)
			titleView.setText(webParams.getTitle());

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith(AppInfo.getInstance(ShowWebContentActivity.this).getUrlScheme())) {
					// Returning true keeps the WebView from loading the link; SwapHandle receives
					// it as the intent data instead.
					startActivity(new Intent(ShowWebContentActivity.this, SwapHandle.class).setData(Uri.parse(url)));
					return true;
				}
				// Returning false lets the WebView load every other link itself.
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Hidden after the first finished page and never shown again for later navigations
				// on this screen.
				progressBar.setVisibility(View.GONE);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// newProgress runs from 0 to 100, which matches the bar's default maximum.
				progressBar.setProgress(newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// 没有指定标题时显示网页自己的标题
				if (webParams.getTitle() == null)
					titleView.setText(title);
			}
		});
		// Loaded after both clients are set, so the events of the first page reach them.
		webView.loadUrl(webParams.getUrl());
	}

	@Override
	public void onBackPressed() {
		// Steps back through the page history first; the screen closes only when there is no
		// history left.
		if (webView.canGoBack())
			webView.goBack();
		else
			super.onBackPressed();
	}

	@Override
	public boolean needPreLogin() {
		return false;
	}

	@Override
	public List<SwapDeclareBean> getDeclares() {
		List<SwapDeclareBean> list = new ArrayList<SwapDeclareBean>();
		list.add(new SwapDeclareBean(SwapHandle.PARAMS_TAG, WebParams.class, true));
		return list;
	}
}
