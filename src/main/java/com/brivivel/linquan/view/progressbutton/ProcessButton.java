package com.brivivel.linquan.view.progressbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 带状态的按钮：normal(原样) / loading(加载文字，不可点，子类画进度) / complete(“完成”，稍后回调
 * OnLoadCompleteListener) / error(错误文字，可再次点击)
 */
public abstract class ProcessButton extends Button {

	public enum ButtonState {
		normal, loading, complete, error
	}

	public interface OnLoadCompleteListener {
		void onLoadComplete();
	}

	private static final int COLOR_COMPLETE = 0xFF99CC00;
	private static final int COLOR_ERROR = 0xFFFF4444;
	/** 显示“完成”多久后回调 onLoadComplete */
	private static final int COMPLETE_DELAY = 500;

	private ButtonState mState = ButtonState.normal;
	private CharSequence mLoadingText = "加载中...";
	private CharSequence mCompleteText = "完成";
	private CharSequence mErrorText = "失败";
	/** 离开 normal 状态时保存的文字、背景和内边距 */
	private CharSequence mNormalText;
	private Drawable mNormalBackground;
	private int[] mNormalPadding;
	private OnLoadCompleteListener mOnLoadCompleteListener;

	private final Runnable mCompleteTask = new Runnable() {
		@Override
		public void run() {
			if (mState == ButtonState.complete && mOnLoadCompleteListener != null) {
				mOnLoadCompleteListener.onLoadComplete();
			}
		}
	};

	public ProcessButton(Context context) {
		super(context);
	}

	public ProcessButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnLoadCompleteListener(OnLoadCompleteListener listener) {
		mOnLoadCompleteListener = listener;
	}

	public void setLoadingText(CharSequence loadingText) {
		mLoadingText = loadingText;
		if (mState == ButtonState.loading) {
			setText(loadingText);
		}
	}

	public void setErrorText(CharSequence errorText) {
		mErrorText = errorText;
		if (mState == ButtonState.error) {
			setText(errorText);
		}
	}

	protected ButtonState getState() {
		return mState;
	}

	public void setState(ButtonState state) {
		if (mState == ButtonState.normal && state != ButtonState.normal) {
			mNormalText = getText();
			mNormalBackground = copyOf(getBackground());
			mNormalPadding = new int[] { getPaddingLeft(), getPaddingTop(),
					getPaddingRight(), getPaddingBottom() };
		}
		removeCallbacks(mCompleteTask);
		mState = state;
		switch (state) {
		case normal:
			if (mNormalPadding != null) {
				restoreBackground();
				setText(mNormalText);
			}
			setEnabled(true);
			setClickable(true);
			break;
		case loading:
			restoreBackground();
			setText(mLoadingText);
			setClickable(false);
			break;
		case complete:
			setBackgroundDrawable(new ColorDrawable(COLOR_COMPLETE));
			setText(mCompleteText);
			setClickable(false);
			postDelayed(mCompleteTask, COMPLETE_DELAY);
			break;
		case error:
			setBackgroundDrawable(new ColorDrawable(COLOR_ERROR));
			setText(mErrorText);
			setEnabled(true);
			setClickable(true);
			break;
		}
		invalidate();
	}

	/** loading 时由子类画进度 */
	protected abstract void drawProgress(Canvas canvas);

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mState == ButtonState.loading) {
			drawProgress(canvas);
		}
	}

	private void restoreBackground() {
		setBackgroundDrawable(copyOf(mNormalBackground));
		setPadding(mNormalPadding[0], mNormalPadding[1], mNormalPadding[2], mNormalPadding[3]);
	}

	/** 背景的新实例，之后对按钮背景的修改(如 setBackgroundColor)不会影响保存的原背景 */
	private Drawable copyOf(Drawable drawable) {
		if (drawable == null || drawable.getConstantState() == null) {
			return drawable;
		}
		return drawable.getConstantState().newDrawable(getResources());
	}
}
