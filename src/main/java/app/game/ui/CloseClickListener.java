/*
 * Chat close button: it takes the ChatActivity from the clicked view's context, sets closed and
 * finishes it; the chat test checks that Back ends the same way.
 */
package app.game.ui;

import android.view.View;

import com.midetra.oware.ChatActivity;

/**
 * Close button: leaves the chat as Back does, marked closed first so later broadcasts are ignored.
 */
public class CloseClickListener implements View.OnClickListener {

    public final ChatActivity.InitTask task;

    public CloseClickListener(ChatActivity.InitTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        ChatActivity activity = (ChatActivity) v.getContext();
        activity.closed = true;
        activity.finish();
    }
}
