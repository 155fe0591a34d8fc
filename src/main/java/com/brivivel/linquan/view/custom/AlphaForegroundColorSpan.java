/*
 * Text colour span whose alpha can be changed after it is applied; the colour is rebuilt from the
 * current alpha on every draw.
 */
package com.brivivel.linquan.view.custom;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

/**
 * 可调透明度的文字颜色(同一个实例会在每次滚动时重新设置，透明度在绘制时读取)
 */
public class AlphaForegroundColorSpan extends ForegroundColorSpan {

	private float mAlpha = 1f;

	public AlphaForegroundColorSpan(int color) {
		super(color);
	}

	/** @param alpha 0(透明) ~ 1(不透明) */
	public void setAlpha(float alpha) {
		mAlpha = alpha;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		int color = getForegroundColor();
		// Replaces the colour's own alpha with mAlpha scaled to 0–255, e.g. 0.5 gives 127 because
		// the cast truncates.
		ds.setColor(Color.argb((int) (mAlpha * 255), Color.red(color),
				Color.green(color), Color.blue(color)));
	}
}
