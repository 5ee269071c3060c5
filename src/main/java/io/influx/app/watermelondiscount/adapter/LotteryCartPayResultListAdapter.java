/*
 * Shows a list of UserTask entries with the sign-in task row layout: an icon loaded from its URL,
 * the name, the description and a gold amount prefixed with "+". A divider is hidden on the first
 * row and shown on the rest. refreshAdapter replaces the list and redraws.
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
import io.influx.app.watermelondiscount.model.UserTask;
import io.influx.library.influximageutil.ImageLoaderUtil;

import java.util.List;

public class LotteryCartPayResultListAdapter extends BaseAdapter {
	private Context 							context;
	private List<UserTask> 				list;
	
	/**
	 * These view references are fields reassigned on every getView call, so they only point at the
	 * row most recently bound.
	 */
	private ImageView userSignTaskListItemImg ;
	private TextView userSignTaskListItemName ;
	private TextView userSignTaskListItemDescription ;
	private TextView userSignTaskListItemGold;
	private View userSignTaskListItemLines;

	public LotteryCartPayResultListAdapter(Context context, List<UserTask> list) {
		this.context = context;
		this.list = list;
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

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.user_sign_tasklistview_item, null);
		}
		// 图像
		userSignTaskListItemImg = (ImageView) convertView
				.findViewById(R.id.user_sign_tasklist_item_img);
		// 名称
		userSignTaskListItemName = (TextView) convertView
				.findViewById(R.id.user_sign_tasklist_item_name);
		// 描述
		userSignTaskListItemDescription = (TextView) convertView
				.findViewById(R.id.user_sign_tasklist_item_description);
		// 金额
		userSignTaskListItemGold = (TextView) convertView
		.findViewById(R.id.user_sign_tasklist_item_gold);
		// 分隔线
		userSignTaskListItemLines = convertView.findViewById(R.id.user_sign_tasklist_item_lines);
		// A null entry skips all binding, so a recycled row keeps whatever it showed before.
		if(list.get(position) != null){
		// 显示图片
		String imgUrl = list.get(position).getIcon();

		ImageLoaderUtil.getInstance()
	   	.getImageLoader()
	   	.displayImage(imgUrl, userSignTaskListItemImg, ImageLoaderUtil.getInstance().getOptioin(null,0,0));
		userSignTaskListItemName.setText(list.get(position).getName());
		userSignTaskListItemDescription.setText(list.get(position).getDescription());
		// A null gold value clears the text so a recycled row does not keep an earlier amount;
		// e.g. gold "5" shows "+5".
		if(list.get(position).getGold()!=null){
			userSignTaskListItemGold.setText("+"+list.get(position).getGold());
		}else{
			userSignTaskListItemGold.setText("");
		}
		// The divider is hidden on row 0 and explicitly made visible elsewhere, because a recycled
		// view may still carry GONE from an earlier first-row binding.
		if(position == 0){
			userSignTaskListItemLines.setVisibility(View.GONE);
		}else{
			userSignTaskListItemLines.setVisibility(View.VISIBLE);
		}
		}
		return convertView;
	}

	public void refreshAdapter(List<UserTask> list) {
		this.list = list;
		notifyDataSetChanged();
	}

}
