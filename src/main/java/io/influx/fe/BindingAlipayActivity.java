/*
 * Lets the user edit a name, account and QQ number, prefilled from the FEUserBean passed in the
 * launching intent, and post them to the server as a bind request. Tapping OK runs the request on
 * a pooled worker thread. The worker does not touch the UI; it sends a what-code to mHandler,
 * which shows a toast on the main thread. Only a reply whose "result" entry equals "1" counts as
 * success: the activity then returns RESULT_OK to its caller and closes, while every other outcome
 * leaves it open for another try.
 */
package io.influx.fe;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import io.influx.fe.bean.FEUserBean;
import io.influx.library.influxnetrequest.NetRequest;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxthreadpoolutils.ThreadPoolUtils;

import java.util.Map;

public class BindingAlipayActivity extends FragmentActivity {

	/**
	 * Extra key under which the caller puts a Serializable FEUserBean; onCreate reads it with no
	 * null check.
	 */
	public static final String FEUSERBEAN_TAG = "fe_user_bean";

	private final static int MSG_TIME_OUT = 1;

	private final static int MSG_NOT_NET = 0;

	private final static int MSG_SUCCESS = 3;

	private final static int MSG_FAILURE = 4;

	private ImageButton backButton;

	private EditText nameEdit;

	private EditText accountEdit;

	private EditText qqEdit;

	private Button okButton;

	/**
	 * Created while the activity is constructed on the main thread, so it handles messages there
	 * and may show toasts and finish the activity.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Success sets RESULT_OK with an empty intent, so the caller learns only that binding
			// worked, not the bound values.
			case MSG_SUCCESS:
				Toast.makeText(getApplicationContext(), "绑定成功", Toast.LENGTH_LONG).show();
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
				break;
			case MSG_TIME_OUT:
				Toast.makeText(getApplicationContext(), "网络繁忙，请稍后再试", Toast.LENGTH_LONG).show();
				break;
			case MSG_NOT_NET:
				Toast.makeText(getApplicationContext(), "没有网络可用", Toast.LENGTH_LONG).show();
				break;
			case MSG_FAILURE:
				Toast.makeText(getApplicationContext(), "绑定失败，请重试", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fe_binding_alipay);
		backButton = (ImageButton) findViewById(R.id.fe_binding_alipay_back_button);
		nameEdit = (EditText) findViewById(R.id.fe_binding_alipay_name);
		accountEdit = (EditText) findViewById(R.id.fe_binding_alipay_account);
		qqEdit = (EditText) findViewById(R.id.fe_binding_alipay_qq);
		okButton = (Button) findViewById(R.id.fe_binding_alipay_ok_button);
		FEUserBean userBean = (FEUserBean) getIntent().getSerializableExtra(FEUSERBEAN_TAG);
		// Each field is filled only when the bean holds a value, so a null getter leaves the
		// layout's own text in place.
		if (userBean.getName() != null) {
			nameEdit.setText(userBean.getName());
		}
		if (userBean.getAccount() != null) {
			accountEdit.setText(userBean.getAccount());
		}
		if (userBean.getQq() != null) {
			qqEdit.setText(userBean.getQq());
		}
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				ThreadPoolUtils.getInstance().execute(new Runnable() {

					@Override
					public void run() {
						// Connectivity is checked before any request: with no network, MSG_NOT_NET
						// is sent and nothing is posted.
						if (NetRequest.isNetworkConnected(BindingAlipayActivity.this)) {
							UrlBuilder urlBuilder = new UrlBuilder(BindingAlipayActivity.this);
							urlBuilder.setRequestUrl("http://points.example/index.php");
							urlBuilder.addParameter("Controller", "Users");
							urlBuilder.addParameter("action", "Bind");
							urlBuilder.addParameter("name", nameEdit.getText().toString());
							urlBuilder.addParameter("account", accountEdit.getText().toString());
							urlBuilder.addParameter("qq", qqEdit.getText().toString());
							try {
								Map<String, String> result = NetRequest.postMapData(urlBuilder);
								// A null map and any "result" other than the string "1", for
								// example "0", both lead to MSG_FAILURE.
								if (result != null && "1".equals(result.get("result"))) {
									Message msg = new Message();
									msg.what = MSG_SUCCESS;
									mHandler.sendMessage(msg);
								} else {
									Message msg = new Message();
									msg.what = MSG_FAILURE;
									mHandler.sendMessage(msg);
								}
							} catch (Exception e) {
								e.printStackTrace();
								Message msg = new Message();
								msg.what = MSG_TIME_OUT;
								mHandler.sendMessage(msg);
							}
						} else {
							Message msg = new Message();
							msg.what = MSG_NOT_NET;
							mHandler.sendMessage(msg);
						}
					}
				});
			}
		});
	}

}
