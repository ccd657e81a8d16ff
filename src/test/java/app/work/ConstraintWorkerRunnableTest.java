/*
 * Checks ConstraintWorkerRunnable against a ConstraintTrackingWorker with settable fields: unmet
 * constraints mark its future for retry, met ones set the given future as its delegate.
 */
package app.work;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.work.impl.workers.ConstraintTrackingWorker;

import com.google.common.util.concurrent.ListenableFuture;

import org.junit.Test;

import java.lang.reflect.Proxy;

public class ConstraintWorkerRunnableTest {

    @Test
    public void unmetConstraintsAskForARetry() {
        ConstraintTrackingWorker worker = new ConstraintTrackingWorker();
        worker.mAreConstraintsUnmet = true;
        new ConstraintWorkerRunnable(worker, future()).run();
        assertTrue(worker.mFuture.retry);
        // With constraints unmet the given future is not passed on.
        assertNull(worker.mFuture.delegate);
    }

    @Test
    public void metConstraintsHandTheFutureOn() {
        ConstraintTrackingWorker worker = new ConstraintTrackingWorker();
        ListenableFuture<?> future = future();
        new ConstraintWorkerRunnable(worker, future).run();
        assertFalse(worker.mFuture.retry);
        assertSame(future, worker.mFuture.delegate);
    }

    /**
     * A proxy ListenableFuture whose every method returns null; the tests need only its identity.
     */
    static ListenableFuture<?> future() {
        return (ListenableFuture<?>) Proxy.newProxyInstance(ListenableFuture.class.getClassLoader(),
                new Class<?>[] {ListenableFuture.class}, (proxy, method, args) -> null);
    }
}
