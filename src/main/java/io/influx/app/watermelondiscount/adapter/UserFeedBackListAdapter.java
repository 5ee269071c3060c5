/*
 * Lists the user's own feedback entries with avatar, nickname, a title and time, plus a send
 * state. An entry with a send key and status 0 shows a resend button that reopens the feedback
 * form with that entry. With status 1 it shows a sending view, and any other entry makes the whole
 * row open the detail screen. Unlike the detail adapter, the list and its entries must be
 * non-null.
 */
package io.influx.app.watermelondiscount.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import io.influx.app.watermelondiscount.R;
import io.influx.app.watermelondiscount.UserFeedBackActivity;
import io.influx.app.watermelondiscount.UserFeedBackDetailActivity;
import io.influx.app.watermelondiscount.model.UserFeedBack;
import io.influx.app.watermelondiscount.model.UserFeedBackUsers;
import io.influx.library.influximageutil.ImageLoaderUtil;
import io.influx.library.swaphandle.SwapHandle;
import io.influx.library.swaphandle.SwapParamBean;

import java.util.List;

public class UserFeedBackListAdapter extends BaseAdapter {
	private List<UserFeedBack> list;
	private Context context;
	private int radius;

	public UserFeedBackListAdapter(Context context, List<UserFeedBack> list) {
		super();
		this.context = context;
		this.list = list;
		// A spacing dimension in pixels, passed as the second getOptioin argument for every
		// avatar.
		this.radius =context.getResources().getDimensionPixelSize(R.dimen.market_gridview_horizontalspacing);
	}

	@Override
	public int getCount() {
		// The list must be non-null here; refreshAdapter does not guard against null either.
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
		Button resend = (Button) convertView.findViewById(R.id.community_post_by_me_list_item_resend);
		View sendingView = convertView.findViewById(R.id.community_post_by_me_list_item_sending_view);
		final UserFeedBack ufb  = list.get(position);
		// Without users the avatar loads a null address with the default image options and the
		// nickname reads "我" ("me").
		UserFeedBackUsers user = ufb.getUsers();
		if(user!=null){
			ImageLoaderUtil
			.getInstance()
			.getImageLoader()
			.displayImage(
					user.getAvator(),
					headimg,
					ImageLoaderUtil.getInstance().getOptioin(
							R.drawable.userdefault_2x, radius, 0));
			nickName.setText(user.getNickname());
		}else{
			ImageLoaderUtil
			.getInstance()
			.getImageLoader()
			.displayImage(
					null,
					headimg,
					ImageLoaderUtil.getInstance().getOptioin(
							R.drawable.userdefault_2x, radius, 0));
			nickName.setText("我");
		}
		// A blank title falls back to the content. Under 13 characters it is shown whole, so 12
		// characters stay as they are. At 13 or more it shows the first 11 plus "...", so 20
		// characters become 14.
		if(ufb.getTitle()!=null&&!ufb.getTitle().trim().equals("")){
			title.setText(ufb.getTitle());
		}else{
			title.setText(ufb.getContent().length()<13?ufb.getContent():ufb.getContent().substring(0, 11)+"...");
		}
		time.setText(ufb.getDisplay_time());
		// Both views get their visibility set in every branch and the row's click listener is
		// cleared, because a recycled row keeps the state of the row it last showed.
		convertView.setOnClickListener(null);
		// Only entries with a send key show a send state; status 0 offers resend and status 1
		// shows the sending view.
		if(ufb.getToSendKey()!=null&&ufb.getToSendStatus()==0){
			resend.setVisibility(View.VISIBLE);
			sendingView.setVisibility(View.GONE);
			// The resend listener is set only here; in the other branches the button is hidden, so
			// an older listener on a recycled row cannot be clicked.
			resend.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The two screens take different keys, "user_feedback" for the form and
					// "UserFeedBack" for the detail, and each receiving activity must read its
					// exact key.
					SwapParamBean adb = new SwapParamBean("user_feedback", ufb);
					SwapHandle.startActivity(context, UserFeedBackActivity.class, adb);
				}
			});
		}else if(ufb.getToSendKey()!=null&&ufb.getToSendStatus()==1){
			resend.setVisibility(View.GONE);
			sendingView.setVisibility(View.VISIBLE);
		}else{
			resend.setVisibility(View.GONE);
			sendingView.setVisibility(View.GONE);
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SwapParamBean adb = new SwapParamBean("UserFeedBack",ufb);
					SwapHandle.startActivity(context,UserFeedBackDetailActivity.class, adb);
				}
			});
		}
		
		return convertView;
	}
	
	/**
	 * Replaces the list reference and redraws; passing null makes the next getCount throw.
	 */
	public void refreshAdapter(List<UserFeedBack> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

}
