/*
 * Provides two executors: one posts each runnable to the main looper's queue, and one runs tasks
 * one at a time on the executor passed in.
 */
package app.mainthread;

import android.os.Handler;
import android.os.Looper;

import androidx.work.impl.utils.SerialExecutor;

import java.util.concurrent.Executor;

public class MainThreadExecutor implements TaskExecutor {
    public final Executor mainExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            // mainHandler is read only when a task is posted, so being declared below this field
            // does no harm.
            mainHandler.post(command);
        }
    };

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final Executor serialExecutor;

    public MainThreadExecutor(Executor executor) {
        serialExecutor = new SerialExecutor(executor);
    }
}
