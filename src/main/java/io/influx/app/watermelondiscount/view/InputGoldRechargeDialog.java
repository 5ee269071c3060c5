/*
 * A dialog with a title, an editable text field and done and cancel buttons, built with a fixed
 * dialog theme. The views are looked up only in onCreate, which runs when the dialog is first
 * created or shown. Every setter and getter uses those fields, so calling one before that point
 * throws a NullPointerException. Cancel closes the dialog by default. Done does nothing until
 * setDoneOnclick gives it a listener.
 */
package io.influx.app.watermelondiscount.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import io.influx.app.watermelondiscount.R;

public class InputGoldRechargeDialog extends Dialog {

    private TextView titleView;
    private TextView doneBtn;
    private TextView cancelBtn;
    private EditText contentTextView;

    public InputGoldRechargeDialog(Context context) {
        super(context, R.style.WarnLogInDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_gold_recharge);
        titleView = (TextView) this.findViewById(R.id.dialog_input_gold_recharge_title);
        contentTextView = (EditText) this.findViewById(R.id.dialog_input_gold_recharge_text);
        cancelBtn = (TextView) this.findViewById(R.id.dialog_input_gold_recharge_cancel);
        doneBtn = (TextView) this.findViewById(R.id.dialog_input_gold_recharge_done);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is only the default. setCancelOnclick replaces it, and a custom listener
                // must then close the dialog itself.
                cancel();
            }
        });

    }

    /**
     * Returns the same text as getContentText: whatever is in the field when it is called.
     */
    public String getCode() {
        return contentTextView.getText().toString();
    }

    /**
     * 设置 “确定” 按钮的点击事件
     *
     * @param listener
     */
    public void setDoneOnclick(View.OnClickListener listener) {
        // A null listener is ignored, so the previous handler stays in place.
        if (listener != null) {
            doneBtn.setOnClickListener(listener);
        }
    }

    public void setCancelOnclick(View.OnClickListener listener) {
        if (listener != null) {
            cancelBtn.setOnClickListener(listener);
        }
    }

    /**
     * 设置 取消按钮显示的内容
     *
     * @param text
     */
    public void setCancelText(CharSequence text) {
        if (text != null) {
            cancelBtn.setText(text);
        }
    }

    /**
     * 设置 取消按钮显示的内容
     *
     * @param textId
     */
    public void setCancelText(int textId) {
        // Resource ids are positive, so zero or a negative value leaves the current label
        // unchanged.
        if (textId > 0) {
            cancelBtn.setText(textId);
        }
    }

    /**
     * 设置 确定按钮显示的内容
     *
     * @param text
     */
    public void setDoneText(CharSequence text) {
        if (text != null) {
            doneBtn.setText(text);
        }
    }

    /**
     * 设置 确定按钮显示的内容
     *
     * @param textId
     */
    public void setDoneText(int textId) {
        if (textId > 0) {
            doneBtn.setText(textId);
        }
    }

    /**
     * 设置标题
     *
     * @param title
     */
    public void setTitle(CharSequence title) {

        // A null title hides the title row instead of showing an empty line.
        if (title != null) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置标题
     *
     * @param titleId 标题文字的id
     */
    public void setTitle(int titleId) {

        // A non-positive id hides the title, in the same way a null title does.
        if (titleId > 0) {
            titleView.setText(titleId);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置显示的内容
     *
     * @param text
     */
    public void setContentText(CharSequence text) {
        // Unlike the other setters, this one does not filter out null and passes the value
        // straight to the text field.
        contentTextView.setText(text);
    }

    /**
     * 设置显示的内容
     *
     * @param textId
     */
    public void setContentText(int textId) {
        contentTextView.setText(textId);
    }

    public String getContentText() {
        return contentTextView.getText().toString();
    }
}
