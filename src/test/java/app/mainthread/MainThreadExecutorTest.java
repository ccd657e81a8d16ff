/*
 * Checks MainThreadExecutor's two executors: mainExecutor posts commands to the main looper, and
 * serialExecutor runs commands one at a time in submission order even when the executor given to
 * the constructor has several threads.
 */
package app.mainthread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainThreadExecutorTest {

    @Test
    public void commandsRunOnTheMainLooper() {
        // A direct executor is passed; only mainExecutor is used here.
        MainThreadExecutor executor = new MainThreadExecutor(Runnable::run);
        List<Looper> ranOn = new ArrayList<>();
        executor.mainExecutor.execute(() -> ranOn.add(Looper.myLooper()));
        assertTrue("posted, not run at once", ranOn.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(Looper.getMainLooper()), ranOn);
    }

    @Test
    public void serialExecutorRunsTasksOneAtATimeInOrder() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(4);
        MainThreadExecutor executor = new MainThreadExecutor(pool);
        List<Integer> order = new ArrayList<>();
        // running[0] counts tasks in progress and running[1] keeps the most seen at once; both,
        // and order, are guarded by the running lock since tasks run on pool threads.
        int[] running = {0, 0};
        for (int i = 0; i < 40; i++) {
            final int n = i;
            executor.serialExecutor.execute(() -> {
                synchronized (running) {
                    running[1] = Math.max(running[1], ++running[0]);
                }
                try {
                    // The 1 ms sleep widens each task so that two running together would be
                    // caught.
                    Thread.sleep(1);
                } catch (InterruptedException ignored) {
                }
                synchronized (running) {
                    order.add(n);
                    running[0]--;
                }
            });
        }
        // Polls for up to 10 seconds for all 40 to finish, reading under the same lock.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (System.nanoTime() < end) {
            synchronized (running) {
                if (order.size() == 40) break;
            }
            Thread.sleep(5);
        }
        pool.shutdown();
        synchronized (running) {
            assertEquals(40, order.size());
            for (int i = 0; i < 40; i++) assertEquals(i, (int) order.get(i));
            assertEquals("never two at once", 1, running[1]);
        }
    }
}
