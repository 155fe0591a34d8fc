/*
 * ViewPager that moves one page forward every mInterval milliseconds through a main-thread task
 * that posts itself again. It can pause while a finger is down and can handle drags past the first
 * or last page. startAutoScroll and stopAutoScroll own the task, and dispatchTouchEvent pauses and
 * resumes it around touches and applies the border mode. setScrollDurationFactor replaces
 * ViewPager's internal scroller to lengthen or shorten page animations.
 */
package com.brivivel.linquan.view.custom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 自动翻页的 ViewPager(广告栏)。没有适配器或只有一页时不翻页；手指按住时可暂停。
 * 边界模式：0 不处理，1 在首/尾页继续往外滑时跳到另一端，2 交给父控件处理
 */
public class AutoScrollViewPager extends ViewPager {

	private long mInterval = 1500;
	private boolean mCycle = true;
	private int mSlideBorderMode;
	private boolean mStopScrollWhenTouch = true;
	private boolean mAutoScroll;
	/**
	 * Set only when a touch paused a running scroll, so lifting the finger restarts scrolling only
	 * if it was on before the touch.
	 */
	private boolean mStoppedByTouch;
	private float mDownX;
	private final int mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Posts itself again only while mAutoScroll is true, so stopAutoScroll ends the loop even if
	 * the task is already running.
	 */
	private final Runnable mScrollTask = new Runnable() {
		@Override
		public void run() {
			scrollOnce();
			if (mAutoScroll) {
				mHandler.postDelayed(this, mInterval);
			}
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAutoScroll() {
		mAutoScroll = true;
		// Removing first stops repeated starts from queuing parallel tasks that would turn pages
		// faster than the interval.
		mHandler.removeCallbacks(mScrollTask);
		mHandler.postDelayed(mScrollTask, mInterval);
	}

	public void stopAutoScroll() {
		mAutoScroll = false;
		mHandler.removeCallbacks(mScrollTask);
	}

	public void setInterval(long interval) {
		mInterval = interval;
	}

	public void setCycle(boolean cycle) {
		mCycle = cycle;
	}

	public void setSlideBorderMode(int slideBorderMode) {
		mSlideBorderMode = slideBorderMode;
	}

	public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
		mStopScrollWhenTouch = stopScrollWhenTouch;
	}

	/** 翻页动画时长的倍数(替换 ViewPager 内部的 Scroller) */
	public void setScrollDurationFactor(double factor) {
		try {
			// Reads ViewPager's private interpolator and scroller fields by reflection; if either
			// is missing or inaccessible, the exception is swallowed and the default speed stays.
			Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
			interpolatorField.setAccessible(true);
			Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);
			scrollerField.set(this, new FactorScroller(getContext(),
					(Interpolator) interpolatorField.get(null), factor));
		} catch (Exception e) {
			// 保持默认速度
		}
	}

	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		// With no adapter or a single page there is nothing to move to, though the task keeps
		// rescheduling itself.
		if (count <= 1) {
			return;
		}
		// With 3 pages, 0→1 and 1→2 animate; from page 2 it jumps to 0 without animation when
		// cycling, and otherwise stays on the last page.
		int next = getCurrentItem() + 1;
		if (next < count) {
			setCurrentItem(next, true);
		} else if (mCycle) {
			setCurrentItem(0, false);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (mStopScrollWhenTouch) {
			if (action == MotionEvent.ACTION_DOWN && mAutoScroll) {
				mStoppedByTouch = true;
				stopAutoScroll();
			} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
					&& mStoppedByTouch) {
				mStoppedByTouch = false;
				startAutoScroll();
			}
		}
		if (action == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
		}
		PagerAdapter adapter = getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		int current = getCurrentItem();
		float dx = ev.getX() - mDownX;
		// outward means the drag has gone past the touch slop toward the outside of the pager:
		// rightward on the first page or leftward on the last.
		boolean outward = Math.abs(dx) > mTouchSlop
				&& ((current == 0 && dx > 0) || (current == count - 1 && dx < 0));
		if (mSlideBorderMode == 2 && outward) {
			// Mode 2 lets the parent intercept touches again so it can take over the drag.
			getParent().requestDisallowInterceptTouchEvent(false);
		}
		boolean handled = super.dispatchTouchEvent(ev);
		// Mode 1 wraps after the super call: releasing an outward drag on page 0 of 4 jumps to
		// page 3, and on page 3 it jumps to page 0.
		if (mSlideBorderMode == 1 && outward && count > 1
				&& action == MotionEvent.ACTION_UP) {
			setCurrentItem(current == 0 ? count - 1 : 0, false);
		}
		return handled;
	}

	/** 按倍数放大滚动时长的 Scroller */
	private static class FactorScroller extends Scroller {

		private final double mFactor;

		FactorScroller(Context context, Interpolator interpolator, double factor) {
			super(context, interpolator);
			mFactor = factor;
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// Factor 2 turns a 600 ms page animation into 1200 ms; the cast drops any fractional
			// millisecond.
			super.startScroll(startX, startY, dx, dy, (int) (duration * mFactor));
		}
	}
}
