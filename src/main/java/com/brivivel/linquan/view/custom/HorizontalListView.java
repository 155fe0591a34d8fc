/*
 * Horizontal adapter view that keeps only on-screen children, recycling those that scroll out and
 * asking the adapter for new ones at either edge. Gestures only change the target offset mNextX
 * and request a layout. onLayout clamps that offset, removes and adds children for the change,
 * positions them from mDisplayOffset and posts itself again while a fling runs. mLeftIndex and
 * mRightIndex bracket the adapter positions on screen, and any adapter change resets all of this
 * state.
 */
package com.brivivel.linquan.view.custom;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 横向列表：子项从左到右排列，只创建可见的子项，可拖动、可快速滑动，点击时回调 OnItemClickListener
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/** 第一个子项左边那一项的位置 */
	private int mLeftIndex = -1;
	/** 最后一个子项右边那一项的位置 */
	private int mRightIndex = 0;
	/** 当前滚动距离、目标滚动距离、最大滚动距离 */
	private int mCurrentX;
	private int mNextX;
	/**
	 * Unknown until the last adapter item has been laid out; until then scrolling right has no
	 * limit.
	 */
	private int mMaxX = Integer.MAX_VALUE;
	/** 第一个子项的左边坐标 */
	private int mDisplayOffset;
	private boolean mDataChanged;
	/**
	 * Pool of removed views handed back to getView as convertView; filled only when the adapter
	 * has a single view type.
	 */
	private final Queue<View> mRecycled = new LinkedList<View>();
	private final Scroller mScroller;
	private final GestureDetector mGesture;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			requestLayout();
		}
	};

	/**
	 * Posted from onLayout to keep a fling moving with one layout pass per post.
	 */
	private final Runnable mRequestLayout = new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Touching down stops a running fling where it is.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// A mostly horizontal drag stops parents from intercepting the rest of the
				// gesture.
				if (Math.abs(distanceX) > Math.abs(distanceY)) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// distanceX is positive when the finger moves left, which raises the scroll offset
				// and moves the content left.
				mNextX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Flings from the target offset within 0..mMaxX; the velocity is negated because a
				// leftward swipe has negative velocity but must raise the offset.
				mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						// Child i is adapter position mLeftIndex + 1 + i, e.g. with mLeftIndex 4
						// the third child (i = 2) is position 7.
						int position = mLeftIndex + 1 + i;
						performItemClick(child, position, mAdapter.getItemId(position));
						break;
					}
				}
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		// Recycled views belong to the old adapter, so the pool is emptied.
		mRecycled.clear();
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		// 不支持选中
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// The detector sees every event even when a child consumed it, so taps on children still
		// cause item clicks and drags still scroll.
		return mGesture.onTouchEvent(ev) || handled;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 高度不固定时取第一项的高度
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
				&& mAdapter != null && mAdapter.getCount() > 0) {
			// Borrows a pooled view to measure and then returns it, so the next layout can reuse
			// it.
			View child = mAdapter.getView(0, mRecycled.poll(), this);
			child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			mRecycled.offer(child);
			setMeasuredDimension(getMeasuredWidth(),
					resolveSize(child.getMeasuredHeight(), heightMeasureSpec));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mDataChanged) {
			mDataChanged = false;
			// A data change drops every child and returns to the start, because the cached
			// positions and mMaxX no longer match the adapter.
			removeAllViewsInLayout();
			mLeftIndex = -1;
			mRightIndex = 0;
			mCurrentX = mNextX = mDisplayOffset = 0;
			mMaxX = Integer.MAX_VALUE;
			mScroller.forceFinished(true);
		}
		if (mAdapter == null) {
			return;
		}
		// While a fling runs, the scroller's current position becomes the new target.
		if (mScroller.computeScrollOffset()) {
			mNextX = mScroller.getCurrX();
		}
		// Clamping to 0..mMaxX also ends any fling that hits an edge.
		if (mNextX <= 0) {
			mNextX = 0;
			mScroller.forceFinished(true);
		}
		if (mNextX >= mMaxX) {
			mNextX = mMaxX;
			mScroller.forceFinished(true);
		}
		// dx is how far the content moves on screen: raising the offset by 30 pixels gives dx =
		// -30, which moves the children left.
		int dx = mCurrentX - mNextX;
		removeInvisibleChildren(dx);
		fillChildren(dx);
		// Removing and filling have already adjusted mDisplayOffset for children dropped or added
		// on the left; now it also takes the shift.
		mDisplayOffset += dx;
		int childLeft = mDisplayOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(childLeft, 0, childLeft + child.getMeasuredWidth(),
					child.getMeasuredHeight());
			childLeft += child.getMeasuredWidth();
		}
		mCurrentX = mNextX;
		// An unfinished fling posts another layout, so the next frame reads a new scroller
		// position.
		if (!mScroller.isFinished()) {
			post(mRequestLayout);
		}
	}

	private void removeInvisibleChildren(int dx) {
		View child = getChildAt(0);
		// A child whose right edge would end at or left of 0 after the shift is dropped, and the
		// offset grows by its width so the new first child keeps its place.
		while (child != null && child.getRight() + dx <= 0) {
			mDisplayOffset += child.getMeasuredWidth();
			recycle(child);
			mLeftIndex++;
			child = getChildAt(0);
		}
		child = getChildAt(getChildCount() - 1);
		// A child that would start at or past the right edge is dropped, and mRightIndex steps
		// back to its position.
		while (child != null && child.getLeft() + dx >= getWidth()) {
			recycle(child);
			mRightIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void fillChildren(int dx) {
		int count = mAdapter.getCount();
		int rightEdge = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight();
		// Adds items on the right until the shifted edge reaches the width or the adapter runs
		// out.
		while (rightEdge + dx < getWidth() && mRightIndex < count) {
			View child = addChild(mRightIndex, -1);
			rightEdge += child.getMeasuredWidth();
			if (mRightIndex == count - 1) {
				// Once the last item is placed, the maximum offset is the current offset plus the
				// overflow past the width: mCurrentX 100 with a right edge of 700 in a 500-pixel
				// view gives mMaxX 300, and a list narrower than the view gives 0.
				mMaxX = Math.max(0, mCurrentX + rightEdge - getWidth());
			}
			mRightIndex++;
		}
		int leftEdge = getChildCount() == 0 ? 0 : getChildAt(0).getLeft();
		// Adds items on the left while a gap shows there; each added child moves mDisplayOffset
		// left by its width so it lands before the old first child.
		while (leftEdge + dx > 0 && mLeftIndex >= 0) {
			View child = addChild(mLeftIndex, 0);
			leftEdge -= child.getMeasuredWidth();
			mDisplayOffset -= child.getMeasuredWidth();
			mLeftIndex--;
		}
	}

	private View addChild(int position, int index) {
		View child = mAdapter.getView(position, mRecycled.poll(), this);
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, index, params, true);
		// The width is capped at the view's width and the height is exactly the view's height,
		// each then narrowed by the child's own layout params.
		child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), 0, params.width),
				getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY), 0, params.height));
		return child;
	}

	private void recycle(View child) {
		removeViewInLayout(child);
		// Views are pooled only for single-view-type adapters, because the pool does not track
		// view types.
		if (mAdapter.getViewTypeCount() == 1) {
			mRecycled.offer(child);
		}
	}
}
