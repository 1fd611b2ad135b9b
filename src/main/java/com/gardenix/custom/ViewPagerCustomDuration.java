/*
 * A ViewPager whose page-change scroll duration can be scaled. At construction it swaps the
 * pager's private scroller, through reflection, for one that multiplies each requested duration by
 * scrollFactor.
 */
package com.gardenix.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 可调整翻页滚动时长的 ViewPager
 */
public class ViewPagerCustomDuration extends ViewPager {

	/**
	 * 1 leaves durations as they are; it is read on every scroll, so a later change affects the
	 * next page turn.
	 */
	private double scrollFactor = 1;

	public ViewPagerCustomDuration(Context context) {
		super(context);
		postInitViewPager();
	}

	public ViewPagerCustomDuration(Context context, AttributeSet attrs) {
		super(context, attrs);
		postInitViewPager();
	}

	// 用反射把 ViewPager 的 mScroller 换成可调时长的 Scroller
	private void postInitViewPager() {
		try {
			// Both fields are private in ViewPager; if either cannot be found, the exception is
			// printed and the pager keeps its stock scroller, so the factor has no effect.
			Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
			interpolator.setAccessible(true);
			Field scroller = ViewPager.class.getDeclaredField("mScroller");
			scroller.setAccessible(true);
			// Reuses the pager's own interpolator, so only the timing changes and not the easing
			// curve.
			scroller.set(this, new ScrollerCustomDuration(getContext(), (Interpolator) interpolator.get(null)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 滚动时长的倍数，如 4 表示慢四倍 */
	public void setScrollDurationFactor(double scrollFactor) {
		this.scrollFactor = scrollFactor;
	}

	private class ScrollerCustomDuration extends Scroller {

		ScrollerCustomDuration(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// For example, a requested 600 ms with a factor of 0.5 becomes 300 ms; the product is
			// truncated to an int.
			super.startScroll(startX, startY, dx, dy, (int) (duration * scrollFactor));
		}
	}
}
