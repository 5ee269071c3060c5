/*
 * Binds another user's order records into the same lottery_my_order_list_item layout as the order
 * list. Each row shows product, period, progress counts, winner and a status label. Unlike the
 * order list, its labels are literal strings, the period comes from the order itself, and the
 * product image gets a radius from the avatar-width dimension. getView picks the status label, its
 * colour and the visible panel from the progress, status and is_winner strings. Both refreshList
 * overloads update tab and redraw, and the first also swaps the list.
 */
package io.influx.app.watermelondiscount.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.influx.app.watermelondiscount.R;
import io.influx.app.watermelondiscount.model.LotteryMyOrderListBean;
import io.influx.app.watermelondiscount.model.LotteryMyOrderListProductsBean;
import io.influx.app.watermelondiscount.model.LotteryMyOrderListWinnerBean;
import io.influx.library.influximageutil.ImageLoaderUtil;

import java.util.List;

public class LotteryTheirHomePageListAdapter extends BaseAdapter {

    private Context context;
    private List<LotteryMyOrderListBean> list;
    private int tab;
    private int radius;

    public LotteryTheirHomePageListAdapter(Context context, List<LotteryMyOrderListBean> list, int tab) {
        this.context = context;
        this.list = list;
        this.tab = tab;
        // Pixel size of lottery_market_winner_avator_width. It is passed to getOptioin for each
        // product image in place of the zero used by the order list.
        radius = context.getResources().getDimensionPixelSize(R.dimen.lottery_market_winner_avator_width);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused convertView keeps values for any field skipped below. For example, a row whose
        // product has no process shows the progress numbers from its previous position.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.lottery_my_order_list_item, null);
        }
        ImageView imageView = (ImageView)convertView.findViewById(R.id.lottery_my_order_list_item_img);
        final TextView typeView = (TextView)convertView.findViewById(R.id.lottery_my_order_list_item_type);
        final TextView productnameView = (TextView)convertView.findViewById(R.id.lottery_my_order_list_item_productname);
        final RelativeLayout onLayout = (RelativeLayout)convertView.findViewById(R.id.lottery_my_order_list_on);
        final TextView endTimeView = (TextView)convertView.findViewById(R.id.lottery_my_order_list_item_end_time);
        final TextView winnerView = (TextView)convertView.findViewById(R.id.lottery_my_order_list_item_winner);
        final RelativeLayout endLayout = (RelativeLayout)convertView.findViewById(R.id.lottery_my_order_list_end);
        final TextView joinView = (TextView)convertView.findViewById(R.id.lottery_my_order_list_item_join_value);
        final TextView sumView = (TextView)convertView.findViewById(R.id.lottery_my_order_list_item_sum_value);
        final TextView lackView = (TextView)convertView.findViewById(R.id.lottery_my_order_list_item_lack_value);
        final ProgressBar progressBar = (ProgressBar)convertView.findViewById(R.id.lottery_my_order_list_item_pgbar);
        final TextView joinTimesView = (TextView)convertView.findViewById(R.id.lottery_my_order_list_item_join_times);
        
        final LotteryMyOrderListBean itemBean = list.get(position);
        if (itemBean != null) {
            final LotteryMyOrderListWinnerBean winnerBean = itemBean.getWinner();
            final LotteryMyOrderListProductsBean productBean = itemBean.getProducts();
            if (productBean != null) {
                // The heading wraps the order's own period, from itemBean rather than the
                // product's curr_period, in the literal "(第" and "期)" markers, then appends the
                // product title.
                productnameView.setText(new StringBuilder("(第").append(itemBean.getPeriod()).append("期)").append(productBean.getTitle()).toString());
                ImageLoaderUtil.getInstance().getImageLoader().displayImage(productBean.getPic(), imageView, ImageLoaderUtil.getInstance().getOptioin(R.drawable.userdefault_2x, radius, 0));
                if (productBean.getProcess() != null) {
                    joinView.setText(productBean.getProcess().getCurr());
                    sumView.setText(productBean.getProcess().getTotal());
                    lackView.setText(productBean.getProcess().getRemain());
                    // Total and curr must both parse as ints here. There is no try block, so a
                    // value such as "" throws NumberFormatException out of getView.
                    progressBar.setMax(Integer.valueOf(productBean.getProcess().getTotal()));
                    progressBar.setProgress(Integer.valueOf(productBean.getProcess().getCurr()));
                    joinTimesView.setText(itemBean.getAmount());
                }
            }
            if (winnerBean != null) {
                // The literal label is followed by the winner's nickname. winnerBean.getUsers()
                // must be non-null.
                winnerView.setText(new StringBuilder("获奖者：").append(winnerBean.getUsers().getNickname()).toString());
                endTimeView.setText(winnerBean.getDisplay_time());
            }
            // getProgress, getStatus and getIs_winner must return non-null strings, because equals
            // is called on them. Any progress other than "0" selects the drawn branch.
            if (itemBean.getProgress().equals("0")) {//未开奖
                if (itemBean.getStatus().equals("0")) {//未付款
                    // The four literal labels read "unpaid", "in progress...", "won" and
                    // "revealed". Unpaid and revealed share the black background, ongoing is blue
                    // and won is red.
                    typeView.setText("未付款");
                    typeView.setBackgroundColor(context.getResources().getColor(R.color.order_transparency_black));
                }
                else {
                    typeView.setText("进行中...");
                    typeView.setBackgroundColor(context.getResources().getColor(R.color.order_transparency_blue));
                }
                // Each branch sets both panels, so exactly one is visible even on a recycled row.
                onLayout.setVisibility(View.VISIBLE);
                endLayout.setVisibility(View.GONE);
            }
            else {//已开奖
                // Only the exact string "1" counts as a win. Any other value is shown as revealed.
                if (itemBean.getIs_winner().equals("1")) {//中奖
                    typeView.setText("已中奖");
                    typeView.setBackgroundColor(context.getResources().getColor(R.color.order_transparency_red));
                }
                else {
                    typeView.setText("已揭晓");
                    typeView.setBackgroundColor(context.getResources().getColor(R.color.order_transparency_black));
                }
                onLayout.setVisibility(View.GONE);
                endLayout.setVisibility(View.VISIBLE);
            }
            
        }
        return convertView;
    }

    /**
     * The list is stored by reference, so the caller's later edits appear on the next redraw.
     */
    public void refreshList(List<LotteryMyOrderListBean> list, int tab) {
        this.list = list;
        this.tab = tab;
        notifyDataSetChanged();
    }
    
    /**
     * Changes only tab and redraws against the current list.
     */
    public void refreshList(int tab) {
        this.tab = tab;
        notifyDataSetChanged();
    }

}
