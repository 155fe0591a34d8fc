/*
 * Draws a progress overlay: a filled band rising from the bottom to the given fraction of the
 * height, with the whole-number percentage in the centre. The fraction is clamped to 0..1 on each
 * set, and nothing is drawn at zero, so clear() hides the overlay.
 */
package com.brivivel.common.library.pickphoto;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 盖在缩略图上的上传进度：半透明的“水位”从底部升起，中间显示百分比
 */
public class SinkingView extends View {

	private float percent;
	private final Paint water = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SinkingView(Context context) {
		this(context, null);
	}

	public SinkingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		water.setColor(0x8833B5E5);
		text.setColor(0xFFFFFFFF);
		text.setTextAlign(Paint.Align.CENTER);
		text.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics()));
	}

	/** percent: 0..1 */
	public void setPercent(float percent) {
		// Example: 1.3 becomes 1 and -0.2 becomes 0. invalidate then schedules a redraw.
		this.percent = Math.max(0f, Math.min(1f, percent));
		invalidate();
	}

	public float getPercent() {
		return percent;
	}

	public void clear() {
		setPercent(0f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (percent <= 0f) {
			return;
		}
		int w = getWidth(), h = getHeight();
		// Example: with height 200 and percent 0.25, the band spans y 150 to 200 and the text
		// reads 25%. The cast truncates, so 0.999 shows 99%.
		canvas.drawRect(0, h * (1 - percent), w, h, water);
		canvas.drawText((int) (percent * 100) + "%", w / 2f,
				h / 2f + text.getTextSize() / 3, text);
	}
}
