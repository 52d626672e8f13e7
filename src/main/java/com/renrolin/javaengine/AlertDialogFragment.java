/*
 * Shows an alert that cannot be cancelled, telling the user how much storage space is required,
 * with one OK button that finishes the hosting activity. The byte count travels in the fragment's
 * arguments bundle so it survives recreation: onCreate reads it back and onCreateDialog formats it
 * into the space_required string.
 */
package com.renrolin.javaengine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.renrolin.javaengine.util.MemoryStatus;

public class AlertDialogFragment extends DialogFragment
{
	private static final String ARG_SIZE = "arg_size";

	/**
	 * Stays 0 when the arguments lack the key, so the message then shows a size of zero.
	 */
	private long mSize = 0;

	public static AlertDialogFragment newInstance(long mSize)
	{
		AlertDialogFragment f = new AlertDialogFragment();

		Bundle args = new Bundle();
		args.putLong(ARG_SIZE, mSize);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		final Bundle args = getArguments();

		if (args != null)
		{
			if (args.containsKey(ARG_SIZE))
				mSize = args.getLong(ARG_SIZE);
		}
	}

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
		AlertDialog alertDialog = new AlertDialog.Builder(requireActivity()).create();

		alertDialog.setTitle(requireActivity().getString(R.string.app_name));

		TextView tv = new TextView(requireActivity());
		// The space_required resource needs one format placeholder, which receives the readable
		// size from MemoryStatus.formatSize.
		tv.setText(String.format(requireActivity().getString(R.string.space_required), MemoryStatus.formatSize(mSize)));
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setPadding(10, 10, 10, 10);

		alertDialog.setView(tv);

		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Finishing the activity is the only way out of this dialog, because
						// cancelling is switched off below.
						requireActivity().finish();
					}
				});

		// Both calls are needed. Otherwise the back key or a touch outside would close the dialog
		// without finishing the activity. The flag is the fragment's: DialogFragment sets the
		// dialog's from it.
		setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);

		return alertDialog;
    }  
}
