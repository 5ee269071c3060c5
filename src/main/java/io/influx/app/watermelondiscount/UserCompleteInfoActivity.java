/*
 * Shown after a successful registration, this screen offers two next steps and a guide banner.
 * Tapping the info row opens UserInfoChangeActivity, and tapping the phone row opens
 * UserValidatePhoneActivity; both pass OK_BACK_TO_MAIN as true. A WebView loads the PMobile/Guide
 * page at a height set from the screen width. Link taps in that page are handed to SwapHandle
 * instead of navigating in place. The back key is swallowed, and the screen closes itself in
 * onResume once the user is no longer logged in.
 */
package io.influx.app.watermelondiscount;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.influx.app.watermelondiscount.utils.AppUtils;
import io.influx.library.influxbase.BaseActivity;
import io.influx.library.influxbase.BaseUser;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxweb.WebParams;
import io.influx.library.swaphandle.SwapDeclare;
import io.influx.library.swaphandle.SwapDeclareBean;
import io.influx.library.swaphandle.SwapHandle;
import io.influx.library.swaphandle.SwapParamBean;

import java.util.List;

/** 
 * 注册成功界面 
 */  
public class UserCompleteInfoActivity extends BaseActivity  implements SwapDeclare{
	
	/**注册成功，回到主界面*/
	public static final String OK_BACK_TO_MAIN = "ok_back_to_main";
	static String INVITE_CODE="invite_code";
	
	private View view  ;
	private LinearLayout userCompleteInfo ;
	private LinearLayout userCompletePhone  ;
	private ImageButton userTitleBack  ; 
	private TextView  userTitleName ;
	private UrlBuilder webViewUrl;
	private WebView bannerWebview;
	private ProgressBar bannerPgbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	view = LayoutInflater.from(this).inflate(R.layout.user_complete_info, null);
		setContentView(view);
		
		intiTitleBar();
		userCompleteInfo = (LinearLayout) findViewById(R.id.user_complete_info);
		userCompleteInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both rows pass OK_BACK_TO_MAIN as true. Its declaration marks this as the case
				// of returning to the main screen after registration.
				SwapParamBean paramBean = new SwapParamBean(OK_BACK_TO_MAIN, true);
				SwapHandle.startActivity(UserCompleteInfoActivity.this, UserInfoChangeActivity.class, paramBean);
			}
		});
		userCompletePhone = (LinearLayout) findViewById(R.id.user_complete_phone);
		userCompletePhone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SwapParamBean paramBean = new SwapParamBean(OK_BACK_TO_MAIN, true);
        	    SwapHandle.startActivity(UserCompleteInfoActivity.this,UserValidatePhoneActivity.class,paramBean);	
			}
		});
		bannerPgbar = (ProgressBar) findViewById(R.id.user_complete_info_pgbar);
		bannerWebview = (WebView) findViewById(R.id.user_complete_info_webview);
		// JavaScript plus the wide-viewport and overview settings let the guide page lay itself
		// out to the banner width. Zoom stays available.
		bannerWebview.getSettings().setJavaScriptEnabled(true);						
		bannerWebview.getSettings().setUseWideViewPort(true);
		bannerWebview.getSettings().setLoadWithOverviewMode(true);
		bannerWebview.getSettings().setSupportZoom(true);
		bannerWebview.getSettings().setBuiltInZoomControls(true);
		webViewUrl = new UrlBuilder(getApplicationContext());
		webViewUrl.setRequestUrl(AppUtils.getAppRequestUrl());
		webViewUrl.addParameter("Controller","PMobile");
		webViewUrl.addParameter("action", "Guide");
		// iswap=1 goes with the guide request. The full URL is assembled by getFullUrl only when
		// the page is loaded, at the end of onCreate.
		webViewUrl.addParameter("iswap", "1");
		bannerWebview.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				WebParams params = new WebParams(url);
				params.setTitle("");
				SwapParamBean paramBean = new SwapParamBean("params_tag", params);
				SwapHandle.startActivity(UserCompleteInfoActivity.this, SwapHandle.class, paramBean);

				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The progress bar is shown on each page start and hidden on each finish, so it
				// follows the banner's loading.
				bannerPgbar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				bannerPgbar.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Log.i("hema", "errorCode : " + errorCode);
				// On a load error the whole banner is hidden instead of showing an error page. The
				// two rows keep working.
				bannerWebview.setVisibility(View.GONE);
			}
			
		});
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		ViewGroup.LayoutParams bannerWebviewParams = bannerWebview.getLayoutParams();
		// The height is 36% of the screen width in pixels, truncated. A 1080-pixel-wide screen
		// gives 388.8, so the height is 388.
		bannerWebviewParams.height = (int) (dm.widthPixels * 36f / 100);
		bannerWebview.setLayoutParams(bannerWebviewParams);
		bannerWebview.loadUrl(webViewUrl.getFullUrl());
    }
    private void intiTitleBar(){
    	 userTitleBack = (ImageButton) findViewById(R.id.basetitlebar_left_bt);
	      // The title-bar back button is hidden. Together with onKeyDown swallowing Back, the user
	      // moves on only through the rows or the banner links.
	      userTitleBack.setVisibility(View.GONE);
         userTitleName = (TextView) findViewById(R.id.basetitlebar_centre_title);
         userTitleName.setText(R.string.user_register_success_title);
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		// This check runs on every return to the screen, so logging out in a screen opened from
		// here also removes this one.
		if (!BaseUser.isLogin(getApplicationContext())) {
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming Back by returning true stops it from closing the screen. Other keys get the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean needPreLogin() {
		return true;
	}

	@Override
	public List<SwapDeclareBean> getDeclares() {
		return null;
	}

}
