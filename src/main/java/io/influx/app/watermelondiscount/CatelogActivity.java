/*
 * Shows a grid of catalog entries loaded from the app's request URL. onCreate wires the views,
 * builds one UrlBuilder with Controller MSales and action CatalogDetail, and calls
 * requsetListData. requsetListData runs the request on the thread pool and posts one of three
 * message codes to the handler on the main thread. On success the handler parses the JSON into
 * CatelogJson and refreshes the adapter; on no network or any request exception it shows the empty
 * view, whose refresh callback resends the same request. Tapping an item whose type is not "1"
 * opens MarketCatelogActivity with the item's fields as a map.
 */
package io.influx.app.watermelondiscount;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import io.influx.app.watermelondiscount.adapter.MarketGridAllCatelogAdapter;
import io.influx.app.watermelondiscount.model.Catelog;
import io.influx.app.watermelondiscount.model.CatelogJson;
import io.influx.app.watermelondiscount.utils.AppUtils;
import io.influx.app.watermelondiscount.view.EmptyCommonView;
import io.influx.library.influxbase.BaseActivity;
import io.influx.library.influxextension.ExtensionUtils;
import io.influx.library.influxjson.JsonUtils;
import io.influx.library.influxnetrequest.NetRequest;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxthreadpoolutils.ThreadPoolUtils;
import io.influx.library.process.InfluxProcessBar;
import io.influx.library.swaphandle.SwapDeclare;
import io.influx.library.swaphandle.SwapDeclareBean;
import io.influx.library.swaphandle.SwapHandle;
import io.influx.library.swaphandle.SwapParamBean;

import java.util.ArrayList;
import java.util.List;

public class CatelogActivity extends BaseActivity implements SwapDeclare {

	ImageButton catelog_back;
	GridView catelog_gridview;
	List<Catelog> catelog_list;
	MarketGridAllCatelogAdapter catelogAdapter;
	String listName = "ITEMS";
	/**
	 * Built once in onCreate and reused by the empty view's retry, so every retry sends the same
	 * parameters.
	 */
	private UrlBuilder catelog_Builder;
	private InfluxProcessBar loadingPgbar;
	/**
	 * The first two codes lead to the same screen: spinner hidden, empty view shown.
	 */
	private static final int MSG_NOT_NET = 0;
	private static final int MSG_TIME_OUT = 1;
	private static final int MSG_OK = 2;
	private EmptyCommonView emptyCommonView;
	/**
	 * Created while the activity is constructed on the main thread, so view changes posted from
	 * the worker thread run there.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_NOT_NET:
				loadingPgbar.setVisibility(View.GONE);
				emptyCommonView.setVisibility(View.VISIBLE);
				break;
			// Sent for any exception thrown by the request, not only time-outs.
			case MSG_TIME_OUT:	
				loadingPgbar.setVisibility(View.GONE);
				emptyCommonView.setVisibility(View.VISIBLE);
				break;
			case MSG_OK:
				String result = (String) msg.obj;
				// An empty body, or one not starting with "{" or "[", is skipped without showing
				// the empty view; the grid keeps whatever it showed before.
				if (null != result && !result.equals("")) {
					if (result.startsWith("{") || result.startsWith("[")) {
						CatelogJson catelogJson = JsonUtils.getGson().fromJson(
								result, CatelogJson.class);
						catelog_list = catelogJson.getITEMS();
						// A null or empty ITEMS list leaves the adapter on its earlier rows.
						if (null != catelog_list && catelog_list.size() != 0) {
							catelogAdapter.refresh(catelog_list);
						}
					}
				}
				// The spinner is hidden whatever the parse outcome.
				loadingPgbar.setVisibility(View.GONE);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.catelog_gridview_activity);

		loadingPgbar = (InfluxProcessBar) findViewById(R.id.catelog_activity_loadingpgbar);
		// Initial state: spinner showing and empty view hidden until the first response arrives.
		loadingPgbar.setVisibility(View.VISIBLE);

		emptyCommonView = (EmptyCommonView)findViewById(R.id.catelog_activity_emptycommonview);
		emptyCommonView.setVisibility(View.GONE);
		emptyCommonView.setRefreshCallBack(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requsetListData(catelog_Builder);
				emptyCommonView.setVisibility(View.GONE);
			}
		});

		catelog_back = (ImageButton) findViewById(R.id.catelog_gridview_back);
		catelog_back.setOnClickListener(catelog_click);
		catelog_gridview = (GridView) findViewById(R.id.catelog_gridviewview);
		catelog_list = new ArrayList<Catelog>();

		// The adapter starts with an empty list and is filled later by refresh from the handler.
		catelogAdapter = new MarketGridAllCatelogAdapter(this, catelog_list);
		catelog_gridview.setAdapter(catelogAdapter);
		catelog_gridview.setOnItemClickListener(cateItemClickListener);

		catelog_Builder = new UrlBuilder(this);
		catelog_Builder.setRequestUrl(AppUtils.getAppRequestUrl());
		catelog_Builder.addParameter("Controller", "MSales");
		catelog_Builder.addParameter("action", "CatalogDetail");
		
		requsetListData(catelog_Builder);
	}

	View.OnClickListener catelog_click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	AdapterView.OnItemClickListener cateItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			AbsListView asbview = (AbsListView) parent;
			Catelog catelog = (Catelog) asbview.getItemAtPosition(position);

			if (catelog != null) {
				// Entries of type "1" do nothing when tapped.
				if (!catelog.getType().equals("1")) {
					// The entry's fields are passed as a map under the key "param_cate".
					SwapParamBean adb = new SwapParamBean("param_cate", ExtensionUtils.BeanToHashMap(catelog));
					SwapHandle.startActivity(
							CatelogActivity.this,
							MarketCatelogActivity.class,
							adb
							);

				}
			}
		}
	};

	private void requsetListData(final UrlBuilder dataUrlBuilder) {
		ThreadPoolUtils.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				// The connectivity check also runs on the worker thread, so each outcome reaches
				// the UI only as a message.
				if (NetRequest.isNetworkConnected(CatelogActivity.this)) {
					try {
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

	@Override
	public boolean needPreLogin() {
		return false;
	}

	@Override
	public List<SwapDeclareBean> getDeclares() {
		return null;
	}
}
