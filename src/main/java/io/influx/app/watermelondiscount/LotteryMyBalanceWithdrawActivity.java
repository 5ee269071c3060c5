/*
 * Lets the user withdraw part or all of their account balance. On creation it fetches the profile
 * in the background to show the current balance. The submit button then checks the chosen amount
 * and posts it, with a name and an account, to the server. Both network requests run on a shared
 * thread pool and report back only through Messages to the handler, which parses the JSON replies
 * on the main thread. The fields myBalance, withdrawBalance and isTotal are shared by the
 * listeners, the worker runnables and the handler, so a custom amount can pass the check only once
 * the profile reply has set myBalance.
 */
package io.influx.app.watermelondiscount;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import io.influx.app.watermelondiscount.utils.AppUtils;
import io.influx.app.watermelondiscount.view.CustomProgressDialog;
import io.influx.library.influxjson.JsonUtils;
import io.influx.library.influxnetrequest.NetRequest;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxthreadpoolutils.ThreadPoolUtils;
import io.influx.library.swaphandle.SwapDeclare;
import io.influx.library.swaphandle.SwapDeclareBean;

import java.util.List;
import java.util.Map;

public class LotteryMyBalanceWithdrawActivity extends LotteryBaseActivity implements SwapDeclare {
    /**
     * Message codes posted by the worker threads and dispatched in handleMessage; the two failure
     * codes only dismiss the progress dialog and tell the user nothing.
     */
    private static final int MSG_NOT_NET = 0x01;
    private static final int MSG_TIME_OUT = 0x02;
    private static final int MSG_GET_USER_INFO_OK = 0x03;
    private static final int MSG_SUBMIT_OK = 0x04;
    private CustomProgressDialog progressDialog = null;
    /**
     * True while the whole balance is to be withdrawn. Tapping the balance view sets it, focusing
     * the amount field clears it, and the submit click reads it to choose between myBalance and
     * the typed amount.
     */
    private boolean isTotal = true;
    private TextView moneyView;
    private EditText moneyInput;
    private EditText nameInput;
    private EditText alipayInput;
    private Button submitButton;
    /**
     * Holds the balance text from the profile reply and stays null until that reply arrives;
     * withdrawBalance is the amount actually sent as the price parameter.
     */
    private String myBalance;
    private String withdrawBalance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lottery_my_balance_withdraw_activity);
        initTitlebar(this.getApplicationContext(), this.getString(R.string.lottery_my_balance_withdraw_activity));
        titlebarCartView.setVisibility(View.GONE);
        titlebarHome.setVisibility(View.GONE);
        moneyView = (TextView) findViewById(R.id.lottery_my_balance_withdraw_money_total);
        moneyInput = (EditText) findViewById(R.id.lottery_my_balance_withdraw_money_input);
        nameInput = (EditText) findViewById(R.id.lottery_my_balance_withdraw_account_name_input);
        alipayInput = (EditText) findViewById(R.id.lottery_my_balance_withdraw_account_alipay_input);
        submitButton = (Button) findViewById(R.id.lottery_my_balance_withdraw_submit);

        moneyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isTotal = true;
                withdrawBalance = myBalance;
                // The view is disabled before clearFocus so that the focus-loss callback below
                // sees it disabled and keeps the normal background instead of the red one.
                moneyView.setEnabled(false);
                moneyInput.setBackgroundResource(R.drawable.selector_lottery_balance_edit_bg);
                moneyInput.clearFocus();
            }
        });
        moneyInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                moneyInput.setBackgroundResource(R.drawable.selector_lottery_balance_edit_bg);
                // Gaining focus means a custom amount, so the balance view is enabled again and
                // can be tapped to return to the whole balance.
                if (hasFocus) {
                    moneyView.setEnabled(true);
                    isTotal = false;
                } else {
                    // An enabled balance view when the field loses focus means custom mode is
                    // still active, so the field is outlined in red.
                    if ((!hasFocus) && (moneyView.isEnabled())) {
                        moneyInput.setBackgroundResource(R.drawable.shape_lottery_balance_edit_bg_red);
                    }
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTotal) {
                    withdrawBalance = myBalance;
                } else {
                    // Both values go through Float.valueOf. Empty or non-numeric input throws
                    // NumberFormatException, and a null myBalance throws NullPointerException;
                    // either one lands in the catch as illegal input. For example, balance "12.5"
                    // and input "20" give 20 > 12.5, so the too-large toast shows and nothing is
                    // sent.
                    try {
                        withdrawBalance = moneyInput.getText().toString();
                        if (Float.valueOf(withdrawBalance) > Float.valueOf(myBalance)) {
                            Toast.makeText(getApplicationContext(), R.string.lottery_my_balance_withdraw_activity_input_wrong, Toast.LENGTH_LONG).show();
                            return;
                        }
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), R.string.lottery_my_balance_withdraw_activity_input_illegal, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                submit();
            }
        });
        // Loads the balance as soon as the screen is built; whichever message comes back dismisses
        // the progress dialog this opens.
        getUserInfo();
    }

    /**
     * Posts the withdrawal on a pool thread and reads withdrawBalance and the two text fields when
     * it runs. Unlike getUserInfo it opens no progress dialog, which stopProgressDialog tolerates
     * because it checks for null.
     */
    private void submit() {
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (NetRequest.isNetworkConnected(getApplicationContext())) {
                    try {
                        UrlBuilder urlBuilder = new UrlBuilder(getApplicationContext());
                        urlBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
                        urlBuilder.addParameter("Controller", "YTocash");
                        urlBuilder.addParameter("action", "Submit");
                        urlBuilder.addParameter("price", withdrawBalance);
                        urlBuilder.addParameter("name", nameInput.getText().toString());
                        urlBuilder.addParameter("account", alipayInput.getText().toString());
                        urlBuilder.addEncryption();
                        Message msg = new Message();
                        // postStringData blocks this worker thread; any exception from building or
                        // sending the request, not only a timeout, is reported as MSG_TIME_OUT.
                        msg.obj = NetRequest.postStringData(urlBuilder);
                        msg.what = MSG_SUBMIT_OK;
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = MSG_TIME_OUT;
                        handler.sendMessage(msg);
                    }
                } else {
                    Message msg = new Message();
                    msg.what = MSG_NOT_NET;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Fetches the user's profile; the reply string travels in msg.obj to the MSG_GET_USER_INFO_OK
     * case.
     */
    private void getUserInfo() {
        startProgressDialog();
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (NetRequest.isNetworkConnected(getApplicationContext())) {
                    try {
                        UrlBuilder urlBuilder = new UrlBuilder(getApplicationContext());
                        urlBuilder.setRequestUrl(AppUtils.getAppRequestUrl());
                        urlBuilder.addParameter("Controller", "PUsers");
                        urlBuilder.addParameter("action", "Profile");
                        urlBuilder.addEncryption();
                        Message msg = new Message();
                        msg.obj = NetRequest.postStringData(urlBuilder);
                        msg.what = MSG_GET_USER_INFO_OK;
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = MSG_TIME_OUT;
                        handler.sendMessage(msg);
                    }
                } else {
                    Message msg = new Message();
                    msg.what = MSG_NOT_NET;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Reuses the dialog only while the field still holds it; stopProgressDialog nulls the field,
     * so each call after a dismissal builds a new dialog.
     */
    private void startProgressDialog() {
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this);
        }
        progressDialog.show();
    }

    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    /**
     * Created without a Looper, so it binds to the thread that constructs the activity; every UI
     * change caused by the background requests happens here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_NOT_NET:
                    stopProgressDialog();
                    break;
                case MSG_TIME_OUT:
                    stopProgressDialog();
                    break;
                case MSG_GET_USER_INFO_OK:
                    stopProgressDialog();
                    String inforStr = (String) msg.obj;
                    if (inforStr != null && !inforStr.equals("")) {
                        // A reply that does not start like JSON is ignored, and the balance view
                        // keeps whatever text it had.
                        if (inforStr.startsWith("{") || inforStr.startsWith("[")) {
                            Map inforMap = JsonUtils.getGson().fromJson(inforStr, Map.class);
                            if (inforMap != null && inforMap.get("balance") != null) {
                                // Gson turns JSON numbers into Double when parsing into a Map, so
                                // a numeric balance of 10 becomes "10.0", while a string balance
                                // keeps its own text.
                                myBalance = inforMap.get("balance").toString();
                                withdrawBalance = myBalance;
                                moneyView.setText(inforMap.get("balance").toString());
                            } else {
                                moneyView.setText(getString(R.string.lottery_my_balance_withdraw_activity_get_fail));
                            }
                        }
                    }
                    break;
                case MSG_SUBMIT_OK:
                    stopProgressDialog();
                    String submitStr = (String) msg.obj;
                    // Logs the raw reply; String.valueOf turns a null into "null" instead of
                    // throwing.
                    Log.i("hema", String.valueOf(submitStr));
                    if (submitStr != null && !submitStr.equals("")) {
                        if (submitStr.startsWith("{") || submitStr.startsWith("[")) {
                            Map submitMap = JsonUtils.getGson().fromJson(submitStr, Map.class);
                            // A non-empty msg from the server is shown whatever the outcome; a
                            // reply without one gets the generic submit-failure text.
                            if (submitMap != null && submitMap.get("msg") != null && !submitMap.get("msg").equals("")) {
                                Toast.makeText(getApplicationContext(), submitMap.get("msg").toString(), Toast.LENGTH_LONG).show();
                                // an accepted request closes the screen; a refused one stays to be corrected
                                if (submitMap.get("result") != null && submitMap.get("result").equals("1")) {
                                    // Only a result equal to the string "1" matches here; a
                                    // numeric 1 would arrive from Gson as the Double 1.0 and leave
                                    // the screen open.
                                    finish();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), R.string.lottery_my_balance_withdraw_activity_submit_fail, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * These two overrides return fixed values: false here and null from getDeclares below.
     */
    @Override
    public boolean needPreLogin() {
        return false;
    }

    @Override
    public List<SwapDeclareBean> getDeclares() {
        return null;
    }
}
