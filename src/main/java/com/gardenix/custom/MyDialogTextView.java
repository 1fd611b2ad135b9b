/*
 * A styled dialog with a message and up to two buttons; the caller sets their text, visibility and
 * click handling after the dialog is created.
 */
package com.gardenix.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gardenix.R;

/**
 * 自定义的带文本和按钮的提示框
 */
public class MyDialogTextView extends Dialog {

	private TextView txt_message;
	private Button button_ok;
	private Button button_cancel;

	public MyDialogTextView(Context context) {
		super(context, R.style.MyDialogStyle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydialog_textview);

		// Views are looked up only here, so the setters below need onCreate to have run, which
		// happens when the dialog is first shown or created; called earlier, they hit null fields.
		txt_message = (TextView) findViewById(R.id.txt_message);
		button_cancel = (Button) findViewById(R.id.button_cancel);
		button_ok = (Button) findViewById(R.id.button_ok);
	}

	public void setCancleOnClickListener(View.OnClickListener l) {
		button_cancel.setOnClickListener(l);
	}

	public void setOkOnClickListener(View.OnClickListener l) {
		button_ok.setOnClickListener(l);
	}

	public void setCancleText(String txt) {
		// Null or empty text hides the button instead of leaving a blank one; a later non-empty
		// call shows it again.
		if (TextUtils.isEmpty(txt)) {
			button_cancel.setVisibility(View.GONE);
		} else {
			button_cancel.setVisibility(View.VISIBLE);
			button_cancel.setText(txt);
		}
	}

	public void setOkText(String txt) {
		if (TextUtils.isEmpty(txt)) {
			button_ok.setVisibility(View.GONE);
		} else {
			button_ok.setVisibility(View.VISIBLE);
			button_ok.setText(txt);
		}
	}

	public void setMessageText(String txt) {
		txt_message.setText(txt);
	}

	/**
	 * Hands out the view itself so callers can change more than the plain text, such as styling.
	 */
	public TextView getMessageText() {
		return txt_message;
	}

}
