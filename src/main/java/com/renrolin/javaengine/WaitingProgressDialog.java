/*
 * Shows a full-screen translucent overlay with an indeterminate spinner centered in it, optionally
 * titled and cancelable. newInstance stores the title and flag in plain fields rather than
 * arguments, and onSaveInstanceState stores nothing, so an instance recreated by the system has a
 * null title and is not cancelable. The spinner's view tree is set on the dialog directly inside
 * onCreateView.
 */
package com.renrolin.javaengine;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class WaitingProgressDialog extends DialogFragment {

	/**
	 * Match-parent params shared by the outer frame, the inner layout and the dialog content.
	 */
	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

	private CharSequence mTitle;
	private boolean mCancelable;
	private FrameLayout mContent;
	public static WaitingProgressDialog newInstance(CharSequence title,
			boolean cancelable) {

		WaitingProgressDialog wpdfragment = new WaitingProgressDialog();
		wpdfragment.mTitle = title;
		wpdfragment.mCancelable = cancelable;

		return wpdfragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A translucent, title-less theme lets the underlying screen show around the spinner.
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mContent = new FrameLayout(getActivity());
		mContent.setLayoutParams(FILL);
		
	    // The window feature is requested before setContentView, which Android requires.
	    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	    getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	    		WindowManager.LayoutParams.FLAG_FULLSCREEN);

		final RelativeLayout.LayoutParams progresslayoutparams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		progresslayoutparams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		
		ProgressBar progress = new ProgressBar(getActivity());
		
		RelativeLayout rl = new RelativeLayout(getActivity());
		rl.setLayoutParams(FILL);
		rl.setBackgroundColor(Color.TRANSPARENT);
		rl.addView(progress, progresslayoutparams);
		
		mContent.addView(rl);
		// The content is installed on the dialog here, and the method returns the container
		// argument rather than mContent.
		getDialog().setContentView(mContent, FILL);
		
		
		return container;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog dialog = super.onCreateDialog(savedInstanceState);

		// The title is applied only when non-empty; otherwise the window stays without one.
		if (!TextUtils.isEmpty(mTitle)) {
			dialog.setTitle(mTitle);
		}

		dialog.setCancelable(mCancelable);

		return dialog;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// No state is saved
	}

}
