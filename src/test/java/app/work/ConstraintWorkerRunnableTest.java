package app.work;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.work.impl.workers.ConstraintTrackingWorker;

import org.junit.Test;

import d.b.c.a.a.a;

public class ConstraintWorkerRunnableTest {

    @Test
    public void unmetConstraintsAskForARetry() {
        ConstraintTrackingWorker worker = new ConstraintTrackingWorker();
        worker.o = true;
        new ConstraintWorkerRunnable(worker, new a() { }).run();
        assertTrue(worker.p.retry);
        assertNull(worker.p.delegate);
    }

    @Test
    public void metConstraintsHandTheFutureOn() {
        ConstraintTrackingWorker worker = new ConstraintTrackingWorker();
        a future = new a() { };
        new ConstraintWorkerRunnable(worker, future).run();
        assertFalse(worker.p.retry);
        assertSame(future, worker.p.delegate);
    }
}
