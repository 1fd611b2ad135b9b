/*
 * An EditText that shows a clear icon in the right compound slot only while it holds text, and
 * empties itself when that icon is tapped. A text watcher re-checks the icon after every edit.
 * Touch handling maps the right padding area to the icon.
 */
package com.gardenix.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.gardenix.R;

/**
 * 带清除按钮的输入框：有内容时右侧显示 clear 图标，点击图标清空内容
 */
@SuppressWarnings("deprecation")
public class ClearableEditText extends EditText {

	/**
	 * Loaded once and reused, so the identity comparison in updateClearIcon works.
	 */
	private Drawable clearDrawable;

	public ClearableEditText(Context context) {
		this(context, null);
	}

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		clearDrawable = getResources().getDrawable(R.drawable.clear);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateClearIcon();
			}
		});
		// Text set from XML attributes arrives inside super(), before the watcher is added, so the
		// icon state must be set once here.
		updateClearIcon();
	}

	// 有内容时显示清除图标，保留其余三边的图标
	private void updateClearIcon() {
		Drawable[] d = getCompoundDrawables();
		Drawable right = length() > 0 ? clearDrawable : null;
		// A reference comparison skips a redundant setCompoundDrawables call and relayout when
		// nothing changed; the other three slots are passed back untouched.
		if (d[2] != right) {
			setCompoundDrawablesWithIntrinsicBounds(d[0], d[1], right, d[3]);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			float x = event.getX();
			// 图标区域：右内边距之内、图标宽度(含 drawablePadding)之间
			if (x >= getWidth() - getTotalPaddingRight() && x <= getWidth() - getPaddingRight()) {
				// This fires afterTextChanged, which removes the icon again.
				setText("");
			}
		}
		// Still passed on, so focus and cursor handling continue after a clear.
		return super.onTouchEvent(event);
	}
}
