/*
 * Chat send button: it shows an indeterminate progress dialog and starts a SendTask on the same
 * activity.
 */
package app.game.ui;

import android.app.ProgressDialog;
import android.view.View;

import com.midetra.oware.ChatActivity;
import com.midetra.oware.R;

/**
 * Send button of the chat. The button was inflated by ChatActivity, so its context is the
 * activity. SendTask dismisses the dialog shown here.
 */
public class SendClickListener implements View.OnClickListener {

    public final ChatActivity.InitTask task;

    public SendClickListener(ChatActivity.InitTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        ChatActivity activity = (ChatActivity) v.getContext();
        // Kept on the activity because SendTask closes it; the chat test checks it is dismissed
        // after both a successful and a failed send.
        activity.progressDialog = ProgressDialog.show(activity, "", activity.getResources().getString(R.string.chat_loading), true);
        activity.new SendTask().execute("");
    }
}
