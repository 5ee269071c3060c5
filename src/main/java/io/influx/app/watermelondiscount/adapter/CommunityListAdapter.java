/*
 * Lists community topics, one row per topic, with its title, display time, author nickname and
 * avatar. The avatar is loaded by URL with a corner radius of half the avatar width, and
 * refreshAdapter swaps in a new list and redraws.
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

public class CommunityListAdapter extends BaseAdapter {

	private List<CommunityTopic> list;
	private Context context;
	private TextView communityListItemTitle;
	private TextView communityListItemNickname;
	private TextView communityListItemTime;
	private ImageView communityListItemAvator;
	/**
	 * Half of the avatar width, passed as the corner radius so the avatar is drawn round.
	 */
	private int radius;

	public CommunityListAdapter(Context context, List<CommunityTopic> list) {
		this.context = context;
		this.list = list;
		radius = context.getResources().getDimensionPixelSize(R.dimen.community_list_item_img_width)/2;
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
		return list == null ? 0 : list.size();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.community_listview_item, null);
		}
		// Views are looked up again on every bind and stored in shared fields, which each call
		// overwrites.
		communityListItemTitle = (TextView) convertView
				.findViewById(R.id.community_listview_item_title);
		communityListItemNickname = (TextView) convertView
				.findViewById(R.id.community_listview_item_nickname);
		communityListItemTime = (TextView) convertView
				.findViewById(R.id.community_listview_item_time);
		communityListItemAvator = (ImageView) convertView
				.findViewById(R.id.community_listview_item_headimg);
		// A null topic is skipped and a recycled row keeps its old content. A non-null topic must
		// carry users, since its nickname is read with no null check.
		if(list.get(position)!=null){
			CommunityTopicUsers users = list.get(position).getUsers();
			communityListItemTitle.setText(list.get(position).getTitle());
			communityListItemTime.setText(list.get(position).getDisplay_time());
			communityListItemNickname.setText(users.getNickname());
			String avatorUrl = users.getAvator();
			ImageLoaderUtil
					.getInstance()
					.getImageLoader()
					.displayImage(
							avatorUrl,
							communityListItemAvator,
							ImageLoaderUtil.getInstance().getOptioin(
									R.drawable.userdefault_2x, radius, 0));
		}
		
		return convertView;
	}

	public void refreshAdapter(List<CommunityTopic> list) {
		// A null list is accepted and shows zero rows.
		this.list = list;
		notifyDataSetChanged();
	}
}
