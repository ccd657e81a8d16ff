/*
 * Handles the yes answer of the add-friend dialog. It logs the choice, shows an indeterminate
 * progress dialog stored in the activity's progressDialog field, and starts a FriendRequestTask
 * for info.value. The task dismisses that dialog in onPostExecute, so the dialog is assigned
 * before execute.
 */
package com.midetra.oware;

import android.app.ProgressDialog;
import android.content.DialogInterface;

public class ConfirmAddFriendListener implements DialogInterface.OnClickListener {

	private final AddFriendClickListener listener;
	
	public ConfirmAddFriendListener (AddFriendClickListener listener) {
		this.listener = listener;
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which) {
       	
    	MyApplication.logButtonClick("PerfilPlayer", "AddFriend SI=>" + listener.info.value);
    	
    	listener.activity.progressDialog = ProgressDialog.show(listener.activity, "", listener.activity.getResources().getString(R.string.chat_loading), true);

    	PerfilActivity.FriendRequestTask friendRequestTask = listener.activity.new FriendRequestTask();
    	friendRequestTask.imageView = listener.addFriendImageView;
    	friendRequestTask.execute(listener.info.value);
    }
}
