/*
 * Negative button of the dialog raised when a move fails to send: it finds the game screen behind
 * the dialog and finishes it, sending nothing.
 */
package app;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;

import com.midetra.oware.OnlinePlayerActivity;

/**
 * "No" of the failed-move dialog: gives the move up and closes the game screen. The stored game
 * still holds the state before the move, so the screen reopens from it.
 */
public class CancelClickListener implements DialogInterface.OnClickListener {

    public final OnlinePlayerActivity.SendMoveTask task;

    public CancelClickListener(OnlinePlayerActivity.SendMoveTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog was built on the game screen, whose context it wraps.
        OnlinePlayerActivity activity = (OnlinePlayerActivity) ((ContextWrapper) ((Dialog) dialog).getContext()).getBaseContext();
        activity.finish();
    }
}
