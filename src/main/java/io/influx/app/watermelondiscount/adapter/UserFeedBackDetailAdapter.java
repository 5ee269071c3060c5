/*
 * Binds user feedback replies to rows showing the avatar, nickname, content and display time. The
 * list may be null, which shows no rows, and refreshAdapter swaps it and redraws. Recycled rows
 * are rebound on every call, and an entry without users gets an empty nickname and no avatar
 * address.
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
import io.influx.app.watermelondiscount.model.UserFeedBack;
import io.influx.app.watermelondiscount.model.UserFeedBackUsers;
import io.influx.library.influximageutil.ImageLoaderUtil;

import java.util.List;

public class UserFeedBackDetailAdapter extends BaseAdapter {
	private List<UserFeedBack> list;
	private Context context;
	private int radius;

	public UserFeedBackDetailAdapter(Context context,
			List<UserFeedBack> list) {
		super();
		this.context = context;
		this.list = list;
		// Half the avatar width dimension in pixels, for example 96 px gives 48, passed as the
		// second getOptioin argument for every avatar.
		this.radius =context.getResources().getDimensionPixelSize(R.dimen.community_topicdetail_listitem_avator_width)/2;
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can exist before data arrives.
		return (list == null ? 0 : list.size());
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
					R.layout.community_topicdetail_listview_item, null);
		}
		ImageView userFeedBackDetailListItemAvator = (ImageView) convertView.findViewById(R.id.community_topicdetail_listview_item_headimg);
		TextView userFeedBackDetailListItemNickname = (TextView) convertView.findViewById(R.id.community_topicdetail_listview_item_nickname);
		TextView userFeedBackDetailListItemContent = (TextView) convertView.findViewById(R.id.community_topicdetail_listview_item_content);
		TextView userFeedBackDetailListItemTime = (TextView) convertView.findViewById(R.id.community_topicdetail_listview_item_time);
		
		UserFeedBack topicBean = list.get(position);
		// A null entry skips all binding. An entry without users clears nickname and avatar.
		if (topicBean != null) {
			UserFeedBackUsers usersBean = topicBean.getUsers();
			userFeedBackDetailListItemContent.setText(topicBean.getContent());
			userFeedBackDetailListItemTime.setText(topicBean.getDisplay_time());
			if (usersBean != null) {
				userFeedBackDetailListItemNickname.setText(usersBean.getNickname());
				// Reads the same users object as usersBean through the list again.
				String avatorUrl = list.get(position).getUsers().getAvator();
				ImageLoaderUtil
						.getInstance()
						.getImageLoader()
						.displayImage(
								avatorUrl,
								userFeedBackDetailListItemAvator,
								ImageLoaderUtil.getInstance().getOptioin(
										R.drawable.usericon_2x, radius, 0));
			} else {
				userFeedBackDetailListItemNickname.setText("");
				// The image loader is still called, with a null address and the same options, so a
				// recycled row is rebound rather than left to its previous load.
				ImageLoaderUtil
						.getInstance()
						.getImageLoader()
						.displayImage(
								null,
								userFeedBackDetailListItemAvator,
								ImageLoaderUtil.getInstance().getOptioin(
										R.drawable.usericon_2x, radius, 0));
			}
		}
		return convertView;
	}
	
	/**
	 * The new list may be null, since getCount guards against it.
	 */
	public void refreshAdapter(List<UserFeedBack> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

}
