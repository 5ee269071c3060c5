/*
 * Fills a list with one row per CommunityTopic, showing the poster's avatar and nickname, the
 * topic title, its display time and an optional picture. getView reuses a recycled row when one is
 * passed in, but looks up the row's child views again on each call and stores them in the
 * adapter's fields. Those fields therefore only describe the row currently being bound.
 * refreshAdapter swaps in a new list and asks the attached view to redraw.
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
import io.influx.app.watermelondiscount.model.CommunityTopic;
import io.influx.app.watermelondiscount.model.CommunityTopicUsers;
import io.influx.library.influximageutil.ImageLoaderUtil;

import java.util.List;

public class LotteryWinnerShowListAdapter extends BaseAdapter {
	private Context context;
	private List<CommunityTopic> list;
	/**
	 * These view fields are overwritten on every getView call, so they are only meaningful inside
	 * that call.
	 */
	private ImageView ListItemAvator;
	private TextView ListItemNickname;
	private TextView ListItemTitle;
	private TextView ListItemTime;
	private ImageView ListItemPic;
	private int radius;
	
	public LotteryWinnerShowListAdapter(Context context, List<CommunityTopic> list) {
		super();
		this.context = context;
		this.list = list;
		// Half the avatar width dimension, for example 80 px gives 40; it is passed with the
		// avatar's image options.
		this.radius = context.getResources().getDimensionPixelSize(R.dimen.usercenter_avator_width)/2;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when there is no recycled one to reuse.
		if(convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.lottery_my_order_winner_show_list_item, null);
		ListItemAvator = (ImageView) convertView.findViewById(R.id.lottery_my_order_winner_show_list_item_user_pic);
		ListItemNickname = (TextView) convertView.findViewById(R.id.lottery_my_order_winner_show_list_item_nickname);
		ListItemTitle = (TextView) convertView.findViewById(R.id.lottery_my_order_winner_show_list_item_title);
	    ListItemTime = (TextView) convertView.findViewById(R.id.lottery_my_order_winner_show_list_item_time);
		ListItemPic = (ImageView) convertView.findViewById(R.id.lottery_my_order_winner_show_list_item_pic);

		// The topic's user must be non-null, since its nickname and avatar are read without a
		// check.
		CommunityTopicUsers users = list.get(position).getUsers();
		ListItemTitle.setText(list.get(position).getTitle());
		ListItemNickname.setText(users.getNickname());
		ListItemTime.setText(list.get(position).getDisplay_time());
		String avatorUrl = users.getAvator();
		ImageLoaderUtil.getInstance().getImageLoader().displayImage(avatorUrl, ListItemAvator,
				ImageLoaderUtil.getInstance().getOptioin(R.drawable.defaultimage_2x,radius,0));
		String picUrlString = list.get(position).getPic_url();
		// Only a null URL hides the picture; an empty string still goes to the loader.
		if (picUrlString != null) {
			// a recycled view may have had the picture hidden
			ListItemPic.setVisibility(View.VISIBLE);
			ImageLoaderUtil.getInstance().getImageLoader().displayImage(picUrlString, ListItemPic,
					ImageLoaderUtil.getInstance().getOptioin(R.drawable.defaultimage_2x,0,0));
		}else{
			// Hiding with GONE removes the picture's space, so the row shrinks to the text.
			ListItemPic.setVisibility(View.GONE);
		}
			
		return convertView;
	}
	
	/**
	 * The given list is kept by reference, so later changes to it show on the next redraw.
	 */
	public void refreshAdapter(List<CommunityTopic> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	
}
