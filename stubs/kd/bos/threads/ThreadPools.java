/* Host platform stand-in. */
package kd.bos.threads;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools {
    public static ThreadPool newCachedThreadPool(String name, int coreSize, int maxSize) {
        // The queue is unbounded, so maxSize never takes effect.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(coreSize, maxSize, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), task -> {
                    Thread thread = new Thread(task, name);
                    thread.setDaemon(true);
                    return thread;
                });
        return new ThreadPool(executor);
    }
}
