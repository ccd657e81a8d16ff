/*
 * Shows a yes/no confirmation dialog when a player's add-friend icon is tapped, and names the
 * player from info.label. The yes button gets this listener, and ConfirmAddFriendListener reads
 * its activity, info and image view fields. The no button does nothing.
 */
package com.midetra.oware;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import app.store.Info;

public class AddFriendClickListener implements View.OnClickListener {

	final ImageView addFriendImageView;
	final PerfilActivity activity;
	final Info info;
	
	public AddFriendClickListener (PerfilActivity act, Info info, ImageView imageView) {
		activity = act;
		this.info = info;
		addFriendImageView = imageView;
	}
	
	@Override
	public void onClick(View v) {
    	
		AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		
    	// Passing this listener on carries the tapped row's icon forward, so FriendRequestTask can
    	// hide that same icon after a successful request.
    	alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.dialog_si), new ConfirmAddFriendListener(this));    
    	
    	alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
    		
	        public void onClick(DialogInterface dialog, int which) {
	        	return;
	        }
    	});
		
    	alertDialog.setMessage(activity.getString(R.string.adversarios_addfriend_msg, info.label));
		alertDialog.setTitle(activity.getString(R.string.adversarios_addfriend_tit));
		alertDialog.setIcon(R.drawable.ios_465);
		alertDialog.show();
	}
}
