package io.influx.app.watermelondiscount.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import io.influx.app.watermelondiscount.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Top-up amounts. A cell of "type" "1" lets the user type the amount once it is selected; any
 * other cell offers its "price". The selected cell has the red frame.
 */
public class LotteryMyBalanceMoneyListAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> list;
	private int selectedPosition = -1;
	// typed amounts by position
	private Map<Integer, String> editValues = new HashMap<Integer, String>();

	public LotteryMyBalanceMoneyListAdapter(Context context, List<Map<String, String>> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Always a new cell, so each input carries only its own watcher.
		View view = LayoutInflater.from(context).inflate(R.layout.lottery_my_balance_money_list_item, null);
		TextView text = (TextView) view.findViewById(R.id.lottery_my_balance_money_list_item_text);
		EditText input = (EditText) view.findViewById(R.id.lottery_my_balance_money_list_item_input);
		Map<String, String> m = list.get(position);
		boolean selected = position == selectedPosition;
		view.setBackgroundResource(selected ? R.drawable.shape_lottery_balance_edit_bg_red
				: R.drawable.shape_lottery_balance_edit_bg_white);
		if ("1".equals(m.get("type")) && selected) {
			text.setVisibility(View.GONE);
			input.setVisibility(View.VISIBLE);
			input.setText(editValues.get(position));
			input.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					editValues.put(position, s.toString());
				}
			});
		} else if ("1".equals(m.get("type"))) {
			text.setText(R.string.lottery_my_balance_money_list_item_other);
		} else {
			text.setText(context.getString(R.string.lottery_my_balance_money_list_item_price, m.get("price")));
		}
		return view;
	}

	public void refresh(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	public void refresh(List<Map<String, String>> list, int position) {
		this.list = list;
		refresh(position);
	}

	/**
	 * @return the selected cell, or -1 when none is
	 */
	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * @return the amount typed in the cell at pos ("" when none)
	 */
	public String getEditValue(int pos) {
		String value = editValues.get(pos);
		return value == null ? "" : value;
	}
}
