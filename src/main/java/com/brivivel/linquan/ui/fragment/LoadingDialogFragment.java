/*
 * Cancelable dialog that spins its loading image with the injected 3D rotation, pivoting on the
 * image's centre.
 */
package com.brivivel.linquan.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import com.google.inject.Inject;
import com.brivivel.iquanlin.R;
import com.brivivel.linquan.view.custom.Rotate3dAnimation;

import roboguice.fragment.RoboDialogFragment;
import roboguice.inject.InjectView;

public class LoadingDialogFragment extends RoboDialogFragment {

	@Inject Rotate3dAnimation rotate3DAnim;

	@InjectView(R.id.data_loading_image)
	private View data_loading_image;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the user dismiss the dialog with Back.
		setCancelable(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.no_loading_dialog_layout, null);
		return view;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// One full cycle every 1000 ms at constant speed, restarting without end.
		rotate3DAnim.setRepeatMode(Animation.RESTART);
		rotate3DAnim.setRepeatCount(Animation.INFINITE);
		rotate3DAnim.setDuration(1000);
		rotate3DAnim.setInterpolator(new LinearInterpolator());
		// measure(0, 0) passes unspecified specs so the view reports its natural size before
		// layout; an 80x80 image gives a pivot of (40, 40).
		data_loading_image.measure(0 ,0);
		rotate3DAnim.setCenter(data_loading_image.getMeasuredWidth()/2,data_loading_image.getMeasuredHeight()/2);
		data_loading_image.startAnimation(rotate3DAnim);
	}

}
