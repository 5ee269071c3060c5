/*
 * Lists payment modes, each a string map whose "icon" is loaded as an image and whose "name" and
 * "tips" are shown. The row at selectedPosition gets the selected tick drawn to the right of its
 * label and every other row the unselected one. refresh changes the selection, optionally together
 * with the list.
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
import io.influx.library.influximageutil.ImageLoaderUtil;

import java.util.List;
import java.util.Map;

/**
 * Payment modes as the server lists them: "icon" (image URL), "name" and "tips" are shown, and
 * the selected row is ticked. Nothing is selected until refresh(position) picks a row.
 */
public class LotteryCartPayModeListAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> list;
	/**
	 * -1 matches no row, so nothing is ticked until a position is chosen.
	 */
	private int selectedPosition = -1;

	public LotteryCartPayModeListAdapter(Context context, List<Map<String, String>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list must not be null.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.lottery_cart_pay_mode_list_item, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.lottery_cart_pay_mode_list_item_image);
		TextView label = (TextView) convertView.findViewById(R.id.lottery_cart_pay_mode_list_item_label);
		TextView tips = (TextView) convertView.findViewById(R.id.lottery_cart_pay_mode_list_item_tips);
		Map<String, String> m = list.get(position);
		ImageLoaderUtil.getInstance().getImageLoader().displayImage(m.get("icon"), image,
				ImageLoaderUtil.getInstance().getOptioin(R.drawable.defaultimage_2x, 0, 0));
		label.setText(m.get("name"));
		tips.setText(m.get("tips"));
		label.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				position == selectedPosition ? R.drawable.icon_select : R.drawable.icon_unselect, 0);
		return convertView;
	}

	public void refresh(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	public void refresh(List<Map<String, String>> list, int position) {
		// The list is replaced first, so the position refers to the new list.
		this.list = list;
		refresh(position);
	}

	/**
	 * @return the selected row, or -1 when none is
	 */
	public int getSelectedPosition() {
		return selectedPosition;
	}
}
