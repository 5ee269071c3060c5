/*
 * Binds market list rows: item image, a title built as "(第N期)" plus the item title, total, joined
 * and remaining counts, and a progress bar whose maximum is the total and whose progress is the
 * joined count. The cart button adds the item through LotteryCartService, increments the static
 * LotteryActivity.CART_COUNT only when addOne returns true, and then plays a fly-to-cart animation
 * from the button toward the host's cartBt. Tapping the row opens LotteryMarketDetailActivity with
 * the item id and display period. refreshList swaps the list and redraws.
 */
package io.influx.app.watermelondiscount.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.influx.app.watermelondiscount.LotteryActivity;
import io.influx.app.watermelondiscount.LotteryMarketDetailActivity;
import io.influx.app.watermelondiscount.R;
import io.influx.app.watermelondiscount.db.service.LotteryCartService;
import io.influx.app.watermelondiscount.model.LotteryBean;
import io.influx.app.watermelondiscount.model.LotteryCartBean;
import io.influx.library.influximageutil.ImageLoaderUtil;
import io.influx.library.swaphandle.SwapHandle;
import io.influx.library.swaphandle.SwapParamBean;

import java.util.List;

/**
 * 
 * 描述：广场主列表适配器
 *
 */
public class LotteryMarketListAdapter extends BaseAdapter {
	/**
	 * The host supplies the Activity for inflation and navigation, plus the cart button and
	 * animation used on add.
	 */
	private LotteryActivity 	lotteryActivity;
	private List<LotteryBean> 	list;
	/**
	 * Local cart store that addOne writes to.
	 */
	private LotteryCartService 	lotteryCartService = new LotteryCartService();

	public LotteryMarketListAdapter(LotteryActivity lotteryActivityParam, List<LotteryBean> lotteryList) {
		lotteryActivity = lotteryActivityParam;
		list = lotteryList;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are inflated with the host's getActivity() as the context.
			convertView = LayoutInflater
					.from(lotteryActivity.getActivity())
					.inflate(R.layout.lottery_activity_listview_item, null);
		}

		ImageView lotteryMarketListImg = (ImageView) convertView
				.findViewById(R.id.lottery_activity_listview_item_img);
		TextView lotteryMarketListTitle = (TextView) convertView
				.findViewById(R.id.lottery_activity_listview_item_marketname);
		TextView lotteryMarketListTotal = (TextView) convertView
				.findViewById(R.id.lottery_activity_listview_item_sum_num);
		TextView lotteryMarketListCurr = (TextView) convertView
				.findViewById(R.id.lottery_activity_listview_item_join_num);
		TextView lotteryMarketListRemain = (TextView) convertView
				.findViewById(R.id.lottery_activity_listview_item_lack_num);
		final ImageButton lotteryMarketListCart = (ImageButton) convertView
				.findViewById(R.id.lottery_activity_listview_item_cart);
		ProgressBar lotteryMarketListPgbar = (ProgressBar) convertView
				.findViewById(R.id.lottery_activity_listview_item_pgbar);
		View lotteryMaerketListlayout = convertView.findViewById(R.id.lottery_activity_listview_item_layout);
		
		if (list.size() > 0) {
			String imgurl = list.get(position).getPic();
			
			ImageLoaderUtil.getInstance()
					   	.getImageLoader()
					   	.displayImage(imgurl,lotteryMarketListImg,ImageLoaderUtil.getInstance().getOptioin(R.drawable.defaultimage_2x, 0, 0));

			
			// E.g. display period "12" and title "Watch" give "(第12期)Watch".
			lotteryMarketListTitle.setText("(第"
					+ list.get(position).getDisplay_period() + "期)"
					+ list.get(position).getTitle());
			lotteryMarketListTotal.setText(list.get(position).getProcess()
					.getTotal());
			lotteryMarketListCurr.setText(list.get(position).getProcess()
					.getCurr());
			lotteryMarketListRemain.setText(list.get(position).getProcess()
					.getRemain());

			// parseInt throws NumberFormatException on a non-numeric total or curr; e.g. total
			// "100" and curr "40" fill the bar to 40 percent.
			int pgbarMax = Integer.parseInt(list.get(position).getProcess()
					.getTotal());
			lotteryMarketListPgbar.setMax(pgbarMax);

			int pgbarProgress = Integer.parseInt(list.get(position)
					.getProcess().getCurr());
			lotteryMarketListPgbar.setProgress(pgbarProgress);

			// The listener is set again on each bind so it reads the item at this row's current
			// position.
			lotteryMarketListCart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LotteryCartBean lcb = new LotteryCartBean();
					// The cart entry is keyed by item id and curr_period, whereas the title and
					// detail screen use display_period.
					lcb.setId(list.get(position).getId());
					lcb.setPeriod(list.get(position).getCurr_period());
					// When addOne returns false the badge counter is left unchanged, but the
					// animation below still plays.
					if (lotteryCartService.addOne(lcb)) {
						LotteryActivity.CART_COUNT = LotteryActivity.CART_COUNT + 1;
					}
					
					int[] fromLocation = new int[2];
			        // 获取点击的购物车按钮的位置
			        lotteryMarketListCart.getLocationOnScreen(fromLocation);
			        // 把购物车按钮的位置作为动画结束的位置
			        int[] toLocation = new int[2];
			        lotteryActivity.cartBt.getLocationOnScreen(toLocation);
			        // The animation ends at the horizontal center of cartBt's top edge; e.g.
			        // cartBt at x=600 with width 80 gives an end x of 640.
			        lotteryActivity.playAddAnim(fromLocation[0], fromLocation[1], toLocation[0]+lotteryActivity.cartBt.getWidth()/2, toLocation[1]);
				}
			});

			lotteryMaerketListlayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The id and display period go to the detail screen as key/value parameters
					// under the host's constants.
					SwapParamBean spBean = new SwapParamBean(
							LotteryActivity.LOTTERY_KEY_PID, list.get(position)
									.getId());
					SwapParamBean spBean2 = new SwapParamBean(
							LotteryActivity.LOTTERY_KEY_PERIOD, list.get(
									position).getDisplay_period());
					SwapHandle.startActivity(lotteryActivity.getActivity(),
							LotteryMarketDetailActivity.class, spBean, spBean2);
				}
			});
		}
		return convertView;
	}
	
	public void refreshList(List<LotteryBean> lotteryList){
		list = lotteryList;
		notifyDataSetChanged();
	}
}
