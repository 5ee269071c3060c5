/*
 * Fills rows of lottery_recent_winner_list_item with recent lottery winners: winning code, display
 * time, period-prefixed product title, product picture and winner nickname. The avatar-width
 * dimension is read once in the constructor and reused as the second getOptioin argument for each
 * row's picture. refresh swaps the backing list and triggers a redraw, and getCount reads the new
 * list's size.
 */
package io.influx.app.watermelondiscount.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.influx.app.watermelondiscount.R;
import io.influx.app.watermelondiscount.model.LotteryRecentWinnerBean;
import io.influx.app.watermelondiscount.model.LotteryRecentWinnerProductBean;
import io.influx.app.watermelondiscount.model.LotteryUserBean;
import io.influx.library.influximageutil.ImageLoaderUtil;

import java.util.List;

public class LotteryRecentWinnerListAdapter extends BaseAdapter {

    private Context context;
    private List<LotteryRecentWinnerBean> list;
    /**
     * Pixel size of lottery_market_winner_avator_width. It is passed to getOptioin both when a
     * product picture is loaded and when a null URI is loaded.
     */
    private int radius;

    public LotteryRecentWinnerListAdapter(Context context, List<LotteryRecentWinnerBean> list) {
        this.context = context;
        this.list = list;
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
        // A recycled row is rebound in place. A null productBean or userBean clears that row's
        // title, picture or nickname from its earlier use.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.lottery_recent_winner_list_item, null);
        }
        ImageView imageView = (ImageView)convertView.findViewById(R.id.lottery_recent_winner_list_item_img);
        TextView productnameView = (TextView)convertView.findViewById(R.id.lottery_recent_winner_list_item_productname);
        TextView codeView = (TextView)convertView.findViewById(R.id.lottery_recent_winner_list_item_code);
        TextView timeView = (TextView)convertView.findViewById(R.id.lottery_recent_winner_list_item_time);
        TextView winnerView = (TextView)convertView.findViewById(R.id.lottery_recent_winner_list_item_winner);
        
        LotteryRecentWinnerBean itemBean = list.get(position);
        // A null itemBean skips all five setters, so the row keeps the code, time, title, picture
        // and winner from its earlier use.
        if (itemBean != null) {
            codeView.setText(itemBean.getCode());
            timeView.setText(itemBean.getDisplay_time());
            LotteryRecentWinnerProductBean productBean = itemBean.getProducts();
            if (productBean != null) {
                // The period comes from the winner bean, not the product. It fills the qi_format
                // resource through String.format, and the product title is appended directly after
                // it.
                String qiFormat = context.getString(R.string.lottery_recent_winner_list_item_qi_format);
                productnameView.setText(new StringBuilder(String.format(qiFormat,itemBean.getPeriod())).append(productBean.getTitle()).toString());
                ImageLoaderUtil.getInstance().getImageLoader().displayImage(productBean.getPic(), imageView, ImageLoaderUtil.getInstance().getOptioin(R.drawable.defaultimage_2x, radius, 0));
            } else {
                productnameView.setText("");
                // The fallback uses the same defaultimage_2x drawable and radius as the loaded
                // case, so rows with and without a product share one image style.
                ImageLoaderUtil.getInstance().getImageLoader().displayImage(null, imageView, ImageLoaderUtil.getInstance().getOptioin(R.drawable.defaultimage_2x, radius, 0));
            }
            LotteryUserBean userBean = itemBean.getUsers();
            if (userBean != null) {
                winnerView.setText(userBean.getNickname());
            } else {
                winnerView.setText("");
            }
        }
        return convertView;
    }

    /**
     * Replaces the backing list by reference before notifying, so the next getCount call reports
     * the new list's size.
     */
    public void refresh(List<LotteryRecentWinnerBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }
}
