/*
 * Shows a borderless, transparent web view at a fixed screen rectangle over the game, either
 * loading a URL directly or reading an HTML file from the game's data packs in the background.
 * newInstance stores the URL, rectangle and type both in fields and in the arguments bundle;
 * onCreate restores them after recreation, onCreateDialog builds an InternalDialog, and
 * onCreateView builds the web view and places the content at the rectangle. Touches outside the
 * rectangle and the back key are forwarded to the game application, and a copy of the last touch
 * is kept so dismiss can end a press still held. A spinner dialog is shown while content loads and
 * hidden when loading ends or fails.
 */
package com.renrolin.javaengine;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.io.IOException;

public class BrowserDialog extends DialogFragment
{
	/**
	 * Shared by the web view, its container and the content frame, so all three fill their parent.
	 */
	static final FrameLayout.LayoutParams FILL =
			new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
	static final int MARGIN = 4;
	static final int PADDING = 2;

	/**
	 * Only set for DT_STATIC content; the back key cancels it.
	 */
	private DataLoadTask loadTask;

	private String mUrl;
	private WebView mWebView;
	private FrameLayout mContent;
	private WaitingProgressDialog mSpinner;

	public enum DialogType
	{
		DT_URL,
		DT_STATIC;
	}

	private DialogType mDialogType;

	private Rect mDialogRect;

	/**
	 * The rect is copied, so later changes by the caller do not move the dialog. These values are
	 * also kept in the arguments bundle so a recreated dialog can restore them.
	 */
	public static BrowserDialog newInstance(String url, Rect dialogRect, final DialogType dType)
	{
		BrowserDialog dlg = new BrowserDialog();
		dlg.mUrl = url;
		dlg.mDialogType = dType;
		dlg.mDialogRect = new Rect(dialogRect);

		Bundle args = new Bundle();
		args.putString("url", url);
		args.putParcelable("rect", dlg.mDialogRect);
		args.putSerializable("type", dType);
		dlg.setArguments(args);

		dlg.loadTask = null;

		return dlg;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		// The fields set by newInstance last only as long as this instance, so they are null just
		// after the system recreates the fragment with its empty constructor, and are then read
		// from the bundle.
		if (mDialogType == null && args != null)
		{
			mUrl = args.getString("url");
			mDialogRect = args.getParcelable("rect");
			mDialogType = (DialogType) args.getSerializable("type");
		}

		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mContent = new FrameLayout(getActivity());

		// Must run after mContent exists, since it adds the web view to it, and it starts loading
		// at once.
		setUpWebView(BrowserDialog.PADDING);

		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// The content takes the rectangle's size and is offset by its left and top, e.g. a rect of
		// (40, 100, 440, 400) gives a 400 by 300 view placed 40 from the left and 100 from the
		// top.
		RelativeLayout.LayoutParams lParam =
				new RelativeLayout.LayoutParams(mDialogRect.width(), mDialogRect.height());

		lParam.leftMargin = mDialogRect.left;
		lParam.topMargin = mDialogRect.top;

		getDialog().setContentView(mContent, lParam);

		WindowManager.LayoutParams newParam = getDialog().getWindow().getAttributes();
		// Clearing the dim flag keeps the game behind the dialog at full brightness.
		newParam.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		getDialog().getWindow().setAttributes(newParam);

		return container;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// The custom dialog class carries the touch and back-key forwarding.
		Dialog dialog = new InternalDialog(getActivity());

		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Dialog state is intentionally not saved.
	}

