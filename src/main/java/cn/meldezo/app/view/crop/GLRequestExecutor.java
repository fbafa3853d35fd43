/*
 * Runs submitted tasks on one static fixed pool shared across the whole process.
 */
package cn.meldezo.app.view.crop;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GLRequestExecutor {

    /**
     * THREAD_NUMBER is a compile-time constant that gets inlined, so its later declaration still
     * gives 15 threads.
     */
    private static ExecutorService threadPool = Executors.newFixedThreadPool(GLRequestExecutor.THREAD_NUMBER);
    private static final int THREAD_NUMBER    = 15;
    
    public static void doAsync(Runnable command) {
        threadPool.execute(command);
    }
}
