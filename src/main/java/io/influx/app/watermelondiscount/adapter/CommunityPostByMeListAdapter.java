/*
 * Lists the current user's topics, including drafts that still wait to be sent. A topic with a
 * send key shows a resend button (status 0) or a sending indicator (status 1) and has no row
 * click. Any other topic hides both and opens its detail screen when the row is tapped. Rows
 * without author info show the stored user id and the default avatar.
 */
package io.influx.app.watermelondiscount.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import io.influx.app.watermelondiscount.CommunityPostTopicActivity;
import io.influx.app.watermelondiscount.CommunityTopicDetailActivity;
import io.influx.app.watermelondiscount.R;
import io.influx.app.watermelondiscount.model.CommunityTopic;
import io.influx.app.watermelondiscount.model.CommunityTopicUsers;
import io.influx.library.influxbase.BaseUser;
import io.influx.library.influximageutil.ImageLoaderUtil;

import java.util.List;

public class CommunityPostByMeListAdapter extends BaseAdapter {

	private List<CommunityTopic> list;
	private Context context;
	/**
	 * Corner radius for the avatar, taken from a spacing dimension.
	 */
	private int radius;

	public CommunityPostByMeListAdapter(Context context,
			List<CommunityTopic> list) {
		this.context = context;
		this.list = list;
		radius = context.getResources().getDimensionPixelSize(
				R.dimen.market_gridview_horizontalspacing);
	}

	@Override
	public int getCount() {
		// The list must not be null here.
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.community_post_by_me_list_item, null);
		}
		TextView title = (TextView) convertView
				.findViewById(R.id.community_post_by_me_list_item_title);
		ImageView headimg = (ImageView) convertView
				.findViewById(R.id.community_post_by_me_list_item_headimg);
		TextView nickName = (TextView) convertView
				.findViewById(R.id.community_post_by_me_list_item_nickname);
		TextView view = (TextView) convertView
				.findViewById(R.id.community_post_by_me_list_item_dot);
		TextView time = (TextView) convertView
				.findViewById(R.id.community_post_by_me_list_item_time);
		Button resend = (Button) convertView
				.findViewById(R.id.community_post_by_me_list_item_resend);
		final View sendingView = convertView
				.findViewById(R.id.community_post_by_me_list_item_sending_view);
		// The topic is final so the click listeners below use this row's topic.
		final CommunityTopic ct = list.get(position);
		CommunityTopicUsers user = ct.getUsers();
		if (user != null) {
			ImageLoaderUtil
					.getInstance()
					.getImageLoader()
					.displayImage(
							user.getAvator(),
							headimg,
							ImageLoaderUtil.getInstance().getOptioin(
									R.drawable.userdefault_2x, radius, 0));
			nickName.setText(user.getNickname());
		} else {
			// Without a user object the row shows the user id and the default avatar.
			ImageLoaderUtil
					.getInstance()
					.getImageLoader()
					.displayImage(
							null,
							headimg,
							ImageLoaderUtil.getInstance().getOptioin(
									R.drawable.userdefault_2x, radius, 0));
			nickName.setText(BaseUser.getUserId(context));
		}
		title.setText(ct.getTitle());
		time.setText(ct.getDisplay_time());
		// a recycled row of a sent topic must not open the detail for a draft
		convertView.setOnClickListener(null);
		// Status 0 with a send key means sending has stopped; resend opens the post screen with
		// the topic under "community_topic".
		if (ct.getToSendKey() != null && ct.getToSendStatus() == 0) {
			resend.setVisibility(View.VISIBLE);
			sendingView.setVisibility(View.GONE);
			resend.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, CommunityPostTopicActivity.class);
					intent.putExtra("community_topic", ct);
					// FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an
					// Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});
		} else if (ct.getToSendKey() !=null && ct.getToSendStatus() == 1) {
			// Status 1 shows only the sending view and leaves the row with no click action.
			resend.setVisibility(View.GONE);
			sendingView.setVisibility(View.VISIBLE);
		} else{
			resend.setVisibility(View.GONE);
			sendingView.setVisibility(View.GONE);
			// Sent topics open the detail screen, with the topic under the key "CommunityTopic",
			// which differs from the key the resend path uses.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, CommunityTopicDetailActivity.class);
					intent.putExtra("CommunityTopic", ct);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	public void refreshAdapter(List<CommunityTopic> list) {
		// Replaces the list reference; the new list must not be null because getCount reads its
		// size.
		this.list = list;
		notifyDataSetChanged();
	}

}