	/**
	 * Any error from the pack reader is logged and treated like a missing file, so callers get an
	 * empty string instead of null; since every Exception is caught here, the declared IOException
	 * never leaves this method.
	 */
	public static String readFileAsString(final String szPath) throws IOException
	{
		String content = null;

		try
		{
			content = Decompress.readFileToString(GameView.getExternalDataPath(), szPath);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (content == null)
			return "";

		return content;
	}

	private class DataLoadTask extends AsyncTask<Void, Void, String>
	{
		public DataLoadTask()
		{
		}

		@Override
		protected void onPreExecute()
		{
			showProgressDialog();
		}

		@Override
		protected String doInBackground(Void... voids)
		{
			try
			{
				// Runs on a worker thread; in DT_STATIC mode mUrl is a file name looked up inside
				// the data packs, not a web address.
				return readFileAsString(mUrl);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(final String result)
		{
			hideProgressDialog();
			if (mWebView != null)
			{
				// Skipped if the web view is gone; a null result from the background step shows an
				// empty page.
				mWebView.loadDataWithBaseURL(null, (result != null ? result : ""), "text/html", "utf-8", null);
			}
			super.onPostExecute(result);
		}
	}

	private class BDWebViewClient extends WebViewClient
	{

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url)
		{
			// Each navigation offered here is handed to an external activity through ACTION_VIEW,
			// and returning true keeps the web view on its current page.
			getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			super.onReceivedError(view, errorCode, description, failingUrl);

			// A load error removes the spinner and then closes the whole dialog.
			hideProgressDialog();

			BrowserDialog.this.dismiss();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			showProgressDialog();
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			hideProgressDialog();

			// The web view stays invisible until a page finishes, so a half-drawn page is not
			// shown over the game.
			mContent.setBackgroundColor(Color.TRANSPARENT);
			mWebView.setVisibility(View.VISIBLE);
			mWebView.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	private void setUpWebView(int margin)
	{
		RelativeLayout webViewContainer = new RelativeLayout(getActivity());
		mWebView = new WebView(getActivity());
		mWebView.setWebViewClient(new BDWebViewClient());
		String userAgent = mWebView.getSettings().getUserAgentString();

		// A fallback user agent is set only when the platform reports none.
		if (userAgent == null || userAgent.length() == 0)
			mWebView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.0; en-us; Droid Build/ESD20) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17");

		if (!mWebView.getSettings().getDomStorageEnabled())
		{
			mWebView.getSettings().setDomStorageEnabled(true);
		}

		// mDialogType must be set by now, either by newInstance or from the bundle in onCreate.
		if (mDialogType.equals(DialogType.DT_URL))
		{
			mWebView.loadUrl(mUrl);
		}
		else if (mDialogType.equals(DialogType.DT_STATIC))
		{
			try
			{
				loadTask = new DataLoadTask();
				loadTask.execute();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}


		mWebView.setLayoutParams(FILL);
		// Kept hidden until onPageFinished makes it visible.
		mWebView.setVisibility(View.INVISIBLE);
		mWebView.setBackgroundColor(Color.TRANSPARENT);


		webViewContainer.setLayoutParams(FILL);
		webViewContainer.setBackgroundColor(Color.TRANSPARENT);
		webViewContainer.addView(mWebView, FILL);

		mContent.addView(webViewContainer, FILL);
	}

	@Override
	public void dismiss()
	{
		// If the dialog closes while a finger is still down, the game would never see that press
		// end, so the stored copy is sent to it as ACTION_UP and then released.
		super.dismiss();

		if (lastEvent != null)
		{
			if (lastActionUpDownType == MotionEvent.ACTION_DOWN)
			{
				lastActionUpDownType = -1;
				lastEvent.setAction(MotionEvent.ACTION_UP);
				GameApplication.getInstance().getApp().onTouchEvent(lastEvent);
				lastEvent.recycle();
				lastEvent = null;
			}
		}
	}

	private void hideProgressDialog()
	{
		try
		{
			// Dismissing with state loss allowed avoids an exception once the activity state is
			// saved; the field is cleared either way, so the next show builds a new spinner.
			if (mSpinner != null && mSpinner.getShowsDialog())
				mSpinner.dismissAllowingStateLoss();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		mSpinner = null;
	}

	private void showProgressDialog()
	{
		try
		{
			if (mSpinner == null)
			{
				// Created on first need after each hide.
				mSpinner = WaitingProgressDialog.newInstance(null, true);
			}

			// The visibility check keeps repeated page starts from showing the same fragment
			// twice.
			if (mSpinner != null && (!mSpinner.isVisible()))
				mSpinner.show(getActivity().getFragmentManager(), "WaitingProgressDialog");
		}
		catch (Exception e)
		{

			e.printStackTrace();
		}
	}

	/**
	 * Written by InternalDialog on each touch; lastEvent is a copy this class owns and must
	 * recycle before replacing or dropping it.
	 */
	private int lastActionUpDownType;
	private MotionEvent lastEvent;

	public class InternalDialog extends Dialog
	{
		public InternalDialog(final Context context)
		{
			super(context);
		}

		@Override
		public boolean dispatchTouchEvent(final MotionEvent ev)
		{
			// Touches outside the dialog area are forwarded to the game view
			if (BrowserDialog.this.getShowsDialog())
			{
				// Coordinates are set to the raw screen position before they go to the game.
				if (!BrowserDialog.this.mDialogRect.contains((int) ev.getX(), (int) ev.getY()))
				{
					ev.setLocation(ev.getRawX(), ev.getRawY());
					GameApplication.getInstance().getApp().onTouchEvent(ev);
				}
			}

			// Only DOWN and UP change the recorded state; MOVE and other actions leave it as it
			// was.
			if (ev.getAction() == MotionEvent.ACTION_DOWN)
				lastActionUpDownType = MotionEvent.ACTION_DOWN;
			else if (ev.getAction() == MotionEvent.ACTION_UP)
				lastActionUpDownType = MotionEvent.ACTION_UP;

			if (lastEvent != null)
				lastEvent.recycle();
			// A copy is kept because ev belongs to the dispatcher and is only valid during this
			// call.
			lastEvent = MotionEvent.obtain(ev);

			return super.dispatchTouchEvent(ev);
		}

		@Override
		public boolean dispatchKeyEvent(final KeyEvent event)
		{
			// Back cancels any static load, hides the spinner and stops the web view, then passes
			// DOWN and UP to the game instead of the dialog; other actions, or a forwarding
			// failure, fall through to normal dialog handling.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
			{
				try
				{
					if (loadTask != null)
						loadTask.cancel(true);
				}
				catch (Exception e)
				{
				}

				try
				{
					hideProgressDialog();

					if (mWebView != null)
					{
						mWebView.stopLoading();
					}

					if (event.getAction() == KeyEvent.ACTION_DOWN)
						return GameApplication.getInstance().getApp().onKeyDown(event.getKeyCode(), event);
					else if (event.getAction() == KeyEvent.ACTION_UP)
						return GameApplication.getInstance().getApp().onKeyUp(event.getKeyCode(), event);
				}
				catch (Exception e)
				{

					e.printStackTrace();
				}
			}

			return super.dispatchKeyEvent(event);
		}
	}
}
