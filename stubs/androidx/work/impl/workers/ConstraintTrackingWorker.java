// Stand-in for WorkManager's ConstraintTrackingWorker under its obfuscated member names (a remnant:
// nothing served matches them): n the lock, o "constraints unmet", p the worker's future,
// b() completes it with a retry.
package androidx.work.impl.workers;

import d.b.c.a.a.a;

public class ConstraintTrackingWorker {
    public final Object n = new Object();
    public volatile boolean o;
    public final Future p = new Future();

    public void b() {
        p.retry = true;
    }

    // The worker's settable future: either set to retry, or following the delegate's future.
    public static class Future {
        public boolean retry;
        public a delegate;

        public void m(a future) {
            delegate = future;
        }
    }
}
