/*
 * Lets the user pick a cash-out mode from a wheel, type a name and account, and submit an exchange
 * of credits. Each onResume fetches the list of modes. The reply reaches the main-thread handler,
 * which parses it into clist, refreshes the wheel adapter and preselects the first mode. The wheel
 * listener and that preselection share the credits field, whose id the submit button sends as the
 * mode. Both requests go through requsetServer on a pooled thread, and every outcome comes back to
 * the handler as a message code, ending in a toast for errors and for the submit reply.
 */
package io.influx.fe;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import io.influx.fe.model.FeCredits;
import io.influx.fe.model.FeDataPackage;
import io.influx.fe.model.FeWheelAdapter;
import io.influx.library.influxnetrequest.NetRequest;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxthreadpoolutils.ThreadPoolUtils;
import io.influx.library.influxwheel.AbstractWheel;
import io.influx.library.influxwheel.OnWheelChangedListener;
import io.influx.library.influxwheel.WheelVerticalView;

import java.util.ArrayList;
import java.util.List;

public class FeExchangeCreditsActivity extends Activity {

	private static final int MSG_TIME_OUT = 1;

	private static final int MSG_NOT_NET = 0;

	/**
	 * These codes also route replies: requsetServer is given MSG_OK_LIST or MSG_OK_COMM and sends
	 * it back with the reply, so the handler knows which body it holds.
	 */
	private static final int MSG_OK_LIST = 2;

	private static final int MSG_OK_COMM = 3;

	private static final String LISTKEY = "list";

	/**
	 * Holds the modes from the latest list reply; replaced wholesale each time MSG_OK_LIST
	 * arrives.
	 */
	List<FeCredits> clist;

	FeWheelAdapter wheelAdapter;

	/**
	 * The mode currently chosen; it starts as an empty FeCredits whose null id means nothing is
	 * chosen yet.
	 */
	FeCredits credits;

	ImageButton fe_exchangeC_back;
	
	EditText fe_exchangeC_account;
	
	EditText fe_exchangeC_username;
	
	Button fe_exchangeC_commit;
	
	WheelVerticalView fe_exchangeC_wheelView;
	

	/**
	 * Each is built once in onCreate and reused for every request of its kind.
	 */
	UrlBuilder listBuilder;
	UrlBuilder commBuilder;
	String hostaddr;

	Context context;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result;
			switch (msg.what) {
			case MSG_TIME_OUT:
				System.out.println("requset time out");
				Toast.makeText(context, "请求超时，请稍后重试", Toast.LENGTH_LONG).show();
				break;
			case MSG_NOT_NET:
				System.out.println("no internet");
				Toast.makeText(context, "网络不可用，请检查网络", Toast.LENGTH_LONG).show();
				break;
			case MSG_OK_LIST:
				// The reply body travels in msg.obj as the raw string returned by postStringData.
				result = (String) msg.obj;
				clist = FeDataPackage.getFeCreditsFromString(LISTKEY, result);
				wheelAdapter.refreshAdapter(clist);
				// the wheel shows its first mode before any scroll: that one is chosen until the wheel moves
				if (credits.id == null && !clist.isEmpty())
					credits = clist.get(0);
				break;
			case MSG_OK_COMM:
				result = (String) msg.obj;
				FeDataPackage.getStringFromJsonObj(result, "result");
				// The submit reply's "message" entry is shown as it is, whatever the outcome of
				// the exchange.
				String result_msg = FeDataPackage.getStringFromJsonObj(result, "message");
				Toast.makeText(context, result_msg, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	private OnWheelChangedListener wheelChangeListener = new OnWheelChangedListener() {

		@Override
		public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
			System.out.println("select--> newValue" + newValue);
			// newValue is a wheel position, so it indexes the adapter's current list; scrolling to
			// the third row, for example, selects item 2.
			credits = (FeCredits) wheelAdapter.getItem(newValue);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fe_exchange_credits);
		hostaddr = getString(R.string.url_hostaddress);
		context= this;
		listBuilder = new UrlBuilder(this);
		listBuilder.setRequestUrl(hostaddr);
		listBuilder.addParameter("Controller", "Tocash");
		listBuilder.addParameter("action", "Modes");
		
		commBuilder = new UrlBuilder(this);
		commBuilder.setRequestUrl(hostaddr);
		commBuilder.addParameter("Controller", "Tocash");
		commBuilder.addParameter("action", "Submit");

		clist = new ArrayList<FeCredits>();
		wheelAdapter = new FeWheelAdapter(this, clist);
		
		// Placeholder with a null id, so the submit handler rejects a submit made before a mode is
		// known.
		credits  =new FeCredits();
		initLayout();
	}

	private void initLayout() {
		fe_exchangeC_back = (ImageButton) findViewById(R.id.fe_exchange_credits_back);
		fe_exchangeC_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		fe_exchangeC_account = (EditText) findViewById(R.id.fe_exchange_credits_account);
		fe_exchangeC_username = (EditText) findViewById(R.id.fe_exchange_credits_username);
		fe_exchangeC_commit = (Button) findViewById(R.id.fe_exchange_credits_commit);
		fe_exchangeC_commit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String username = fe_exchangeC_username.getText().toString().trim();
				String account =fe_exchangeC_account.getText().toString().trim();
				String mode = credits.id;
				// Checked first: with no mode, the name and account checks are skipped and nothing
				// is sent.
				if (mode == null) {
					Toast.makeText(context, "请选择兑换方式", Toast.LENGTH_LONG).show();
					return;
				}
				
				// Values are trimmed before this check, so input made only of spaces counts as
				// empty and shows the matching prompt.
				if(username!=null&&!username.equals("")){
					
					if(account!=null&&!account.equals("")){
						
						// "withmsg" is set to "1" on each submit, along with the three form
						// values.
						commBuilder.addParameter("withmsg", "1");
						commBuilder.addParameter("name", username);
						commBuilder.addParameter("account", account);
						commBuilder.addParameter("mode", mode);
						System.out.println("mode:"+mode+"\tcommit:"+commBuilder.getFullUrl());
						requsetServer(commBuilder, MSG_OK_COMM);
					}else{
						Toast.makeText(context, "请输入您的支付宝账号", Toast.LENGTH_LONG).show();
						System.out.println("account null");
					}
				}else{
					Toast.makeText(context,"请输入您的姓名" ,Toast.LENGTH_LONG).show();
					System.out.println("username null");
				}
			}
		});
		fe_exchangeC_wheelView = (WheelVerticalView) findViewById(R.id.fe_exchange_credits_wheelview);
		fe_exchangeC_wheelView.addChangingListener(wheelChangeListener);
		fe_exchangeC_wheelView.setViewAdapter(wheelAdapter);

	}
	
	/**
	 * Takes the builder to post and the code to send on success. A missing network yields
	 * MSG_NOT_NET, and any exception yields MSG_TIME_OUT instead.
	 */
	private void requsetServer(final UrlBuilder urlBuilder, final int msg_ok) {
		ThreadPoolUtils.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				if (NetRequest.isNetworkConnected(FeExchangeCreditsActivity.this)) {
					try {
						String data = NetRequest.postStringData(urlBuilder);
						Message msg = new Message();
						msg.what = msg_ok;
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
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only the first, so the modes are fetched again each time the
		// screen returns to the front.
		requsetServer(listBuilder, MSG_OK_LIST);
	}

}
