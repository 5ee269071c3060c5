/*
 * Binds a list of community topics to lottery_my_order_winner_show_detail_item rows that show
 * content, author nickname and avatar, and display time. The avatar's getOptioin value is half the
 * topic-detail header avatar width, computed once in the constructor. Each getView call stores its
 * row's child views in shared fields before filling them. refreshAdapter swaps the backing list
 * and redraws.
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
import io.influx.app.watermelondiscount.model.CommunityTopic;
import io.influx.app.watermelondiscount.model.CommunityTopicUsers;
import io.influx.library.influximageutil.ImageLoaderUtil;

import java.util.List;

public class LotteryWinnerShowDeatilAdapter extends BaseAdapter {

    private Context context;
    private List<CommunityTopic> list;
    private int radius;

    public LotteryWinnerShowDeatilAdapter(Context context, List<CommunityTopic> list) {
        this.context = context;
        this.list = list;
        // Integer division halves the width, so a 81 px dimension gives 40.
        radius = context.getResources().getDimensionPixelSize(R.dimen.community_topicdetail_headview_avator_width)/2;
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

    /**
     * These four fields hold the child views of whichever row was bound last. Each getView call
     * overwrites them, so they only refer to the current row during that call.
     */
    private ImageView ListItemAvator;
    private TextView ListItemNickname;
    private TextView ListItemContent;
    private TextView ListItemTime;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.lottery_my_order_winner_show_detail_item, null);
        }
        ListItemAvator = (ImageView) convertView.findViewById(R.id.pic);
        ListItemNickname = (TextView) convertView.findViewById(R.id.nickname);
        ListItemContent = (TextView) convertView.findViewById(R.id.content);
        ListItemTime = (TextView) convertView.findViewById(R.id.time);
        // The element at this position must be non-null, because getUsers and getContent are
        // called on it without a check.
        CommunityTopicUsers users = list.get(position).getUsers();
        ListItemContent.setText( list.get(position).getContent() );
        if (users != null) {
            ListItemNickname.setText(users.getNickname());
            ImageLoaderUtil.getInstance().getImageLoader().displayImage(users.getAvator(), ListItemAvator, ImageLoaderUtil.getInstance().getOptioin(R.drawable.userdefault_2x, radius, 0));
        }
        else {
            // Without users, the nickname falls back to a string resource. displayImage is still
            // called for this ImageView with a fixed URI string and the same userdefault_2x
            // option, instead of leaving the recycled row's avatar call in place.
            ListItemNickname.setText(R.string.lottery_my_order_winner_show_detail_nickname);
            ImageLoaderUtil.getInstance().getImageLoader().displayImage("http://null", ListItemAvator, ImageLoaderUtil.getInstance().getOptioin(R.drawable.userdefault_2x, radius, 0));
        }
        
        ListItemTime.setText( list.get(position).getDisplay_time() );
        return convertView;
    }
    
    /**
     * Replaces the list by reference, and notifyDataSetChanged makes the widget recount and rebind
     * every visible row.
     */
    public void refreshAdapter(List<CommunityTopic> list) {
        this.list = list;
        notifyDataSetChanged();
    }

}
