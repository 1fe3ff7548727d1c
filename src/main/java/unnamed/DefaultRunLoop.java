/*
 * Runs callbacks on one daemon worker thread of a ScheduledThreadPoolExecutor, either at once or
 * after a delay in milliseconds. Each task is wrapped so that an Exception it throws is logged
 * through the context's logger instead of escaping. The thread factory's uncaught-exception
 * handler logs anything that still reaches the thread. shutdown and restart only change the core
 * pool size, so the same executor is reused after a restart.
 */
package unnamed;

import com.firebase.client.Firebase;
import com.firebase.client.RunLoop;
import com.firebase.client.core.Context;
import com.firebase.client.utilities.LogWrapper;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class DefaultRunLoop implements RunLoop {
    private ScheduledThreadPoolExecutor executor;
    private LogWrapper logger;

    private void handleUncaughtException(Throwable e) {
        // Only logs, with the SDK version; the failure is not rethrown to anyone.
        logger.error("Uncaught exception in Firebase runloop (" + Firebase.getSdkVersion() + "). Please report to support@vendor.example", e);
    }

    public DefaultRunLoop(Context ctx) {

        WorkerThreadFactory threadFactory = new WorkerThreadFactory();

        // A single worker thread, so tasks run one at a time and scheduleNow() tasks run in submission
        // order.
        this.executor = new ScheduledThreadPoolExecutor(1, threadFactory);
        // Matters after shutdown: with core size 0, the idle worker exits after 3 seconds.
        this.executor.setKeepAliveTime(3, TimeUnit.SECONDS);
        this.logger = ctx.getLogger("DefaultRunLoop");
    }



    @Override
    public void scheduleNow(final Runnable r) {

        // Catching inside the task keeps the worker thread alive, because an exception escaping an
        // executed task ends the worker that ran it.
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    r.run();
                } catch (Exception e) {
                    handleUncaughtException(e);
                }
            }
        });


    }

    @Override
    public ScheduledFuture schedule(final Runnable r, long milliseconds) {


       // Without the catch, a scheduled task's exception would sit in the returned future
       // unlogged. With it, the future completes normally even when r throws. Cancelling the
       // future before the delay expires stops r from running.
       return this.executor.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    r.run();

                } catch (Exception e) {
                    handleUncaughtException(e);
                }
            }

        }, milliseconds, TimeUnit.MILLISECONDS);

    }

    @Override
    public void shutdown() {
        // Only lowers the core size to zero; tasks already queued or delayed are not cancelled.
        this.executor.setCorePoolSize(0);
    }

    @Override
    public void restart() {
        this.executor.setCorePoolSize(1);
    }

    class WorkerThreadFactory implements ThreadFactory {
        ThreadFactory delegate = Executors.defaultThreadFactory();

        @Override
        public Thread newThread(Runnable r) {
            Thread t = delegate.newThread(r);
            t.setName("FirebaseWorker");
            // A daemon thread, so the worker never keeps the JVM from exiting.
            t.setDaemon(true);
            t.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    DefaultRunLoop.this.handleUncaughtException(e);
                }
            });
            return t;
        }
    }
}
