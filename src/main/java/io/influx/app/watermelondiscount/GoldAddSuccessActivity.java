/*
 * Shows a coin-reward success screen: the prompt from the intent goes into two alternative views,
 * and the ANIM_TYPE extra decides whether the second one is shown. The button in either view
 * closes the activity.
 */
package io.influx.app.watermelondiscount;

import android.os.Bundle;
import android.view.View;

import io.influx.app.watermelondiscount.view.GetCoinSuccessView;
import io.influx.app.watermelondiscount.view.GetCoinSuccessView2;
import io.influx.library.influxbase.BaseActivity;
import io.influx.library.swaphandle.SwapDeclare;
import io.influx.library.swaphandle.SwapDeclareBean;

import java.util.ArrayList;
import java.util.List;

public class GoldAddSuccessActivity extends BaseActivity implements SwapDeclare {
  public static final String GOLD_PROMPT="gold_prompt";
  public static final String GOLD_BUTTON="gold_button";
  public static final String ANIM_TYPE="anim_type";

  private GetCoinSuccessView view1;
  private GetCoinSuccessView2 view2;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.gold_add_success_activity);
    view1 = (GetCoinSuccessView) findViewById(R.id.gold_add_success_activity_getcoinsuccessview);
    view2 = (GetCoinSuccessView2) findViewById(R.id.gold_add_success_activity_getcoinsuccessview2);
    String prompt = getIntent().getStringExtra(GOLD_PROMPT);
    // Default label used when the GOLD_BUTTON extra is absent; only view1 receives a button text.
    String buttonText = "确认";
    if(getIntent().getStringExtra(GOLD_BUTTON) != null) {
      buttonText = getIntent().getStringExtra(GOLD_BUTTON);
    }
    // ANIM_TYPE defaults to 0. Only 1 hides view1 and shows view2; any other value leaves the
    // visibility set by the layout.
    int type = getIntent().getIntExtra(ANIM_TYPE, 0);
    view1.setPrompt(prompt);
    view1.setButtonText(buttonText);
    view1.setButtonClick(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    view2.setPrompt(prompt);
    view2.setButtonClick(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    if(type == 1) {
      view1.setVisibility(View.GONE);
      view2.setVisibility(View.VISIBLE);
    }

  }

  @Override
  public boolean needPreLogin() {
    return false;
  }

  @Override
  public List<SwapDeclareBean> getDeclares() {
    List<SwapDeclareBean> list = new ArrayList<SwapDeclareBean>();
    SwapDeclareBean swapDeclareBean1 = new SwapDeclareBean(GOLD_PROMPT,
            String.class, true);
    SwapDeclareBean swapDeclareBean2 = new SwapDeclareBean(GOLD_BUTTON,
            String.class, false);
    SwapDeclareBean swapDeclareBean3 = new SwapDeclareBean(ANIM_TYPE,
            int.class, false);
    list.add(swapDeclareBean1);
    list.add(swapDeclareBean2);
    list.add(swapDeclareBean3);
    return list;
  }
}
