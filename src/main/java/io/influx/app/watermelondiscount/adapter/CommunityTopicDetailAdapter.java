/*
 * Feeds a list view with the replies of a community topic, one row per CommunityTopic, showing its
 * content, display time and the posting user's nickname and avatar. The constructor reads the
 * avatar size once and keeps half of it as the radius passed to the image loader for every row.
 * Rows are inflated once and then reused, so getView rewrites each field on every call.
 * refreshAdapter swaps in a new list and asks the view to redraw.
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

public class CommunityTopicDetailAdapter extends BaseAdapter {
	private Context context;
	private List<CommunityTopic> list;
	private int radius;
	public CommunityTopicDetailAdapter(Context context, List<CommunityTopic> list) {
		this.context = context;
		this.list = list;
		// Half the avatar width in pixels, computed once here rather than per row; for example 96
		// px gives 48.
		radius = context.getResources().getDimensionPixelSize(R.dimen.community_topicdetail_listitem_avator_width)/ 2;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before data arrives.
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
			// A new row is inflated only when no recycled one is offered; otherwise the old row is
			// reused and its fields below are overwritten.
			convertView = LayoutInflater.from(context).inflate(R.layout.community_topicdetail_listview_item, null);
		}
		ImageView communityTopicDetailListItemAvator = (ImageView) convertView.findViewById(R.id.community_topicdetail_listview_item_headimg);
		TextView communityTopicDetailListItemNickname = (TextView) convertView.findViewById(R.id.community_topicdetail_listview_item_nickname);
		TextView communityTopicDetailListItemContent = (TextView) convertView.findViewById(R.id.community_topicdetail_listview_item_content);
		TextView communityTopicDetailListItemTime = (TextView) convertView.findViewById(R.id.community_topicdetail_listview_item_time);
		
		CommunityTopic topicBean = list.get(position);
		if(topicBean != null){
			CommunityTopicUsers usersBean = topicBean.getUsers();
			communityTopicDetailListItemContent.setText(topicBean.getContent());
			communityTopicDetailListItemTime.setText(topicBean.getDisplay_time());
			// Without a user the nickname is cleared and the loader gets a null address with the
			// same placeholder options, so a reused row does not keep the previous user's name or
			// avatar.
			if(usersBean != null){
				communityTopicDetailListItemNickname.setText(usersBean.getNickname());
				String avatorUrl = list.get(position).getUsers().getAvator();
				ImageLoaderUtil.getInstance().getImageLoader().displayImage(avatorUrl, communityTopicDetailListItemAvator, ImageLoaderUtil.getInstance().getOptioin(R.drawable.usericon_2x, radius, 0));
			} else {
				communityTopicDetailListItemNickname.setText("");
				ImageLoaderUtil.getInstance().getImageLoader().displayImage(null, communityTopicDetailListItemAvator, ImageLoaderUtil.getInstance().getOptioin(R.drawable.usericon_2x, radius, 0));
			}
		}
		return convertView;
	}
	
	public void refreshAdapter(List<CommunityTopic> list){
		this.list = list;
		// Keeps the caller's list reference and makes the list call getCount and getView again for
		// the visible rows.
		notifyDataSetChanged();
	}
}
