/*
 * A popup built in code that shows a title line, a thin divider and a spinner-style DatePicker,
 * and reports each date the user picks. The picker's change listener copies year, month and day
 * into a shared Calendar, refreshes the title and passes the Calendar's millisecond time to an
 * optional callback. Showing the popup dims the host Activity's window and dismissing it restores
 * the window; both steps hide the soft keyboard, so the context must be an Activity.
 */
package com.gardenix.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gardenix.util.DeviceUtils;

import java.util.Calendar;

/**
 * 选择年月日的控件
 */
public class PopupWindowSelectYmd extends PopupWindow {

	private TextView title;
	private DatePicker mDatePicker;
	/**
	 * Holds the current selection and starts at construction time. Only its year, month and day
	 * are ever changed, so the reported millis keep that construction-time hour and minute.
	 */
	private Calendar date = Calendar.getInstance();
	private Context context;
	private OnDateTimeSetListener onDateTimeSetListener;
	/**
	 * Read by initView and updateTitle, so the second constructor sets it before initView runs.
	 */
	private boolean isShowYear = true;

	public interface OnDateTimeSetListener {
		void OnDateTimeSet(long timeInMillis);
	}

	public PopupWindowSelectYmd(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public PopupWindowSelectYmd(Context context, boolean isShowYear) {
		super(context);
		this.context = context;
		this.isShowYear = isShowYear;
		initView();
	}

	public void setOnDateTimeSetListener(OnDateTimeSetListener callBack) {
		this.onDateTimeSetListener = callBack;
	}

	/**
	 * The month stays zero-based as Calendar gives it, which matches DatePicker. The title and
	 * picker move to the given day, but the date field is left unchanged until the listener fires.
	 */
	public void setInitTime(Calendar mDate) {
		int nowYear = mDate.get(Calendar.YEAR);
		int nowMonth = mDate.get(Calendar.MONTH);
		int nowDay = mDate.get(Calendar.DAY_OF_MONTH);
		updateTitle(nowYear, nowMonth, nowDay);
		this.mDatePicker.init(nowYear, nowMonth, nowDay, listener);
	}

	// 设置最大时间
	public void setMaxDate(long maxDate) {
		// Min and max limits need Honeycomb or later; on older versions the call has no effect.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.mDatePicker.setMaxDate(maxDate);
		}
	}

	// 设置最小时间
	public void setMinDate(long minDate) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.mDatePicker.setMinDate(minDate);
		}
	}

	private DatePicker.OnDateChangedListener listener = new DatePicker.OnDateChangedListener() {

		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			date.set(Calendar.YEAR, year);
			date.set(Calendar.MONTH, monthOfYear);
			date.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			updateTitle(year, monthOfYear, dayOfMonth);
			// The callback is optional; without it, a change only updates the title.
			if (onDateTimeSetListener != null) {
				onDateTimeSetListener.OnDateTimeSet(date.getTimeInMillis());
			}
		}
	};

	private void initView() {
		DeviceUtils du = new DeviceUtils(context);	// 获取设备分辨率大小
		int SDKVersion = Build.VERSION.SDK_INT;

		LinearLayout mLinearLayout = new LinearLayout(context);
		mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mLinearLayout.setOrientation(LinearLayout.VERTICAL);
		mLinearLayout.setBackgroundColor(Color.WHITE);

		LinearLayout.LayoutParams title_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		title = new TextView(context);
		title.setGravity(Gravity.CENTER);
		title.setPadding(du.dp2xp(15), du.dp2xp(15), du.dp2xp(15),
				du.dp2xp(15));
		title.setTextColor(Color.parseColor("#33b1e1"));
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		title.setLayoutParams(title_params);

		LinearLayout.LayoutParams view_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				1);
		View view = new View(context);
		view.setBackgroundColor(Color.parseColor("#33b1e1"));
		view.setLayoutParams(view_params);

		LinearLayout.LayoutParams mDatePicker_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mDatePicker = new DatePicker(context);
		// Above Honeycomb, the calendar grid beside the spinners is turned off.
		if (SDKVersion > Build.VERSION_CODES.HONEYCOMB) {
			mDatePicker.setCalendarViewShown(false);
		}
		mDatePicker.setLayoutParams(mDatePicker_params);
		// Blocking focus on the inner fields keeps the spinners from taking focus and accepting
		// typed input.
		mDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

		// Hiding the year walks the picker's internal child views, whose nesting differs by
		// version. For SDK levels from Honeycomb through Ice Cream Sandwich neither branch
		// matches, so the year column stays, though the title still leaves the year out.
		if (!isShowYear) {
			if (SDKVersion < Build.VERSION_CODES.HONEYCOMB) {
				((ViewGroup) mDatePicker.getChildAt(0)).getChildAt(0)
						.setVisibility(View.GONE);
			} else if (SDKVersion > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				((ViewGroup) ((ViewGroup) mDatePicker.getChildAt(0))
						.getChildAt(0)).getChildAt(0).setVisibility(View.GONE);
			}
		}

		mLinearLayout.addView(title);
		mLinearLayout.addView(view);
		mLinearLayout.addView(mDatePicker);

		setContentView(mLinearLayout);

		setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(android.R.style.Animation_InputMethod);
		// A non-null background lets a focusable popup close on outside touches and on the back
		// key.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);

		// Starts the title and the picker at the date field, which holds the construction time.
		setInitTime(date);
	}

	/**
	 * Undoes the dimming from showAtLocation by setting the window alpha back to 1, then hides the
	 * keyboard; the cast fails if the context is not an Activity.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		WindowManager.LayoutParams lp = ((Activity) context).getWindow()
				.getAttributes();
		lp.alpha = 1f;
		((Activity) context).getWindow().setAttributes(lp);
		InputMethodManager imm = (InputMethodManager) this.context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(((Activity) this.context).getWindow().getDecorView()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Dims the host window to alpha 0.7 while the popup is up; dismiss resets it.
	 */
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		WindowManager.LayoutParams lp = ((Activity) context).getWindow()
				.getAttributes();
		lp.alpha = 0.7f;
		((Activity) context).getWindow().setAttributes(lp);
		InputMethodManager imm = (InputMethodManager) this.context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(((Activity) this.context).getWindow().getDecorView()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * monthOfYear is zero-based: monthOfYear 11 with dayOfMonth 3 and isShowYear false gives
	 * 12月3日.
	 */
	private void updateTitle(int year, int monthOfYear, int dayOfMonth) {
		int month = monthOfYear + 1;
		if (isShowYear) {
			title.setText(new StringBuilder().append(year).append("年")
					.append(month).append("月").append(dayOfMonth).append("日"));
		} else {
			title.setText(new StringBuilder().append(month).append("月")
					.append(dayOfMonth).append("日"));
		}
	}
}
