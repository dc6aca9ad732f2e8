package com.elrotro.appstore.pb.util;

import android.content.Context;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.birbit.android.jobqueue.log.CustomLogger;
import com.orhanobut.logger.Logger;

/**
 * Builds one shared JobManager whose job-queue logging is routed to Logger. getInstance creates it
 * from the first context passed in and returns that same instance afterwards.
 */
public class TaskExecutor extends JobManager {

    private static TaskExecutor instance;
    public static int MAX_THREADS = 10;
    public static int CORE_THREADS = 5;
    public static int MIN_THREADS = 1;

    private TaskExecutor(final Context context) {
        // Consumers range from one up to the core count, with three as the floor, so two cores
        // give three and eight cores give eight. loadFactor(3) lets each consumer hold three
        // pending jobs before another is started, and idle consumers live for 120 seconds.
        super(new Configuration.Builder(context).minConsumerCount(1).maxConsumerCount(Math.max(Runtime.getRuntime().availableProcessors(), 3)).loadFactor(3).consumerKeepAlive(120).customLogger(
                new CustomLogger() {
                    @Override
                    public void d(String text, Object... args) {
                        Logger.d(text, args);
                    }

                    @Override
                    public void e(Throwable throwable, String text, Object... args) {
                        Logger.e(throwable, text, args);
                    }

                    @Override
                    public void e(String text, Object... args) {
                        Logger.e(text, args);
                    }

                    @Override
                    public void v(String text, Object... args) {
                        Logger.v(text, args);
                    }

                    @Override
                    public boolean isDebugEnabled() {
                        // Returning true forwards every debug message from the job queue to
                        // Logger.d.
                        return true;
                    }
                }
        ).build());
    }

    public static TaskExecutor getInstance(Context context) {
        if (null == instance) {
            synchronized (TaskExecutor.class) {
                // The second null check under the lock keeps two racing first calls from building
                // two managers.
                if (null == instance) {
                    instance = new TaskExecutor(context);
                }
            }
        }
        return instance;
    }

}
