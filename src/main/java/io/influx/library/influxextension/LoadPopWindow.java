/*
 * Wraps a PopupWindow around the inflated load_popwindow_view layout and sizes it to wrap its
 * content. The inflated view can be read back, or replaced through the getter and setter.
 */
package io.influx.library.influxextension;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import io.influx.library.influxinitial.R;

public class LoadPopWindow extends PopupWindow {
    private View popView;

    public View getPopView() {
        return popView;
    }

    public void setPopView(View popView) {
        // Only swaps the stored reference; the window's content view stays the one set in the
        // constructor.
        this.popView = popView;
    }

    public LoadPopWindow(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popView = inflater.inflate(R.layout.load_popwindow_view, null);
        setContentView(popView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup takes key and touch focus from the window beneath it.
        setFocusable(true);
    }
}
