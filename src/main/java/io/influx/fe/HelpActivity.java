/*
 * Shows the server's introduction page in a WebView with JavaScript on; the URL is the fixed
 * endpoint plus Controller and action parameters, and the back button closes the screen.
 */
package io.influx.fe;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import io.influx.library.influxnetrequest.UrlBuilder;

public class HelpActivity extends Activity {

	private ImageButton backButton;
	
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fe_help);
		backButton = (ImageButton) findViewById(R.id.fe_help_button_back);
		webView = (WebView) findViewById(R.id.fe_help_web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		// The builder gets the application context; only the finished URL it produces is used, and
		// it goes to loadUrl.
		UrlBuilder builder = new UrlBuilder(this.getApplicationContext());
		builder.setRequestUrl("http://points.example/index.php");
		builder.addParameter("Controller", "Mobile");
		builder.addParameter("action", "Introduce");
		webView.loadUrl(builder.getFullUrl());
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
}
