/*
 * Shows the user's messages as rows whose title and styling depend on whether the message id is in
 * a read list loaded from UserReadMsgHistoryService. The constructor's type (0 system, 1 personal)
 * picks which read-id query is used. Clicking a row stores a read record once per message, updates
 * the in-memory list and redraws. It then opens the message URL through SwapHandle.
 */
package io.influx.app.watermelondiscount.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.influx.app.watermelondiscount.R;
import io.influx.app.watermelondiscount.db.service.UserReadMsgHistoryService;
import io.influx.app.watermelondiscount.model.UserMessage;
import io.influx.app.watermelondiscount.model.UserReadMsgHistory;
import io.influx.library.influxbase.BaseUser;
import io.influx.library.influxweb.WebParams;
import io.influx.library.swaphandle.SwapHandle;
import io.influx.library.swaphandle.SwapParamBean;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UserMessageListAdapter extends BaseAdapter {

    /**
     * SYSTEM_MSG and PERSONAL_MSG are compared with the constructor's type argument. That same
     * type is written into every read record the click handler inserts.
     */
    private final static int SYSTEM_MSG = 0;
    private final static int PERSONAL_MSG = 1;
    private Context context;
    private TextView message;
    private ImageView arrow;
    private RelativeLayout messageLayout;
    private List<UserMessage> list;
    private UserReadMsgHistoryService userReadMsgHistoryService;
    /**
     * Read message ids for the current user. getView checks membership to choose styling, and the
     * click handler appends to it so rows show as read without reloading from the database.
     * setHasReadMsgList can swap it out.
     */
    private List<String> hasReadMsgList;
    private int type;

    /**
     * The read list comes from userReadMsgHistoryService on the constructing thread, keyed by the
     * user id from BaseUser.
     */
    public UserMessageListAdapter(Context context, List<UserMessage> list, int type) {
        this.context = context;
        this.list = list;
        this.type = type;
        userReadMsgHistoryService = new UserReadMsgHistoryService();
        hasReadMsgList = userReadMsgHistoryService.hasReadMsgId(BaseUser.getUserId(context));
        if(type == SYSTEM_MSG) {
            hasReadMsgList = userReadMsgHistoryService.hasReadSystemMsgId(BaseUser.getUserId(context));
        } else if(type == PERSONAL_MSG) {
            hasReadMsgList = userReadMsgHistoryService.hasReadPersonalMsgId(BaseUser.getUserId(context));
        } else {
            // Any other type starts with an empty list, so every row renders unread until it is
            // clicked. After a click, the added id keeps that row read for this adapter's
            // lifetime.
            hasReadMsgList = new ArrayList<String>();
        }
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
        // A row is inflated, with a null parent, only when no recycled view is passed in.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.user_message_listview_item, null);
        }
        // Views are looked up again on every call, recycled rows included. showAsRead and
        // showAsUnread style whichever row these fields were last bound to.
        message = (TextView) convertView.findViewById(R.id.user_message_listview_item_tv);
        arrow = (ImageView) convertView.findViewById(R.id.user_message_listview_item_iv);
        message.setText(list.get(position).getTitle());
        messageLayout = (RelativeLayout) convertView.findViewById(R.id.user_message_listview_item);
        if (hasReadMsgList.contains(list.get(position).getId())) {
            showAsRead();
        } else {
            showAsUnread();
        }
        // The position is copied into a final local so the anonymous listener can capture it. The
        // listener reads the list field at click time, so after refreshAdapter the index refers to
        // the new list.
        final int index = position;
        messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebParams params = new WebParams(list.get(index).getUrl());
                params.setTitle("");
                // Only the first click on an unread message writes a history row, with a random
                // UUID key, the user id, the message id and the adapter type. Later clicks go
                // straight to opening the page.
                if (!hasReadMsgList.contains(list.get(index).getId())) {
                    UserReadMsgHistory userReadMsgHistory = new UserReadMsgHistory();
                    userReadMsgHistory.setKey(UUID.randomUUID().toString());
                    userReadMsgHistory.setUid(BaseUser.getUserId(context));
                    userReadMsgHistory.setMid(list.get(index).getId());
                    userReadMsgHistory.setType(type);
                    userReadMsgHistoryService.insert(userReadMsgHistory);
                    hasReadMsgList.add(list.get(index).getId());
                    showAsRead();
                    // Rebinds the visible rows against the updated hasReadMsgList, so every row's
                    // styling matches the stored read state.
                    notifyDataSetChanged();
                }
                // Every click, read or not, wraps the WebParams (message URL, empty title) under
                // "params_tag" and starts SwapHandle with it.
                SwapParamBean spb = new SwapParamBean("params_tag", params);
                SwapHandle.startActivity(context, SwapHandle.class, spb);
            }
        });
        return convertView;
    }

    /**
     * Replaces the list reference without copying. hasReadMsgList is kept, so ids already read
     * stay styled as read in the new list.
     */
    public void refreshAdapter(List<UserMessage> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Both styling methods act on the message and arrow fields as last assigned in getView. They
     * need getView to have run at least once, or these fields are still null.
     */
    public void showAsRead() {
        message.setTextColor(Color.parseColor("#4c4c4c"));
        message.setAlpha(0.7f);
        arrow.setImageResource(R.drawable.user_message_hasread);
    }

    public void showAsUnread() {
        message.setTextColor(Color.parseColor("#3d3d3d"));
        message.setAlpha(1f);
        arrow.setImageResource(R.drawable.user_message_unread);
    }

    public List<String> getHasReadMsgList() {
        return hasReadMsgList;
    }

    public void setHasReadMsgList(List<String> hasReadMsgList) {
        this.hasReadMsgList = hasReadMsgList;
    }
}
