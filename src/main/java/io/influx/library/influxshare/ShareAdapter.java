/*
 * Supplies the cells of a share grid. Each list entry is a key string. getView inflates a fresh
 * item layout and fills its icon and label by matching that key against seven fixed constants. The
 * list is kept by reference, so count and items follow the caller's list at each refresh.
 */
package io.influx.library.influxshare;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.influx.library.influxinitial.R;

import java.util.List;

public class ShareAdapter extends BaseAdapter{
	private Context context ;
	private List<String> mlist;

	public ShareAdapter(Context context,List<String> list) {
		super();
		this.mlist = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the id, so an id stays tied to an item only while the list
		// order does not change.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// The recycled view passed in is replaced by a new inflation on every call, so each cell
		// is built from scratch.
		view = LayoutInflater.from(context).inflate(R.layout.share_item_gridview, null);
		ImageView mImgView = (ImageView)view.findViewById(R.id.item_img);
		TextView mTextView = (TextView)view.findViewById(R.id.item_text);

		// An empty key skips all matching and keeps the layout's default image and text. A key
		// matching none of the constants does the same. For example, "SHARETOQQ" sets only the qq
		// logo and name.
		if(mlist.size()>0 && mlist.get(position).length()>0){

			//微信好友
			if(mlist.get(position).equals("SHARETOWX")){
				mImgView.setImageResource(R.drawable.logo_wechat);
				mTextView.setText(R.string.share_wechat_name);
			}
			//微信朋友圈
			if(mlist.get(position).equals("SHARETOWXFRIENDS")){
				mImgView.setImageResource(R.drawable.logo_wechatmoments);
				mTextView.setText(R.string.share_wechatmoments_name);
			}
			//qq好友
			if(mlist.get(position).equals("SHARETOQQ")){
				mImgView.setImageResource(R.drawable.logo_qq);
				mTextView.setText(R.string.share_qq_name);
			}
			//qq空间
			if(mlist.get(position).equals("SHARETOQZONE")){
				mImgView.setImageResource(R.drawable.logo_qzone);
				mTextView.setText(R.string.share_qzone_name);
			}
			//新浪微博
			if(mlist.get(position).equals("SHARETOSINAWEIBO")){
				mImgView.setImageResource(R.drawable.logo_sinaweibo);
				mTextView.setText(R.string.share_sinaweibo_name);
			}

            //短信
			if(mlist.get(position).equals("SHARETOMESSAGE")){
				mImgView.setImageResource(R.drawable.logo_shortmessage);
				mTextView.setText(R.string.share_message_name);
			}
            //邮件
			if(mlist.get(position).equals("SHARETOEMAIL")){
				mImgView.setImageResource(R.drawable.logo_email);
				mTextView.setText(R.string.share_email_name);
			}
		}
		return view;
	}
	
	
	
}
