/*
 * Shows how a lottery result is computed for the product and period passed in the intent. onCreate
 * reads both values and calls requsetComputeListData. That method posts the CalcResult request on
 * a pool thread, keeps the reply in resultJson and signals the handler. The handler parses the
 * reply, colours the bracketed parts of the formula text, and splits the items into three lists
 * around the run used in the calculation. loadingState and the empty view switch between spinner,
 * content and a retry view whose button repeats the request.
 */
package io.influx.app.watermelondiscount;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonParseException;

import io.influx.app.watermelondiscount.adapter.LotteryComputeAdapter;
import io.influx.app.watermelondiscount.model.LotteryComputeBean;
import io.influx.app.watermelondiscount.model.LotteryComputeCalc;
import io.influx.app.watermelondiscount.model.LotteryComputeResult;
import io.influx.app.watermelondiscount.utils.AppUtils;
import io.influx.app.watermelondiscount.view.CustomProgressDialog;
import io.influx.app.watermelondiscount.view.EmptyCommonView;
import io.influx.app.watermelondiscount.view.FixHeightListView;
import io.influx.library.influxjson.JsonUtils;
import io.influx.library.influxnetrequest.NetRequest;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxthreadpoolutils.ThreadPoolUtils;
import io.influx.library.process.InfluxProcessBar;
import io.influx.library.swaphandle.SwapDeclare;
import io.influx.library.swaphandle.SwapDeclareBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 计算方式栏目
 */
