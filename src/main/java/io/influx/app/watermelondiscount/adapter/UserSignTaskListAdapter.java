/*
 * Lists UserTask entries, each row showing an icon loaded from its URL by the ImageLoaderUtil
 * singleton's loader, a name, a description and a gold reward. A separator view is hidden on the
 * first row so that lines appear only between rows. refreshAdapter replaces the backing list and
 * redraws.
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

public class UserSignTaskListAdapter extends BaseAdapter {
    private Context context;
    private List<UserTask> list;

    private ImageView userSignTaskListItemImg;
    private TextView userSignTaskListItemName;
    private TextView userSignTaskListItemDescription;
    private TextView userSignTaskListItemGold;
    private View userSignTaskListItemLines;

    public UserSignTaskListAdapter(Context context, List<UserTask> list) {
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
                    R.layout.user_sign_tasklistview_item, null
            );
        }

        // Views are looked up again on every call, for new and recycled rows alike, and stored in
        // fields that reflect only the last bound row.
        userSignTaskListItemImg = (ImageView) convertView.findViewById(R.id.user_sign_tasklist_item_img);
        userSignTaskListItemName = (TextView) convertView.findViewById(R.id.user_sign_tasklist_item_name);
        userSignTaskListItemDescription = (TextView) convertView.findViewById(R.id.user_sign_tasklist_item_description);
        userSignTaskListItemGold = (TextView) convertView.findViewById(R.id.user_sign_tasklist_item_gold);
        userSignTaskListItemLines = convertView.findViewById(R.id.user_sign_tasklist_item_lines);

        // A null entry skips all binding, so a recycled view keeps whatever the previous row put
        // in it.
        if (list.get(position) != null) {
            String imgUrl = list.get(position).getIcon() ;
            // The icon URL is passed to displayImage as is, with options built by getOptioin from
            // the shown arguments.
            ImageLoaderUtil.getInstance().getImageLoader().displayImage(imgUrl, userSignTaskListItemImg, ImageLoaderUtil.getInstance().getOptioin(null, 0, 0));

            userSignTaskListItemName.setText(list.get(position).getName());
            userSignTaskListItemDescription.setText(list.get(position).getDescription());
            // A null gold shows empty text rather than "+null"; for example, a gold of 10 shows
            // "+10".
            if(list.get(position).getGold() != null){
                userSignTaskListItemGold.setText("+" + list.get(position).getGold());
            }else{
                userSignTaskListItemGold.setText("");
            }
            // Visibility is set explicitly in both branches. A view recycled from position 0 would
            // otherwise keep its line GONE when reused further down.
            if( position == 0 ) {
                userSignTaskListItemLines.setVisibility(View.GONE);
            } else {
                userSignTaskListItemLines.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    public void refreshAdapter(List<UserTask> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

}
