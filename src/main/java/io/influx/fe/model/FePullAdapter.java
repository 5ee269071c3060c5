/*
 * Fills a history list with rows from either FeTask or FeCash objects, using one row layout. The
 * exact class of the first element sets classkey, which getView uses to choose the title, time and
 * amount fields; every element must share that class or the cast fails. refreshlist replaces the
 * data and notifies the attached view.
 */
package io.influx.fe.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.influx.fe.R;

import java.util.ArrayList;
import java.util.List;

public class FePullAdapter extends BaseAdapter {

	private static String FETASK = "fetask";
	private static String FECASH = "fecash";

	LayoutInflater inflater;
	List<Object> list;

	/**
	 * Stays empty until a non-empty list of FeTask or FeCash arrives; with any other value getView
	 * fills in no text.
	 */
	String classkey = "";

	public FePullAdapter(Context context, List<Object> list) {

		this.inflater = LayoutInflater.from(context);
		this.list = new ArrayList<Object>();
		if (list != null) {
			if (list.size() != 0) {

				// Compares exact classes, so a subclass of FeTask or FeCash matches neither key.
				if (list.get(0).getClass() == FeTask.class) {
					classkey = FETASK;
				}

				if (list.get(0).getClass() == FeCash.class) {
					classkey = FECASH;
				}

				this.list = list;
			}
		}

	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = inflater.inflate(R.layout.fe_history_view_listitem, null);

		TextView tvtitle = (TextView) v.findViewById(R.id.fe_history_view_listitem_title);
		TextView tvtime = (TextView) v.findViewById(R.id.fe_history_view_listitem_time);
		TextView tvcredit = (TextView) v.findViewById(R.id.fe_history_view_listitem_credits);

		if (classkey.equals(FETASK.toString())) {

			tvtitle.setText(((FeTask) this.list.get(position)).ad_name);
			tvtime.setText(((FeTask) this.list.get(position)).time);
			tvcredit.setText("+" + ((FeTask) this.list.get(position)).points);

		} else if (classkey.equals(FECASH.toString())) {

			tvtitle.setText(((FeCash) this.list.get(position)).account);
			tvtime.setText(((FeCash) this.list.get(position)).time);
			tvcredit.setText("+" + ((FeCash) this.list.get(position)).money);

		} else {

			this.list.clear();

		}

		return v;
	}

	public void refreshlist(List<Object> rlist) {

		// Skipped when the same list is passed back, since clearing it would erase the new data.
		// Otherwise clearing also empties the list the caller handed in earlier, which is held by
		// reference. A null or empty rlist then leaves that empty list and the old classkey in
		// place.
		if (this.list != rlist) {
			this.list.clear();
		}

		if (rlist != null) {
			if (rlist.size() != 0) {

				if (rlist.get(0).getClass() == FeTask.class) {
					classkey = FETASK;
				}

				if (rlist.get(0).getClass() == FeCash.class) {
					classkey = FECASH;
				}

				this.list = rlist;
			}
		}

		this.notifyDataSetChanged();
	}

}
