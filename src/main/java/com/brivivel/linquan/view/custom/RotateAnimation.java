package com.brivivel.linquan.view.custom;

import android.view.animation.Transformation;

/**
 * 头像绕 Y 轴翻转一圈的动画，中心取控件中心，时长 800ms；每一帧把插值时间告诉监听者
 */
public class RotateAnimation extends Rotate3dAnimation {

	public interface InterpolatedTimeListener {
		void interpolatedTime(float interpolatedTime);
	}

	private InterpolatedTimeListener mListener;

	public RotateAnimation() {
		setDuration(800);
	}

	public void setInterpolatedTimeListener(InterpolatedTimeListener listener) {
		mListener = listener;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (mListener != null) {
			mListener.interpolatedTime(interpolatedTime);
		}
		super.applyTransformation(interpolatedTime, t);
	}
}
