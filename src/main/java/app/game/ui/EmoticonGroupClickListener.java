/*
 * Emoticon group tab: it shows the panel at index among the chat's five emoticon panels and hides
 * the rest.
 */
package app.game.ui;

import android.view.View;

import com.midetra.oware.ChatActivity;

/**
 * Icon of emoticon group index: shows that group's panel and hides the other four.
 */
public class EmoticonGroupClickListener implements View.OnClickListener {

    public final ChatActivity.InitTask task;
    public final int index;

    public EmoticonGroupClickListener(ChatActivity.InitTask task, int index) {
        this.task = task;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        ChatActivity activity = (ChatActivity) v.getContext();
        // The bound is fixed at 5, so emoticonPanels needs five entries; an index outside 0 to 4
        // would hide every panel.
        for (int i = 0; i < 5; i++) {
            activity.emoticonPanels[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
        }
    }
}
