/*
 * Edits the user's delivery address: on opening it loads the saved fields from the server, the
 * region is picked in GetCityActivity, and Save posts the whole form. Both calls go through
 * request, which shows a wait status, posts on a pool thread and hands the answer to the handler.
 * The handler parses any answer starting with "{" as a string map, fills the form after a load,
 * and toasts and possibly finishes after a save. province, city and district are kept in fields,
 * not in views, so they travel from the load or the picker into the save.
 */
package io.influx.app.watermelondiscount;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;

import io.influx.app.watermelondiscount.utils.AppUtils;
import io.influx.library.city.GetCityActivity;
import io.influx.library.influxbase.BaseActivity;
import io.influx.library.influxjson.JsonUtils;
import io.influx.library.influxnetrequest.NetRequest;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxthreadpoolutils.ThreadPoolUtils;
import io.influx.library.swaphandle.SwapDeclare;
import io.influx.library.swaphandle.SwapDeclareBean;
import io.influx.library.swaphandle.SwapHandle;
import io.influx.library.swaphandle.SwapParamBean;

import java.util.List;
import java.util.Map;

/**
 * 收货地址: loads the saved address (PUsers/Address), takes the region from GetCityActivity and
 * saves the form (PUsers/SaveAddress). A save with result "1" answers RESULT_OK.
 */
public class UserAddressActivity extends BaseActivity implements SwapDeclare {

	private static final int MSG_NOT_NET = 0;
	private static final int MSG_TIME_OUT = 1;
	private static final int MSG_OK_LOAD = 2;
	private static final int MSG_OK_SAVE = 3;
	private static final int REQUEST_CITY = 1;

	private EditText nameEt, cellphoneEt, zipcodeEt, detailEt;
	private TextView cityTv, statusTv;
	private Button saveBt;
	/**
	 * Filled by the load answer or the city picker and sent unchanged on save; any of them may be
	 * null.
	 */
	private String province, city, district;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_address_activity);

		nameEt = (EditText) findViewById(R.id.user_address_activity_name);
		cellphoneEt = (EditText) findViewById(R.id.user_address_activity_cellphone);
		zipcodeEt = (EditText) findViewById(R.id.user_address_activity_zipcode);
		detailEt = (EditText) findViewById(R.id.user_address_activity_address_detail);
		cityTv = (TextView) findViewById(R.id.user_address_activity_city);
		statusTv = (TextView) findViewById(R.id.user_address_activity_status);
		saveBt = (Button) findViewById(R.id.user_address_activity_bt_save);

		findViewById(R.id.user_address_activity_bt_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.user_address_activity_address_city_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current region is passed along so the picker can start from it.
				SwapHandle.startActivityForResult(UserAddressActivity.this, GetCityActivity.class, REQUEST_CITY,
						new SwapParamBean(GetCityActivity.TAG_PROVINCE, province),
						new SwapParamBean(GetCityActivity.TAG_CITY, city),
						new SwapParamBean(GetCityActivity.TAG_DISTRICT, district));
			}
		});
		saveBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UrlBuilder builder = newBuilder("SaveAddress");
				builder.addParameter("name", nameEt.getText().toString());
				builder.addParameter("cellphone", cellphoneEt.getText().toString());
				builder.addParameter("zipcode", zipcodeEt.getText().toString());
				builder.addParameter("province", province);
				builder.addParameter("city", city);
				builder.addParameter("district", district);
				builder.addParameter("detail", detailEt.getText().toString());
				// Save stays disabled until the handler gets an answer, so the form cannot be
				// submitted twice at once.
				saveBt.setEnabled(false);
				request(builder, MSG_OK_SAVE);
			}
		});

		// The saved address is requested as soon as the screen opens.
		request(newBuilder("Address"), MSG_OK_LOAD);
	}

	private UrlBuilder newBuilder(String action) {
		UrlBuilder builder = new UrlBuilder(this);
		builder.setRequestUrl(AppUtils.getAppRequestUrl());
		builder.addParameter("Controller", "PUsers");
		builder.addParameter("action", action);
		return builder;
	}

	private void request(final UrlBuilder builder, final int msgWhat) {
		statusTv.setText(R.string.please_wait);
		statusTv.setVisibility(View.VISIBLE);
		ThreadPoolUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				if (!NetRequest.isNetworkConnected(UserAddressActivity.this)) {
					msg.what = MSG_NOT_NET;
				} else {
					try {
						msg.obj = NetRequest.postStringData(builder);
						msg.what = msgWhat;
					} catch (Exception e) {
						e.printStackTrace();
						// Any failure of the post, not only a timeout, is reported as
						// MSG_TIME_OUT.
						msg.what = MSG_TIME_OUT;
					}
				}
				handler.sendMessage(msg);
			}
		});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every answer re-enables Save and hides the wait status before anything else happens.
			saveBt.setEnabled(true);
			statusTv.setVisibility(View.GONE);
			String json = (String) msg.obj;
			Map<String, String> map = null;
			// An answer that is null or does not begin with "{" leaves map null and is shown as a
			// timeout.
			if (json != null && json.startsWith("{")) {
				map = JsonUtils.getGson().fromJson(json, new TypeToken<Map<String, String>>() {
				}.getType());
			}
			if (msg.what == MSG_NOT_NET || map == null) {
				statusTv.setText(msg.what == MSG_NOT_NET ? R.string.user_validate_no_net : R.string.user_validate_timeout);
				statusTv.setVisibility(View.VISIBLE);
			} else if (msg.what == MSG_OK_LOAD) {
				nameEt.setText(map.get("name"));
				cellphoneEt.setText(map.get("cellphone"));
				zipcodeEt.setText(map.get("zipcode"));
				detailEt.setText(map.get("detail"));
				province = map.get("province");
				city = map.get("city");
				district = map.get("district");
				showCity();
			} else if (msg.what == MSG_OK_SAVE) {
				// The server's msg is toasted whatever the result; only result "1" closes the
				// screen with RESULT_OK.
				Toast.makeText(UserAddressActivity.this, map.get("msg"), Toast.LENGTH_LONG).show();
				if ("1".equals(map.get("result"))) {
					setResult(RESULT_OK);
					finish();
				}
			}
		}
	};

	private void showCity() {
		StringBuilder sb = new StringBuilder();
		// Null parts are skipped and the rest joined by spaces. Example: province "A", city null,
		// district "C" shows "A C".
		for (String part : new String[] { province, city, district }) {
			if (part != null) {
				sb.append(part).append(' ');
			}
		}
		cityTv.setText(sb.toString().trim());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a missing intent keeps the region already shown.
		if (requestCode == REQUEST_CITY && resultCode == RESULT_OK && data != null) {
			province = data.getStringExtra(GetCityActivity.TAG_PROVINCE);
			city = data.getStringExtra(GetCityActivity.TAG_CITY);
			district = data.getStringExtra(GetCityActivity.TAG_DISTRICT);
			showCity();
		}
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
