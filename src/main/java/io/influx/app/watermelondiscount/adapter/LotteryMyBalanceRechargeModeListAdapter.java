package io.influx.app.watermelondiscount.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.List;
import java.util.Map;

/**
 * Top-up payment modes. Unlike the cart's list, a row selects itself when tapped: an "enable" of
 * "1" selects it, any other shows the row's "msg".
 */
public class LotteryMyBalanceRechargeModeListAdapter extends LotteryCartPayModeListAdapter {

	public LotteryMyBalanceRechargeModeListAdapter(Context context, List<Map<String, String>> list) {
		super(context, list);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		view.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				Map<String, String> m = (Map<String, String>) getItem(position);
				if ("1".equals(m.get("enable"))) {
					refresh(position);
				} else {
					Toast.makeText(context, m.get("msg"), Toast.LENGTH_LONG).show();
				}
			}
		});
		return view;
	}
}
