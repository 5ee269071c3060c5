/*
 * Builds a centred waiting dialog through createDialog, which is the only way in because the
 * constructor is private. setMessage then sets the text line of its layout.
 */
package io.influx.app.watermelondiscount.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import io.influx.app.watermelondiscount.R;

/**
 * 转圈加一行提示文字的等待框
 */
public class CustomProgressDialog extends Dialog {

	private CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		// Gravity is set on the window's own attributes, so the dialog sits in the middle of the
		// screen.
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	/**
	 * Needs the layout that createDialog sets, or findViewById finds no text view.
	 */
	public void setMessage(String message) {
		((TextView) findViewById(R.id.id_tv_loadingmsg)).setText(message);
	}
}
