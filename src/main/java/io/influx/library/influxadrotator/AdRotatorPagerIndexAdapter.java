/*
 * Builds the row of page-indicator dots under the ad rotator, one 10dp square per ad. Only the dot
 * at currentIndex is enabled, so the selector drawable can draw it differently; updateView changes
 * the count and selected index and notifies the attached grid to redraw. Both values start at -1
 * until the constructor sets them.
 */
package io.influx.library.influxadrotator;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import io.influx.library.influxextension.ExtensionUtils;
import io.influx.library.influxinitial.R;

/**
 * 广告轮播图适配器
 * <p>
 * 用于构建广告数据指数视图
 */
public class AdRotatorPagerIndexAdapter extends BaseAdapter {

    private Context context;
    /**
     * 轮播图数量
     */
    private int totalCount = -1;
    /**
     * 当前Item位置
     */
    private int currentIndex = -1;
    private ImageView image;

    public AdRotatorPagerIndexAdapter(Context context, int totalCount, int currentIndex) {
        this.context = context;
        this.totalCount = totalCount;
        this.currentIndex = currentIndex;
    }

    @Override
    public int getCount() {
        return totalCount;
    }

    @Override
    public Object getItem(int position) {
        return totalCount;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new ImageView is made on every call and convertView is ignored, so each redraw
        // recreates all dots.
        image = new ImageView(context);
        image.getLayoutParams();
        // dip2px turns 10dp into pixels for the current screen density.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ExtensionUtils.dip2px(context, 10), ExtensionUtils.dip2px(context, 10));
        image.setLayoutParams(layoutParams);
        image.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.library_selector_dot));
        // With currentIndex 2 of 4 dots, positions 0, 1 and 3 are disabled and position 2 is
        // enabled.
        if (position != currentIndex) {
            image.setEnabled(false);
        } else {
            image.setEnabled(true);
        }
        return image;
    }

    /**
     * 更新视图
     *
     * @param totalCount   总数
     * @param currentIndex 当前索引
     */
    public void updateView(int totalCount, int currentIndex) {
        this.totalCount = totalCount;
        this.currentIndex = currentIndex;
        notifyDataSetChanged();
    }

    /**
     * 注销数据观察者
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Null observers are ignored rather than passed to the superclass.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }
}
