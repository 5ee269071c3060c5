/*
 * Shows a centered update popup with a release note, and offers to open a release URL or to close.
 * Its data comes from intent extras that CheckUpdateController.check fills in. Tapping outside the
 * popup, or tapping cancel, finishes the activity. The outer layout's backdrop is dimmed in
 * onResume and cleared in onPause.
 */
package io.influx.library.influxcheckupdate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.influx.library.influxinitial.R;

public class AppUpdateActivity extends Activity {
    private TextView contentView;
    private Button okButton;
    private Button cancelButton;
    /**
     * Full-screen outer layout; it takes outside taps and carries the dim backdrop.
     */
    private RelativeLayout relativeLayout;
    /**
     * The visible popup box inside relativeLayout.
     */
    private RelativeLayout relativeLayoutChild;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.library_app_update_popup);

        contentView = (TextView) findViewById(R.id.library_app_update_popup_content);
        okButton = (Button) findViewById(R.id.library_app_update_popup_ok);
        cancelButton = (Button) findViewById(R.id.library_app_update_popup_cancel);
        relativeLayout = (RelativeLayout) findViewById(R.id.library_app_update_popup_layout);
        relativeLayoutChild = (RelativeLayout) findViewById(R.id.library_app_update_popup_layout_child);

        //点击弹窗外部区域关闭
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the outer layout that is not swallowed by the child closes the
                // popup.
                finish();
            }
        });

        //给中心弹窗设置点击监听(防止穿透)
        relativeLayoutChild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        // Requires extras on the intent; getExtras() is null when none were added. The key strings
        // must match CheckUpdateController's PARAMS_RELEASE_NOTE and PARAMS_RELEASE_URL constants.
        final String content = getIntent().getExtras().getString("params_release_note");
        final String url = getIntent().getExtras().getString("params_release_url");
        contentView.setText(content);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                // Hands the URL to any app that handles ACTION_VIEW for it, usually a browser, and
                // then closes the popup.
                startActivity(it);
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ARGB with alpha 0x38 over black gives a light translucent dim behind the popup while it
        // is in the foreground.
        relativeLayout.setBackgroundColor(0x38000000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Alpha 0 makes the backdrop fully transparent, so no dim stays while another screen
        // covers this one.
        relativeLayout.setBackgroundColor(0x00FFFFFF);
    }
}
