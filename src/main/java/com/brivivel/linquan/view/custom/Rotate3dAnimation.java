package com.brivivel.linquan.view.custom;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕 Y 轴旋转一圈的 3D 动画(加载中图标)。无参构造供 Guice 注入，旋转中心用 setCenter 设置，
 * 未设置时取控件中心
 */
public class Rotate3dAnimation extends Animation {

	private float mCenterX;
	private float mCenterY;
	private boolean mCenterSet;
	private Camera mCamera;

	public Rotate3dAnimation() {
	}

	public void setCenter(float centerX, float centerY) {
		mCenterX = centerX;
		mCenterY = centerY;
		mCenterSet = true;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mCamera = new Camera();
		if (!mCenterSet) {
			mCenterX = width / 2f;
			mCenterY = height / 2f;
		}
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		Matrix matrix = t.getMatrix();
		mCamera.save();
		mCamera.rotateY(360 * interpolatedTime);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
