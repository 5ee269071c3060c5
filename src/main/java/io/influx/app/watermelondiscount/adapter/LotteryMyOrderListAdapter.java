/*
 * Binds order records to rows of the lottery_my_order_list_item layout for a list widget. getView
 * reads each bean's product, progress counts and winner. It then uses the progress, status and
 * is_winner strings to pick a status label, its background colour, and which of two panels is
 * visible: the ongoing panel or the drawn panel. Both refreshList overloads store a new tab value
 * and call notifyDataSetChanged, and the first also swaps the whole list. getCount and getItem
 * always follow whichever list was last passed in.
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

public class LotteryMyOrderListAdapter extends BaseAdapter {

    private Context context;
    private List<LotteryMyOrderListBean> list;
    private int tab;

    public LotteryMyOrderListAdapter(Context context, List<LotteryMyOrderListBean> list, int tab) {
        this.context = context;
        this.list = list;
        this.tab = tab;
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
        // Rows are recycled. When convertView is given, its child views are reused and only the
        // fields set below are overwritten, so a field skipped for a null product, process or
        // winner keeps the text from the row's earlier position.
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
                // The heading is the lottery_cart_pay_goods_list_item_period resource filled by
                // String.format with the product's current period, followed directly by the
                // product title.
                productnameView.setText(new StringBuilder(String.format(context.getString(R.string.lottery_cart_pay_goods_list_item_period), productBean.getCurr_period())).append(productBean.getTitle()).toString());
                ImageLoaderUtil.getInstance().getImageLoader().displayImage(productBean.getPic(), imageView, ImageLoaderUtil.getInstance().getOptioin(R.drawable.userdefault_2x, 0, 0));
                if (productBean.getProcess() != null) {
                    joinView.setText(productBean.getProcess().getCurr());
                    sumView.setText(productBean.getProcess().getTotal());
                    lackView.setText(productBean.getProcess().getRemain());
                    // Total and curr arrive as strings. setMax runs before setProgress, so with
                    // total "100" and curr "abc" the bar gets max 100 while its progress stays at
                    // whatever the row showed before. If total fails to parse, neither call runs.
                    try {
                        progressBar.setMax(Integer.valueOf(productBean.getProcess().getTotal()));
                        progressBar.setProgress(Integer.valueOf(productBean.getProcess().getCurr()));
                    }
                    catch (NumberFormatException e) {
                    }
                    // The join count comes from the order bean's amount, not from the product, yet
                    // it is set only when a process object exists.
                    joinTimesView.setText(itemBean.getAmount());
                }
            }
            if (winnerBean != null) {
                // The label is the lottery_my_order_detail_winner_name1 resource with the winner's
                // nickname appended. winnerBean.getUsers() must be non-null here.
                winnerView.setText(new StringBuilder(context.getString(R.string.lottery_my_order_detail_winner_name1)).append(winnerBean.getUsers().getNickname()).toString());
                endTimeView.setText(winnerBean.getDisplay_time());
            }
            // progress, status and is_winner are compared by calling equals on the returned
            // string, so each must be non-null. Any progress other than "0", including "", takes
            // the drawn branch, and any status other than "0" is shown as ongoing.
            if (itemBean.getProgress().equals("0")) {//未开奖
                if (itemBean.getStatus().equals("0")) {//未付款
                    typeView.setText(R.string.lottery_my_order_list_item_unpaid);
                    typeView.setBackgroundColor(context.getResources().getColor(R.color.order_transparency_black));
                }
                else {
                    typeView.setText(R.string.lottery_my_order_list_item_on);
                    typeView.setBackgroundColor(context.getResources().getColor(R.color.order_transparency_blue));
                }
                // Both panel visibilities are set in every branch, so a recycled row shows exactly
                // one panel and never both.
                onLayout.setVisibility(View.VISIBLE);
                endLayout.setVisibility(View.GONE);
            }
            else {//已开奖
                // Only the exact string "1" counts as won. Values such as "0", "" or "true" get
                // the neutral label on the black background.
                if (itemBean.getIs_winner().equals("1")) {//中奖
                    typeView.setText(R.string.lottery_my_order_list_item_won);
                    typeView.setBackgroundColor(context.getResources().getColor(R.color.order_transparency_red));
                }
                else {
                    typeView.setText(R.string.lottery_my_order_list_item_know);
                    typeView.setBackgroundColor(context.getResources().getColor(R.color.order_transparency_black));
                }
                onLayout.setVisibility(View.GONE);
                endLayout.setVisibility(View.VISIBLE);
            }
            
        }
        return convertView;
    }

    /**
     * The new list is kept by reference, so changes the caller makes to it later appear on the
     * next redraw.
     */
    public void refreshList(List<LotteryMyOrderListBean> list, int tab) {
        this.list = list;
        this.tab = tab;
        notifyDataSetChanged();
    }
    
    /**
     * Keeps the current list and only changes tab before redrawing.
     */
    public void refreshList(int tab) {
        this.tab = tab;
        notifyDataSetChanged();
    }

}
