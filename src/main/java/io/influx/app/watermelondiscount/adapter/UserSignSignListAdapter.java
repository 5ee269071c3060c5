/*
 * Renders the sign-in calendar rows. Each UserSign supplies a gold amount and a date label, and
 * its issign value picks focused or normal images. For the entry flagged as today, a single
 * animation loaded in the constructor is started when it is not yet signed and cancelled
 * otherwise. refreshAdapter swaps in a new list and redraws.
 */
package io.influx.app.watermelondiscount.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.influx.app.watermelondiscount.R;
import io.influx.app.watermelondiscount.model.UserSign;

import java.util.List;

public class UserSignSignListAdapter extends BaseAdapter {
    private Context context;
    private List<UserSign> list;

    /**
     * These view fields are overwritten on each getView call and hold only the most recently bound
     * row.
     */
    private ImageView userSignListItemImg;
    private TextView userSignListItemGold;
    private TextView userSignListItemDate;
    private View userSignListItemAnimView;
    private ImageView userSignListItemDot;

    /**
     * A single Animation object is shared by all rows. Starting it on one row and cancelling it
     * from another acts on the same instance.
     */
    private Animation anim;
    Handler handler = new Handler();

    public UserSignSignListAdapter(Context context, List<UserSign> list) {
        this.context = context;
        this.list = list;

        // 加载动画
        anim = AnimationUtils.loadAnimation(context,
                R.anim.sign_list_anim);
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
                    R.layout.user_sign_signlist_item, null
            );
        }

        userSignListItemImg = (ImageView) convertView.findViewById(R.id.user_sign_signlist_item_img);
        userSignListItemGold = (TextView) convertView.findViewById(R.id.user_sign_signlist_item_gold);
        userSignListItemDate = (TextView) convertView.findViewById(R.id.user_sign_signlist_item_date);
        userSignListItemAnimView = convertView.findViewById(R.id.user_sign_signlist_item_anim);
        userSignListItemDot = (ImageView) convertView.findViewById(R.id.user_sign_signlist_item_dot);

        // The null and empty checks add nothing beyond equals("1"). Only issign exactly "1" gives
        // the focused background and selected dot. For example, "0", "" or null all give
        // bggoldnormal and iconnormal.
        if(list.get(position).getIssign() != null
                    && !list.get(position).getIssign().equals("")
                    && list.get(position).getIssign().equals("1")){
            userSignListItemImg.setImageResource(R.drawable.bggoldfocus_2x);
            userSignListItemDot.setImageResource(R.drawable.iconselected_2x);
        }else{
            userSignListItemImg.setImageResource(R.drawable.bggoldnormal_2x);
            userSignListItemDot.setImageResource(R.drawable.iconnormal_2x);
        }

        // The gold value is appended after a plus sign, so a gold of 5 shows "+5".
        userSignListItemGold.setText("+"+list.get(position).getGold());
        userSignListItemDate.setText(list.get(position).getLabel());

        // The constant-first equals tolerates null values. Only today's row touches the animation:
        // issign "0" starts it, and any other issign, including null, cancels the shared
        // animation.
        if ("1".equals(list.get(position).getToday())){
            if ("0".equals(list.get(position).getIssign())){
                userSignListItemAnimView.setAnimation(anim);
                userSignListItemAnimView.startAnimation(anim);
            }else{
                anim.cancel();
            }
        }

        return convertView;
    }

    /**
     * Keeps the caller's list by reference and redraws all rows.
     */
    public void refreshAdapter(List<UserSign> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

}
