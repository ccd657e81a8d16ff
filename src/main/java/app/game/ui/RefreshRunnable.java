/*
 * Scrolls the chat after a short delay: it sleeps on its own thread, then posts the scroll through
 * handler so the scroll view is only touched on the thread that owns it.
 */
package app.game.ui;

import android.os.Handler;
import android.view.View;

import com.midetra.oware.ChatActivity;

/**
 * Run on its own thread. It waits a moment so new lines are laid out, then has the main thread
 * scroll the conversation to the bottom (scrollDown) or to the top.
 */
public class RefreshRunnable implements Runnable {

    public final ChatActivity activity;
    public final Handler handler;
    public final boolean scrollDown;

    public RefreshRunnable(ChatActivity activity, Handler handler, boolean scrollDown) {
        this.activity = activity;
        this.handler = handler;
        this.scrollDown = scrollDown;
    }

    @Override
    public void run() {
        try {
            // The 100 ms pause lets views just added be laid out, so fullScroll reaches the real
            // end.
            Thread.sleep(100);
        } catch (InterruptedException e) {
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                activity.scrollView.fullScroll(scrollDown ? View.FOCUS_DOWN : View.FOCUS_UP);
            }
        });
    }
}
