/*
 * Shows a dialog in the LoadingProgressDialog style with a single text line. It uses the caller's
 * text if one was set, and a built-in default otherwise.
 */
package io.influx.library.influxextension;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import io.influx.library.influxinitial.R;

public class LoadingProgressDialog extends Dialog {
    private String loadingText;
    private Context context;

    public LoadingProgressDialog(Context context) {
        super(context, R.style.LoadingProgressDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated from the constructor's context, so the dialog's layout resolves against that
        // context's resources.
        View rootView = LayoutInflater.from(context).inflate(R.layout.loading_progress_dialog, null);
        setContentView(rootView);
        TextView tv = (TextView) rootView.findViewById(R.id.loading_progress_dialog_tv);
        //未设置文字时使用默认提示
        if (loadingText != null) {
            tv.setText(loadingText);
        } else {
            tv.setText("\u52a0\u8f7d\u4e2d...");
        }
    }

    /**
     * Takes effect only if called before the first show, because onCreate, where the text is
     * applied, runs once per dialog.
     */
    public void setLoadingText(String text) {
        loadingText = text;
    }
}
