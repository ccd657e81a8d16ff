// Stand-in for WorkManager's ConstraintTrackingWorker with only the members that app.work's
// runnable reads: the served class keeps them package-private, so the build leaves it out.
package androidx.work.impl.workers;

import com.google.common.util.concurrent.ListenableFuture;

public class ConstraintTrackingWorker {
    public final Object mLock = new Object();
    public volatile boolean mAreConstraintsUnmet;
    public final Future mFuture = new Future();

    public void setFutureRetry() {
        mFuture.retry = true;
    }

    // The worker's settable future: either set to retry, or following the delegate's future.
    public static class Future {
        public boolean retry;
        public ListenableFuture<?> delegate;

        public void setFuture(ListenableFuture<?> future) {
            delegate = future;
        }
    }
}
