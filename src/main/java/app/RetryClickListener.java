/*
 * Positive button of the failed-move dialog: it finds the game screen behind the dialog and starts
 * a new SendMoveTask with the move of the task that failed.
 */
package app;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;

import com.midetra.oware.OnlinePlayerActivity;

/**
 * "Yes" of the failed-move dialog: sends the same move again with a new SendMoveTask.
 */
public class RetryClickListener implements DialogInterface.OnClickListener {

    public final OnlinePlayerActivity.SendMoveTask task;

    public RetryClickListener(OnlinePlayerActivity.SendMoveTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog was built on the game screen, whose context it wraps.
        OnlinePlayerActivity activity = (OnlinePlayerActivity) ((ContextWrapper) ((Dialog) dialog).getContext()).getBaseContext();
        // A new task is made on the activity found above; from the failed one only its move is
        // reused.
        OnlinePlayerActivity.SendMoveTask sendMoveTask = activity.new SendMoveTask();
        sendMoveTask.execute(task.move);
    }
}
