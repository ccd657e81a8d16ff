/*
 * Older-messages label of the chat: each tap reveals every hidden message line, then either starts
 * LoadOlderTask for the next page or hides the label when allLoaded says nothing older remains,
 * and scrolls to the top.
 */
package app.game.ui;

import android.view.View;

import com.midetra.oware.ChatActivity;

/**
 * The "older messages" label. It shows the page LoadOlderTask already added hidden, then loads
 * the next page hidden, or hides the label once there is nothing older.
 */
public class LoadOlderClickListener implements View.OnClickListener {

    public final ChatActivity.InitTask task;

    public LoadOlderClickListener(ChatActivity.InitTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        ChatActivity activity = (ChatActivity) v.getContext();
        // Child 0 is the label itself; every other child is a message line.
        for (int i = 1; i < activity.messagesLayout.getChildCount(); i++) {
            activity.messagesLayout.getChildAt(i).setVisibility(View.VISIBLE);
        }
        // lastCount takes the count now shown, before the next load changes loadedCount.
        activity.lastCount = activity.loadedCount;
        if (activity.allLoaded) {
            activity.loadOlderLabel.setVisibility(View.GONE);
        } else {
            // pageIndex moves on before the task starts, so it fetches the page after the one just
            // shown; with 45 messages the first tap shows 6 to 25 and loads 1 to 5 hidden, the
            // second shows those and hides the label.
            activity.pageIndex++;
            activity.new LoadOlderTask().execute("");
        }
        ChatActivity.startRefreshThread(activity, false);
    }
}
