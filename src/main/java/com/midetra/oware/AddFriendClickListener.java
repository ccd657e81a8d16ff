package com.midetra.oware;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import app.store.Info;

/**
 * Asks for confirmation before sending a friend request. It keeps the tapped row's info and its
 * add icon so the confirm step can send the request and hide that icon.
 */
public class AddFriendClickListener implements View.OnClickListener {

	final ImageView avatarView;
	final PerfilActivity activity;
	final Info info;
	
	public AddFriendClickListener (PerfilActivity act, Info key, ImageView imageView) {
		activity = act;
		info = key;
		avatarView = imageView;
	}
	
	@Override
	public void onClick(View v) {
    	
		AlertDialog builder = new AlertDialog.Builder(activity).create();
		
    	// Only "yes" sends the request. "No" simply closes the dialog.
    	builder.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.dialog_si), new ConfirmAddFriendListener(this));    
    	
    	builder.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
    		
	        public void onClick(DialogInterface dialog, int which) {
	        	return;
	        }
    	});
		
    	builder.setMessage(activity.getString(R.string.adversarios_addfriend_msg, info.label));
		builder.setTitle(activity.getString(R.string.adversarios_addfriend_tit));
		builder.setIcon(R.drawable.ios_465);
		builder.show();
	}
}
