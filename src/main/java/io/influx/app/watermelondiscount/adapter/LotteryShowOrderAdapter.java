/*
 * Binds show-order posts to freshly inflated lottery_showorder_list_item rows. Each row shows a
 * product title, the post title as body text, the poster's nickname and avatar, a display time and
 * an optional picture. Four dimensions are read once in the constructor. Two of them are
 * alternative heights for the csbg background image, chosen per row by whether the post carries a
 * picture URL. getCount tolerates a null list by reporting zero rows.
 */
package io.influx.app.watermelondiscount.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import io.influx.app.watermelondiscount.R;
import io.influx.app.watermelondiscount.model.LotteryShowOrder;
import io.influx.library.influximageutil.ImageLoaderUtil;

import java.util.List;

public class LotteryShowOrderAdapter extends BaseAdapter {

    private List<LotteryShowOrder> mList;
    private Context mContext;

    private int avatorRadius = 0;
    private int imgRadius = 0;
    /**
     * imgBgHeight1 is applied to the background when a picture URL is present. imgBgHeight2, read
     * from the text-layout height dimension, is applied when it is absent.
     */
    private int imgBgHeight1 = 0;
    private int imgBgHeight2 = 0;

    public LotteryShowOrderAdapter(Context context, List<LotteryShowOrder> list) {
        mContext = context;
        mList = list;

        avatorRadius = mContext.getResources().getDimensionPixelSize(R.dimen.lottery_showorder_list_item_avator_radius);
        imgRadius = mContext.getResources().getDimensionPixelSize(R.dimen.lottery_showorder_list_item_img_radius);
        imgBgHeight1 = mContext.getResources().getDimensionPixelSize(R.dimen.lottery_showorder_list_item_img_h);
        imgBgHeight2 = mContext.getResources().getDimensionPixelSize(R.dimen.lottery_showorder_list_item_textlayout_h);
    }

    public int getCount() {
        // A null list yields zero rows, so the widget asks for no positions. getItem still calls
        // mList.get directly and relies on the list being set whenever the count is non-zero.
        return (mList != null) ? mList.size() : 0;
    }

    public LotteryShowOrder getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not used. Each row therefore
        // starts from the layout defaults, and fields skipped below for a null product or null
        // users show the layout's own content rather than another post's.
        View v = LayoutInflater.from(mContext).inflate(R.layout.lottery_showorder_list_item, null);
        TextView tvTitle = (TextView)v.findViewById(R.id.lottery_showorder_list_item_title);
        TextView tvNickname = (TextView)v.findViewById(R.id.lottery_showorder_list_item_nickname);
        TextView tvTime = (TextView)v.findViewById(R.id.lottery_showorder_list_item_time);
        ImageView ivImg = (ImageView)v.findViewById(R.id.lottery_showorder_list_item_img);
        ImageView ivAvator = (ImageView)v.findViewById(R.id.lottery_showorder_list_item_useravator);
        ImageView ivCsbg = (ImageView)v.findViewById(R.id.lottery_showorder_list_item_csbg);
        TextView tvContent = (TextView)v.findViewById(R.id.lottery_showorder_list_item_text);

        // getItem is called again for each field. Every call reads the same element of mList at
        // this position.
        if (getItem(position) != null) {
            if (getItem(position).getProduct() != null) {
                tvTitle.setText(getItem(position).getProduct().getTitle());
            }
            tvContent.setText(getItem(position).getTitle());
            if (getItem(position).getUsers() != null) {
                tvNickname.setText(getItem(position).getUsers().getNickname());
                ImageLoaderUtil.getInstance().getImageLoader().displayImage(getItem(position).getUsers().getAvator(),
                        ivAvator,
                        ImageLoaderUtil.getInstance().getOptioin(R.drawable.userdefault_2x, avatorRadius, 0));
            }
            tvTime.setText(getItem(position).getDisplay_time());

            // The cast requires ivCsbg to sit directly in a FrameLayout; any other parent type
            // makes it throw ClassCastException. The same params object is changed and set back,
            // so the new height takes effect.
            FrameLayout.LayoutParams pm = (FrameLayout.LayoutParams)ivCsbg.getLayoutParams();
            // Both null and empty URLs count as no picture. For example, pic_url "" hides ivImg
            // and gives the background imgBgHeight2.
            if (getItem(position).getPic_url() != null && getItem(position).getPic_url().length() > 0) {
                // The post picture is loaded with the loader's default options, unlike the avatar,
                // which gets a placeholder drawable and avatorRadius.
                ImageLoaderUtil.getInstance().getImageLoader().displayImage(getItem(position).getPic_url(), ivImg);
                pm.height = imgBgHeight1;
                ivCsbg.setLayoutParams(pm);
            }
            else {
                ivImg.setVisibility(View.GONE);
                pm.height = imgBgHeight2;
                ivCsbg.setLayoutParams(pm);
            }
        }

        return v;
    }

    /**
     * The new list may be null, and getCount then reports zero rows.
     */
    public void refresh(List<LotteryShowOrder> list) {
        this.mList = list;
        notifyDataSetChanged();
    }
}
