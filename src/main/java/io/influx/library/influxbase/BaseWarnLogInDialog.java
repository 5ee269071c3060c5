/*
 * Two-button warning dialog with an optional title and message. Its views are looked up in
 * onCreate, so the setters work only after the dialog has been created, for example after show().
 * Cancel dismisses the dialog by default, while the done button does nothing until setDoneOnclick
 * gives it a listener.
 */
package io.influx.library.influxbase;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import io.influx.library.influxinitial.R;

public class BaseWarnLogInDialog extends Dialog {

	private TextView titleView;
	private TextView contentTextView;

	private TextView cancelBtn;
	private TextView doneBtn;

	public BaseWarnLogInDialog(Context context) {
		// The library_warn_login_dialog style supplies the dialog's theme.
		super(context, R.style.library_warn_login_dialog);
	}

	/** Called when the dialog is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.library_dialog_warn_login);

		titleView = (TextView) findViewById(R.id.library_dialog_warn_login_title);
		contentTextView = (TextView) findViewById(R.id.library_dialog_warn_login_text);
		cancelBtn = (TextView) findViewById(R.id.library_dialog_warn_login_cancel);
		doneBtn = (TextView) findViewById(R.id.library_dialog_warn_login_done);

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Default cancel action; setCancelOnclick replaces it rather than adding to it.
				BaseWarnLogInDialog.this.cancel();
			}
		});
	}

	/**
	 * Click on the 'Done' button, please set the click event through this
	 * method.
	 * 
	 * @param listener
	 */
	public void setDoneOnclick(View.OnClickListener listener) {

		// A null listener leaves the current one in place.
		if (listener != null)
			doneBtn.setOnClickListener(listener);
	}

	/**
	 * Overriding onclick event
	 * 
	 * @param listener
	 */
	public void setCancelOnclick(View.OnClickListener listener) {

		if (listener != null)
			cancelBtn.setOnClickListener(listener);
	}

	public void setCancelText(CharSequence txt) {

		if (txt != null)
			cancelBtn.setText(txt);
	}

	public void setCancelText(int txtId) {
		// Resource ids of zero or below are ignored and the current text is kept; the same rule
		// applies to setDoneText(int).
		if (txtId > 0)
			cancelBtn.setText(txtId);
	}

	public void setDoneText(CharSequence txt) {

		if (txt != null)
			doneBtn.setText(txt);
	}

	public void setDoneText(int txtId) {
		if (txtId > 0)
			doneBtn.setText(txtId);
	}

	@Override
	public void setTitle(CharSequence title) {

		// A null title hides the title view instead of showing empty text; the int overload hides
		// it for ids not above zero.
		if (title != null) {
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
		}
		else
			titleView.setVisibility(View.GONE);
	}

	@Override
	public void setTitle(int titleId) {

		if (titleId > 0) {
			titleView.setText(titleId);
			titleView.setVisibility(View.VISIBLE);
		}
		else
			titleView.setVisibility(View.GONE);
	}

	public void setContentText(CharSequence text) {

		// Message text follows the same rule: null hides the view, and any text shows it again.
		if (text != null) {
			contentTextView.setText(text);
			contentTextView.setVisibility(View.VISIBLE);
		}
		else {
			contentTextView.setVisibility(View.GONE);
		}
	}

	public void setContentText(int txtId) {

		if (txtId > 0) {
			contentTextView.setText(txtId);
			contentTextView.setVisibility(View.VISIBLE);
		}
		else {
			contentTextView.setVisibility(View.GONE);
		}
	}
}
