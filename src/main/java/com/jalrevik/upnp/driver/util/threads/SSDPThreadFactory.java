/*
 * Runs SSDP work on two thread pools that share one thread factory: a single-thread scheduled pool
 * for repeating tasks and an unbounded cached pool for one-off tasks. Callers submit through
 * executeRunnable or executeScheduledRunnable, then call shutDown to stop both pools. Once a pool
 * is shut down, further tasks go to a rejection handler that logs them and drops them. Every
 * thread is non-daemon, normal priority and named with a running counter.
 */
package com.jalrevik.upnp.driver.util.threads;

import com.jalrevik.upnp.debug.Debug;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SSDPThreadFactory
{
    /**
     * Time in milliseconds (2 * 1000 = 2000) that shutDown waits for the scheduled pool to finish
     * before forcing it down.
     */
    private static int awaitTerminationTime = 2 * 1000;
    private ThreadFactory threadFactory;
    private String factoryName;
    /**
     * Both pools are held as plain Executor, so each method checks the concrete pool type before
     * casting to reach scheduling or shutdown calls.
     */
    private Executor scheduledExecutor;
    private Executor cachedExecutor;

    public SSDPThreadFactory()
    {
        this("SSDPThreadFactory");
    }

    /**
     * Both pools get the same thread factory, so thread numbers run on across the two pools;
     * factoryName only prefixes exception and log messages.
     */
    public SSDPThreadFactory(final String factoryName)
    {
        this.factoryName = factoryName;
        threadFactory = new JalrevikSSDPThreadFactory();

        scheduledExecutor = new JalrevikScheduledSSDPExecutor(threadFactory, factoryName);
        cachedExecutor = new JalrevikCachedSSDPExecutor(threadFactory, factoryName);

    }

    public void executeRunnable(final Runnable runnable)
    {
        // A null runnable is rejected with IllegalArgumentException instead of being handed to the
        // pool.
        if (runnable == null || cachedExecutor == null)
        {
            throw new IllegalArgumentException(factoryName
                    + " - The submitted runnable task is null or the cachedExecutor had not been "
                    + "initialised. Arugments were: runnable= " + runnable + ", cachedExecutor= " + cachedExecutor);

        }
        else
        {
            cachedExecutor.execute(runnable);
        }
    }

    /**
     * The task first runs after initialDelay and then every executionFrequency, both in unit. With
     * one pool thread, separately scheduled tasks run one at a time, so a slow task delays the
     * others. If a run throws, the ScheduledThreadPoolExecutor contract suppresses all later runs.
     * The returned future can cancel the schedule.
     */
    public ScheduledFuture<?> executeScheduledRunnable(final Runnable runnable, final long initialDelay,
            final long executionFrequency, final TimeUnit unit)
    {
        if (runnable == null || !(scheduledExecutor instanceof ScheduledThreadPoolExecutor))
        {
            throw new IllegalArgumentException(factoryName
                    + " - The submitted runnable task is null or the scheduledExecutor had not been initialised. "
                    + "Arugments were: runnable= " + runnable + ", scheduledExecutor= " + scheduledExecutor);
        }

        final ScheduledThreadPoolExecutor scheduledThreadExecutor = (ScheduledThreadPoolExecutor) scheduledExecutor;
        return scheduledThreadExecutor.scheduleAtFixedRate(runnable, initialDelay, executionFrequency, unit);
    }

    public void shutDown()
    {
        // If either pool is not a ThreadPoolExecutor, nothing is shut down.
        if (scheduledExecutor instanceof ThreadPoolExecutor && cachedExecutor instanceof ThreadPoolExecutor)
        {
            Debug.dprint(factoryName + " - Shutting down vantor ssdp thread pools");

            final ThreadPoolExecutor scheduledThreadExecutor = (ThreadPoolExecutor) scheduledExecutor;
            final ThreadPoolExecutor cachedThreadExecutor = (ThreadPoolExecutor) cachedExecutor;
            try
            {
                // shutdown() stops new submissions and lets queued work drain; later submissions
                // reach the rejection handlers.
                scheduledThreadExecutor.shutdown();
                cachedThreadExecutor.shutdown();
                try
                {
                    // Only the scheduled pool is waited on, for at most awaitTerminationTime; the
                    // boolean result is ignored.
                    scheduledThreadExecutor.awaitTermination(awaitTerminationTime, TimeUnit.MILLISECONDS);
                }
                catch (final InterruptedException ie)
                {
                    Debug
                            .dprint(factoryName
                                    + " - ######################SSDP Scheduled Thread pool interrupted after 10 secs "
                                    + "###################");
                    scheduledThreadExecutor.shutdownNow();
                }
            }
            finally
            {
                // Runs on every path, so after the bounded wait both pools are forced down.
                // Running tasks are interrupted, including any cached-pool tasks, which are never
                // waited for.
                scheduledThreadExecutor.shutdownNow();
                cachedThreadExecutor.shutdownNow();
            }
            Debug.dprint(factoryName + " - Successfully shut down vantor ssdp thread pool");
        }
    }

    // Inner classes
    private static class JalrevikScheduledSSDPExecutor extends ScheduledThreadPoolExecutor
    {
        public JalrevikScheduledSSDPExecutor(final ThreadFactory threadFactory, final String factoryName)
        {
            // A DiscardPolicy subclass that logs the rejected task's class and then drops the task
            // without throwing.
            this(threadFactory, new ThreadPoolExecutor.DiscardPolicy()
            {
                @Override
                public void rejectedExecution(final Runnable runnable, final ThreadPoolExecutor threadPoolExecutor)
                {
                    Debug.dprint(factoryName
                            + " - JalrevikScheduledSSDPExecutor - Rejecting execution of "
                            + runnable.getClass()
                            + " as thread pool " + "is shutting down");
                    super.rejectedExecution(runnable, threadPoolExecutor);
                }
            });
        }

        public JalrevikScheduledSSDPExecutor(final ThreadFactory threadFactory, final RejectedExecutionHandler rejectedHandler)
        {
            // Core size 1: one thread runs every scheduled task.
            super(1, threadFactory, rejectedHandler);
        }

        @Override
        protected void afterExecute(final Runnable runnable, final Throwable throwable)
        {
            super.afterExecute(runnable, throwable);

            // Scheduled tasks are wrapped as futures, so their exceptions are normally kept in the
            // future and throwable here is null for them.
            if (throwable != null)
            {
                Debug.dprint("JalrevikScheduledSSDPExecutor - Terminated thread " + runnable + " with exception: ",
                        throwable);
            }

        }
    }

    private static class JalrevikCachedSSDPExecutor extends ThreadPoolExecutor
    {
        public JalrevikCachedSSDPExecutor(final ThreadFactory p_threadFactory, final String factoryName)
        {
            this(p_threadFactory, new ThreadPoolExecutor.DiscardPolicy()
            {
                @Override
                public void rejectedExecution(final Runnable runnable, final ThreadPoolExecutor threadPoolExecutor)
                {
                    Debug.dprint(factoryName
                            + " - JalrevikCachedSSDPExecutor - Rejecting execution of "
                            + runnable.getClass()
                            + " as thread pool " + "is shutting down");
                    super.rejectedExecution(runnable, threadPoolExecutor);
                }
            });
        }

        public JalrevikCachedSSDPExecutor(final ThreadFactory p_threadFactory, final RejectedExecutionHandler rejectedHandler)
        {
            // Core 0, unbounded maximum, a 60 second keep-alive and a SynchronousQueue. Each task
            // goes straight to an idle thread or a new one, and threads left idle for 60 seconds
            // end.
            super(0, Integer.MAX_VALUE,
                    60L, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>(), p_threadFactory, rejectedHandler);
        }

        @Override
        protected void afterExecute(final Runnable runnable, final Throwable throwable)
        {
            super.afterExecute(runnable, throwable);
            // For a Runnable passed to execute(), throwable is its uncaught exception; that worker
            // thread then dies and the pool starts a new one for later tasks.
            if (throwable != null)
            {
                Debug.dprint("JalrevikCachedSSDPExecutor - Terminated thread " + runnable + " with " + "exception: ",
                        throwable);
            }
        }

    }

    private static class JalrevikSSDPThreadFactory implements ThreadFactory
    {

        /**
         * Counts per factory instance from 1, giving names such as vantorssdp-1, vantorssdp-2.
         */
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String threadNamePrefix = "vantorssdp-";
        private final ThreadGroup group;

        public JalrevikSSDPThreadFactory()
        {
            final SecurityManager secManager = System.getSecurityManager();
            // Uses the security manager's thread group when one is installed, otherwise the group
            // of the thread constructing the factory.
            group = (secManager != null) ? secManager.getThreadGroup() : Thread.currentThread().getThreadGroup();
        }

        @Override
        public Thread newThread(final Runnable runnable)
        {
            // A stack size of 0 leaves the JVM default stack size.
            final Thread thread = new Thread(group, runnable, threadNamePrefix + threadNumber.getAndIncrement(), 0);

            if (thread.isDaemon())
            {
                // set nondaemon to stop jvm dying when only daemon's left to
                // execute
                thread.setDaemon(false);
            }

            // New threads inherit the creating thread's priority, so it is reset to keep SSDP
            // threads at normal priority.
            if (thread.getPriority() != Thread.NORM_PRIORITY)
            {
                thread.setPriority(Thread.NORM_PRIORITY);
            }

            return (thread);
        }
    }
}
