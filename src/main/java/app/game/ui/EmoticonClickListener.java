/*
 * Inserts an emoticon key into the chat input: it rebuilds the input as a plain string with the
 * tag spliced over the selection, renders it again through TextFormatter and puts the caret after
 * the key.
 */
package app.game.ui;

import android.view.View;

import com.midetra.oware.ChatActivity;

import app.text.emoji.span.TextFormatter;

/**
 * One emoticon image: puts its key (the view's tag, "#iNNN") into the input at the caret, in place
 * of any selection, and shows the input again through TextFormatter. The tag is used, not the
 * index, because the index does not always match the image.
 */
public class EmoticonClickListener implements View.OnClickListener {

    public final ChatActivity.InitTask task;
    public final int index;
    public final String tag;

    public EmoticonClickListener(ChatActivity.InitTask task, int index, String tag) {
        this.task = task;
        this.index = index;
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {
        ChatActivity activity = (ChatActivity) v.getContext();
        String text = activity.messageInput.getText().toString();
        // The ends are ordered because start can exceed end after a backward selection; with no
        // selection both equal the caret and nothing is replaced.
        int start = Math.min(activity.messageInput.getSelectionStart(), activity.messageInput.getSelectionEnd());
        int end = Math.max(activity.messageInput.getSelectionStart(), activity.messageInput.getSelectionEnd());
        text = text.substring(0, start) + tag + text.substring(end);
        activity.messageInput.setText(TextFormatter.format(activity, text));
        // setText replaces the whole content, so the caret is set again: with "ab" and caret 1,
        // tag "#i705" gives "a#i705b" and caret 1 + 5 = 6.
        activity.messageInput.setSelection(start + tag.length());
    }
}