public class LotteryComputeModeActivity extends LotteryBaseActivity implements
		SwapDeclare {
	private FixHeightListView lotteryComputeListview1;
	private FixHeightListView lotteryComputeListview2;
	private FixHeightListView lotteryComputeListview3;
	private TextView lotteryComputeTagDes;
	private TextView lotteryComputeTagDesCalc;
	private List<LotteryComputeBean> computeList;
	private LotteryComputeAdapter adapter;
	private InfluxProcessBar processBar;
	private LinearLayout linearLayout;
	private ScrollView scrollView;
	private EmptyCommonView emptyCommonView;
	private String resultJson;
	private LotteryComputeResult listResult;
	private LotteryComputeCalc calc;
	/**
	 * Product id and period from the launching intent, sent as request parameters.
	 */
	private String pid = "";
	private String period = "";
	private CustomProgressDialog progressDialog = null;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lottery_compute_mode_activity);
		initTitlebar(LotteryComputeModeActivity.this,
				getString(R.string.lottery_compute_mode_activity));
		Intent in = getIntent();
		pid = in.getStringExtra(LotteryActivity.LOTTERY_KEY_PID);
		period = in.getStringExtra(LotteryActivity.LOTTERY_KEY_PERIOD);
		lotteryComputeListview1 = (FixHeightListView) findViewById(R.id.lottery_compute_mode_pulllistview1);
		lotteryComputeListview2 = (FixHeightListView) findViewById(R.id.lottery_compute_mode_pulllistview2);
		lotteryComputeListview3 = (FixHeightListView) findViewById(R.id.lottery_compute_mode_pulllistview3);
		lotteryComputeTagDes = (TextView) findViewById(R.id.lottery_compute_mode_tag_des);
		lotteryComputeTagDesCalc = (TextView) findViewById(R.id.lottery_compute_mode_tag_des_calc);
		processBar = (InfluxProcessBar) findViewById(R.id.lottery_compute_mode_processbar);
		linearLayout = (LinearLayout) findViewById(R.id.lottery_compute_mode_linearlayout);
		scrollView=(ScrollView) findViewById(R.id.scrollView1);
		emptyCommonView = (EmptyCommonView) findViewById(R.id.lottery_compute_mode_emptycommonview);
		emptyCommonView.setRefreshCallBack(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry shows the spinner and hides the empty view before the new request runs.
				loadingState(true);
				requsetComputeListData();
				emptyCommonView.setVisibility(View.GONE);

			}
		});
		computeList = new ArrayList<LotteryComputeBean>();
		loadingState(true);
		requsetComputeListData();
	}

	/**
	 * Message codes: 1 means no network, 2 means the request threw (or, sent by the handler, its
	 * reply could not be used), and 3 means the body is stored in resultJson.
	 */
	private void requsetComputeListData() {
		ThreadPoolUtils.getInstance().execute(new Runnable() {
			public void run() {

				if (NetRequest.isNetworkConnected(LotteryComputeModeActivity.this)) {
					try {

						UrlBuilder dataUrlBuilder = new UrlBuilder(
								LotteryComputeModeActivity.this);
						dataUrlBuilder.setRequestUrl(AppUtils
								.getAppRequestUrl());
						dataUrlBuilder.addParameter("Controller", "YProducts");
						dataUrlBuilder.addParameter("action", "CalcResult");
						dataUrlBuilder.addParameter("pid", pid);
						dataUrlBuilder.addParameter("period", period);

						// The body goes into the shared field before message 3 is sent, so the
						// handler reads it from there rather than from msg.obj.
						resultJson = NetRequest.postStringData(dataUrlBuilder);
						Message msg = new Message();
						msg.what = 3;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
					}

				} else {

					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}

		});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				processBar.setVisibility(View.GONE);// 隐藏进度条
				linearLayout.setVisibility(View.GONE);
				scrollView.setVisibility(View.GONE);
				emptyCommonView.setVisibility(View.VISIBLE);// 没有网络
				break;
			case 2:
				processBar.setVisibility(View.GONE);
				linearLayout.setVisibility(View.GONE);
				scrollView.setVisibility(View.GONE);
				emptyCommonView.setVisibility(View.VISIBLE);
				break;
			case 3:
				// Text that does not start like JSON skips parsing and goes straight to
				// loadingState(false), which reveals the content with whatever adapters were set
				// before.
				if (resultJson != null && !resultJson.equals("")
						&& (resultJson.startsWith("{") || resultJson.startsWith("["))) {
					try {
						listResult = JsonUtils.getGson().fromJson(
								resultJson, LotteryComputeResult.class);
					} catch (JsonParseException e) {
						listResult = null;
					}
					// A malformed reply, or one without its items (a refusal), shows as a failed
					// request.
					if (listResult == null || listResult.getITEMS() == null) {
						// Re-enters this handler with code 2, which shows the empty view; the
						// break skips loadingState(false) so the content stays hidden.
						sendEmptyMessage(2);
						break;
					}
					computeList = listResult.getITEMS();
					calc = listResult.getCALC();
					if (calc != null) {
						lotteryComputeTagDes.setVisibility(View.VISIBLE);
						lotteryComputeTagDesCalc.setVisibility(View.VISIBLE);
						// A null formula is treated as empty text, so no spans are added.
						String desCalc = calc.getDes_calc() == null ? "" : calc.getDes_calc();

						char[] cs = desCalc.toCharArray();
						char c1 = "(".toCharArray()[0];
						char c2 = ")".toCharArray()[0];
						List<Integer> starts = new ArrayList<Integer>();
						List<Integer> ends = new ArrayList<Integer>();
						// Records each "(" index as a span start and the index just past each ")"
						// as a span end.
						for (int i = 0; i < cs.length; i++) {
							if (cs[i] == c1) {
								starts.add(i);
							} else if (cs[i] == c2) {
								ends.add(i + 1);
							} else {
								continue;
							}
						}

						SpannableStringBuilder builder = new SpannableStringBuilder(
								desCalc);

						// Pairs the i-th start with the i-th end; unmatched extra brackets are
						// dropped by the loop bound. For "a(bc)d" the start is 1 and the end is 5,
						// colouring "(bc)"; for "((x))" the spans run from 0 to 4 and from 1 to 5.
						for (int i = 0; i < starts.size()
								&& i < ends.size(); i++) {

							ForegroundColorSpan redSpan = new ForegroundColorSpan(
									getResources().getColor(
											R.color.lottery_compute_text_yellow));
							builder.setSpan(redSpan, starts.get(i),
									ends.get(i),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

						}

						lotteryComputeTagDes
								.setText(calc.getDes());

						lotteryComputeTagDesCalc
						.setText(builder);
					} else {
						lotteryComputeTagDes.setVisibility(View.GONE);
						lotteryComputeTagDesCalc.setVisibility(View.GONE);
					}

					List<LotteryComputeBean> list1 = new ArrayList<LotteryComputeBean>();
					List<LotteryComputeBean> list2 = new ArrayList<LotteryComputeBean>();
					List<LotteryComputeBean> list3 = new ArrayList<LotteryComputeBean>();
					// token stays 0 until the first item whose is_forcalc is not "0" is seen, then
					// stays 1.
					int token=0;
					// is_forcalc must be non-null. Flags 0,0,1,1,0 put the first two items in
					// list1, the two flagged items in list2 and the last item in list3; any later
					// item not flagged "0" still goes to list2.
					for (LotteryComputeBean lcb : computeList) {
						if (lcb.getIs_forcalc().equals("0")) {
							if(token==0){
								list1.add(lcb);
								continue;
							}else if(token==1){
								list3.add(lcb);
								continue;
							}

						} else {
							list2.add(lcb);
							if(token==0){
								token=1;
							}

						}
					}

					// Each list view gets a new adapter on every parsed reply, so a retry replaces
					// the previous rows.
					lotteryComputeListview1
							.setAdapter(new LotteryComputeAdapter(
									LotteryComputeModeActivity.this, list1));

					lotteryComputeListview2
							.setAdapter(new LotteryComputeAdapter(
									LotteryComputeModeActivity.this, list2));

					lotteryComputeListview3
					.setAdapter(new LotteryComputeAdapter(
							LotteryComputeModeActivity.this, list3));
				}
				loadingState(false);
				break;
			default:
				break;

			}
		}
	};

	/**
	 * true shows only the progress bar; false hides it and shows the content. Neither branch
	 * changes the empty view.
	 */
	private void loadingState(boolean shouldload) {
		if (shouldload) {
			processBar.setVisibility(View.VISIBLE);
			linearLayout.setVisibility(View.GONE);
			scrollView.setVisibility(View.GONE);
		} else {
			processBar.setVisibility(View.GONE);
			linearLayout.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean needPreLogin() {
		return false;
	}

	/**
	 * Declares the product id and period extras as Strings, both flagged true.
	 */
	@Override
	public List<SwapDeclareBean> getDeclares() {
		List<SwapDeclareBean> list = new ArrayList<SwapDeclareBean>();
		SwapDeclareBean sdBean = new SwapDeclareBean(
				LotteryActivity.LOTTERY_KEY_PID, String.class, true);
		SwapDeclareBean sdBean2 = new SwapDeclareBean(
				LotteryActivity.LOTTERY_KEY_PERIOD, String.class, true);
		list.add(sdBean);
		list.add(sdBean2);
		return list;
	}

}
