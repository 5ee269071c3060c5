/*
 * Lists user menu entries, where a null entry becomes a separator row with its own layout. getView
 * inflates a new view on each call instead of reusing convertView. isEnabled makes separators
 * unclickable, and refresh drops the last element of the given list before showing it.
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
import io.influx.app.watermelondiscount.model.UserMenu;
import io.influx.library.influximageutil.ImageLoaderUtil;

import java.util.List;

public class MyUserAdapter extends BaseAdapter {
	/**
	 * These hold the views of the row bound last and are used only inside getView.
	 */
	ImageView usermenu_iconimg;
	TextView usermenu_tv;
	Context context;
	List<UserMenu> userMenuList;
	LayoutInflater inflater;
	public MyUserAdapter(Context context,List<UserMenu> userList) {
		this.context = context;
		userMenuList = userList;
		inflater =LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		return userMenuList.size();
		
	}

	@Override
	public Object getItem(int position) {
		return userMenuList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = null;
		// A null entry is drawn with the tag layout and gets no text or icon.
		if (userMenuList.get(position)==null) {
			view = inflater.inflate(R.layout.usermenu_list_tag, null);
		}else {
			view = inflater.inflate(R.layout.usermenu_listitem, null);
			usermenu_tv = (TextView) view.findViewById(R.id.usermenu_list_item_name);
			usermenu_tv.setText(userMenuList.get(position).getName());
			usermenu_iconimg = (ImageView) view.findViewById(R.id.usermenu_list_item_iconimg);
			String iconUrl = userMenuList.get(position).getIcon();
			ImageLoaderUtil.getInstance().getImageLoader().displayImage(iconUrl, usermenu_iconimg, ImageLoaderUtil.getInstance().getOptioin(null, 0, 0));
		}
		
		
		
		return view;
	}
	
	@Override
	public boolean isEnabled(int position) {
		boolean enable = true ;
		// Null entries are disabled, so list clicks and selection skip the separators.
		if (userMenuList.get(position)==null) {
			enable = false;
		}
		return enable;
	}

	public void refresh(List<UserMenu> list) {
		
		// This modifies the caller's list: six entries become five shown. An empty list is kept as
		// it is, and a null list throws.
		if (list.size()>0) {
			list.remove(list.size()-1);
		}
		userMenuList = list;

		this.notifyDataSetChanged();
	}

}
