/*
 * An auto-advancing carousel that holds exactly one adapter view at a time as its only child.
 * setSelection is the single path for every page change, whether from a swipe, the timer, an
 * adapter change or a new adapter. It wraps the position into range, reuses or creates the view,
 * prunes cached views that are far from the current one, updates the indicator and re-arms the
 * timer. Horizontal flings turn the page, and a fling cancels the child's click. The timer stops
 * on detach and resumes on attach.
 */
package com.gardenix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

import com.gardenix.R;

/**
 * 广告轮播：一次显示 adapter 的一个 view，定时切换到下一个，可左右滑动翻页
 */
public class ViewFlow extends FrameLayout {

	private Adapter mAdapter;
	private CircleFlowIndicator mIndicator;
	/**
	 * Pruning uses the distance around the ring, so 0 keeps only the current view cached.
	 */
	private int mSideBuffer = 2; // 当前 view 两侧各保留的 view 数
	/**
	 * Auto-advance delay in milliseconds.
	 */
	private long timeSpan = 3000;
	/**
	 * Turned on only by startAutoFlowTimer and never turned off.
	 */
	private boolean autoFlow = false;
	private int current = 0;
	/**
	 * Views built by the adapter, keyed by position, so turning back can reuse one without calling
	 * getView.
	 */
	private SparseArray<View> loaded = new SparseArray<View>();
	private Handler handler = new Handler(Looper.getMainLooper());
	private GestureDetector detector;

	/**
	 * Advances by one; setSelection re-posts it while autoFlow is set, which keeps the cycle
	 * running.
	 */
	private final Runnable flowTask = new Runnable() {
		@Override
		public void run() {
			setSelection(current + 1);
		}
	};

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Cached views may show old data, so all are dropped and the current position is
			// rebuilt.
			loaded.clear();
			setSelection(current);
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewFlow);
			mSideBuffer = a.getInt(R.styleable.ViewFlow_sidebuffer, mSideBuffer);
			a.recycle();
		}
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event makes the detector receive the rest of the gesture,
				// which onFling needs.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// 横向拖动时不让外层 ScrollView 拦截
				if (Math.abs(distanceX) > Math.abs(distanceY) && getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// Returning false leaves the scroll unconsumed; only the parent's interception is
				// changed.
				return false;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (Math.abs(velocityX) <= Math.abs(velocityY)) {
					return false;
				}
				// A leftward fling has a negative velocityX and moves to the next page;
				// setSelection wraps past either end.
				setSelection(velocityX < 0 ? current + 1 : current - 1);
				return true;
			}
		});
	}

	public Adapter getAdapter() {
		return mAdapter;
	}

	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			// Unregistered first, so an old adapter's changes no longer rebuild this view.
			mAdapter.unregisterDataSetObserver(observer);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(observer);
		}
		loaded.clear();
		// Every new adapter starts at its first page.
		setSelection(0);
	}

	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		mIndicator = indicator;
		mIndicator.setViewFlow(this);
		mIndicator.onSwitched(current);
	}

	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	/** 显示第 position 个 view（按数量取模） */
	public void setSelection(int position) {
		// A null adapter counts as empty.
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		// The previous page is always removed; with no items the frame stays empty.
		removeAllViews();
		if (count > 0) {
			// Wraps both ways: -1 with 5 items gives (-1 + 5) % 5 = 4, and 5 gives 0.
			current = (position % count + count) % count;
			View view = loaded.get(current);
			if (view == null) {
				view = mAdapter.getView(current, null, this);
				loaded.put(current, view);
			}
			// 只保留当前 view 两侧 mSideBuffer 个以内的 view
			for (int i = loaded.size() - 1; i >= 0; i--) {
				int d = Math.abs(loaded.keyAt(i) - current);
				// Circular distance: with 5 items and current 0, key 4 has d = 4 and min(4, 1) =
				// 1, so it is kept when mSideBuffer is 2.
				if (Math.min(d, count - d) > mSideBuffer) {
					loaded.removeAt(i);
				}
			}
			addView(view);
		} else {
			current = 0;
		}
		if (mIndicator != null) {
			mIndicator.onSwitched(current);
		}
		if (autoFlow) {
			// Re-arming here restarts the full delay after every page change, including manual
			// ones.
			startAutoFlowTimer();
		}
	}

	public void startAutoFlowTimer() {
		autoFlow = true;
		// Removing first leaves at most one pending advance.
		handler.removeCallbacks(flowTask);
		handler.postDelayed(flowTask, timeSpan);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On ACTION_UP the detector reports true here when onFling consumed the gesture, so the
		// child gets a cancel instead of a click; a plain tap still reaches the child.
		if (detector.onTouchEvent(ev) && ev.getAction() == MotionEvent.ACTION_UP) {
			// 已翻页，取消子 view 的点击
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		super.dispatchTouchEvent(ev);
		// Always true, so this view keeps receiving the gesture even when no child handles it.
		return true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoFlow) {
			// Resumes the cycle that onDetachedFromWindow stopped, since autoFlow is still set.
			startAutoFlowTimer();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the pending advance so it cannot fire while detached; autoFlow is left as it is.
		handler.removeCallbacks(flowTask);
		super.onDetachedFromWindow();
	}
}
