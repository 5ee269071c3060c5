/*
 * Backs a list of task rows with a list of string maps. getView fills a recycled or newly inflated
 * row from the map at that position, taking its title, detail text and icon source from that map.
 * updateView swaps the whole backing list and asks the list to redraw.
 */
package io.influx.fe.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.influx.fe.R;
import io.influx.library.influximageutil.ImageLoaderUtil;

import java.util.List;
import java.util.Map;

public class FETaskListListAdapter extends BaseAdapter{

    private Context context;
    /**
     * One map per row, read through the keys name, detail and icon; updateView replaces the whole
     * list rather than editing it.
     */
    private List<Map<String, String>> taskListResult;

    public FETaskListListAdapter(Context context,
                                 List<Map<String, String>> taskListResult)
    {
        this.context = context;
        this.taskListResult = taskListResult;
    }

    @Override
    public int getCount() {
        return taskListResult.size();
    }

    @Override
    public Object getItem(int position) {
        return taskListResult.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id names a slot in the current list, not a
        // particular task.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A row is inflated only when the list offers no recycled one; its three child views are
        // looked up again on every call either way.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fe_main_page_task_list_item, null);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.fe_binding_alipay_task_list_item_icon);
        TextView title = (TextView) convertView.findViewById(R.id.fe_binding_alipay_task_list_item_title);
        TextView detail = (TextView) convertView.findViewById(R.id.fe_binding_alipay_task_list_item_detail);
        Map<String, String> map = taskListResult.get(position);

        title.setText(map.get("name"));
        detail.setText(map.get("detail"));

        // The icon value is handed to the shared image loader as the image source for this row's
        // ImageView.
        ImageLoaderUtil.getInstance().getImageLoader().displayImage(map.get("icon"), icon, ImageLoaderUtil.getInstance().getOptioin(null, 0,  0));
        return convertView;
    }

    public void updateView(List<Map<String, String>> taskListResult)
    {
        this.taskListResult = taskListResult;
        // Without this notification the list keeps its old row count and contents.
        notifyDataSetChanged();
    }

}
