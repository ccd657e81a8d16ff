/*
 * Emoticon button: it passes ChatActivity.setEmoticonPanelVisible whether the group bar shows now;
 * the chat test shows the first press opens the panels and hides the conversation, and the second
 * does the reverse.
 */
package app.game.ui;

import android.view.View;

import com.midetra.oware.ChatActivity;

/**
 * Emoticon button: closes the emoticon panels while they are open, opens them otherwise.
 */
public class EmoticonToggleListener implements View.OnClickListener {

    public final ChatActivity.InitTask task;

    public EmoticonToggleListener(ChatActivity.InitTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        ChatActivity activity = (ChatActivity) v.getContext();
        // The group bar is shown only while the panels are open.
        ChatActivity.setEmoticonPanelVisible(activity, activity.emoticonGroupPanel.getVisibility() == View.VISIBLE);
    }
}
