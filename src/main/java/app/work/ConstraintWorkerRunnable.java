package app.work;

import androidx.work.impl.workers.ConstraintTrackingWorker;

import d.b.c.a.a.a;

public class ConstraintWorkerRunnable implements Runnable {
    public final ConstraintTrackingWorker worker;
    public final a future;

    public ConstraintWorkerRunnable(ConstraintTrackingWorker worker, a future) {
        this.worker = worker;
        this.future = future;
    }

    @Override
    public void run() {
        // Holding worker.n keeps the test of worker.o and the call it picks in one critical
        // section.
        synchronized (worker.n) {
            if (worker.o) {
                worker.b();
            } else {
                worker.p.m(future);
            }
        }
    }
}
