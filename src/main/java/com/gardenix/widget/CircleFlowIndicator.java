/*
 * Draws one dot per page of a ViewFlow and paints the current page's dot in the active colour.
 * ViewFlow calls onSwitched after each page change. That refreshes the current index and the dot
 * count from the flow's adapter, and requests a new layout only when the count changes. Measuring
 * and drawing both use the same contentWidth, so the dots stay centred.
 */
package com.gardenix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.gardenix.R;

/**
 * ViewFlow 的圆点指示器，当前页的点用 activeColor，其余用 inactiveColor
 */
public class CircleFlowIndicator extends View {

	private float radius;
	private Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewFlow viewFlow;
	/**
	 * Index of the highlighted dot; onDraw matches it against the loop index.
	 */
	private int current = 0;
	/**
	 * Cached adapter size; the requested width depends on it.
	 */
	private int count = 0;

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
		activePaint.setColor(a.getColor(R.styleable.CircleFlowIndicator_activeColor, 0xFFFFFFFF));
		inactivePaint.setColor(a.getColor(R.styleable.CircleFlowIndicator_inactiveColor, 0x66FFFFFF));
		// Defaults to 4 dp unless a radius is set in XML.
		radius = a.getDimension(R.styleable.CircleFlowIndicator_radius, 4 * getResources().getDisplayMetrics().density);
		a.recycle();
	}

	public void setViewFlow(ViewFlow view) {
		viewFlow = view;
		// Brings count up to date with the new flow's adapter.
		onSwitched(current);
	}

	/** ViewFlow 切换到 position 时调用 */
	public void onSwitched(int position) {
		current = position;
		// With no flow or no adapter, the count drops to 0 and nothing is drawn.
		int n = viewFlow == null || viewFlow.getAdapter() == null ? 0 : viewFlow.getAdapter().getCount();
		if (n != count) {
			count = n;
			requestLayout();
		}
		invalidate();
	}

	// 点的直径加上等宽的间隔
	private int contentWidth() {
		// Example: 3 dots of radius 4 give 8 * 5 = 40 px, three 8 px dots with two 8 px gaps; 0
		// dots give 0.
		return count == 0 ? 0 : (int) Math.ceil(radius * 2 * (2 * count - 1));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getPaddingLeft() + getPaddingRight() + contentWidth();
		int h = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(radius * 2);
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 在可用区域内居中
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			// Dot centres are one diameter plus one gap, or 4 * radius, apart.
			canvas.drawCircle(left + radius + i * radius * 4, cy, radius, i == current ? activePaint : inactivePaint);
		}
	}
}
