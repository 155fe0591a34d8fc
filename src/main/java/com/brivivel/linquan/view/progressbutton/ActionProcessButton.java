package com.brivivel.linquan.view.progressbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;

/**
 * 加载时在底部画一条来回循环的进度条(不确定进度)的按钮
 */
public class ActionProcessButton extends ProcessButton {

	/** 进度条走完一遍的时间 */
	private static final int CYCLE = 1200;

	private final Paint mPaint = new Paint();
	private final float mStripHeight;

	public ActionProcessButton(Context context) {
		this(context, null);
	}

	public ActionProcessButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mStripHeight = 4 * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void drawProgress(Canvas canvas) {
		int width = getWidth();
		int bottom = getHeight();
		float top = bottom - mStripHeight;
		float segment = width / 3f;
		float progress = AnimationUtils.currentAnimationTimeMillis() % CYCLE / (float) CYCLE;
		float left = (width + segment) * progress - segment;
		mPaint.setColor(0x40FFFFFF);
		canvas.drawRect(0, top, width, bottom, mPaint);
		mPaint.setColor(0xFF33B5E5);
		canvas.drawRect(Math.max(0, left), top, Math.min(width, left + segment), bottom, mPaint);
		postInvalidateOnAnimation();
	}
}
