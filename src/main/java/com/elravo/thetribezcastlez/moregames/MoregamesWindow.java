/*
 * Shows the more-games list in a dialog and closes it through the close button, dismiss or cancel.
 * The static showed flag keeps a second window from opening while one is shown. The static
 * controller is shared by every window; each new window registers itself as delegate again and
 * restarts the query. The delegate callbacks only hide the progress bar.
 */
package com.elravo.thetribezcastlez.moregames;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renrolin.javaengine.GameApplication;
import com.elravo.thetribezcastlez.R;

public class MoregamesWindow implements MoreGamesController.MoreGamesDelegate{

	static private MoreGamesController mController;
	static private boolean showed = false;
	private Dialog dialog;
	
	public static void show(){
		if(!showed){
			showed = true;
			new MoregamesWindow();
		}
	}
	
	public MoregamesWindow() {
		Activity activity = GameApplication.getInstance().getApp(); 
		
		dialog = new Dialog(activity, R.style.NewDialog);
		dialog.setContentView(R.layout.moregames_view);

		if (mController == null) {		
			mController = new MoreGamesController(activity);
		}
		mController.setDelegate(this);

		ListView listview = (ListView) dialog.findViewById(R.id.listview);
		
		ListAdapter adapter = mController.getAdapter();

		listview.setAdapter(adapter);
		listview.setDivider(null);
		listview.setDividerHeight(0);
		
		mController.updateMoreGames();
		
		Button closeBut = (Button)dialog.findViewById(R.id.but_close);
		
		closeBut.setHeight(25);
		closeBut.setWidth(25);
		
		closeBut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				actionClose();				
			}
		});
				
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				actionClose();		
			}
		});
		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				actionClose();		
			}
		});
		
		dialog.show();
	}
	
    /**
     * Can be reached again through the dismiss listener after dismiss(); setting dialog to null
     * keeps that second call from dismissing again, though it still resets the flag and cancels
     * downloads.
     */
    private void actionClose() {
    	showed = false;
    	if ( mController != null )
			mController.cancelDownloadIcon();

		if ( dialog != null )
		{
			dialog.dismiss();
			dialog = null;
		}
    }
		
	protected void hideProgress()
	{
		// The response may arrive after the window was closed
		if ( dialog != null )
			dialog.findViewById(R.id.progressBar1).setVisibility(View.GONE);
	}
	
	@Override
	public void onSuccess() {		
		hideProgress();	
	}

	@Override
	public void onFailure() {
		hideProgress();		
	}
}
