package com.elrotro.appstore.pb.util;

import android.content.Context;

import com.do_.do_.do_.for_.do__2.do__3;
import com.do_.do_.do_.goto__2;
import com.do_.do_.do_.try_.do__2;
import com.int_.do_.try_;

public class TaskExecutor extends goto__2 {

    private static TaskExecutor instance;
    public static int MAX_THREADS = 10;
    public static int CORE_THREADS = 5;
    public static int MIN_THREADS = 1;

    private TaskExecutor(final Context context) {
        // Math.max keeps this argument at 3 or more. A 2-core device passes 3, and an 8-core
        // device passes 8.
        super(new do__3(context).for__4(1).if__4(Math.max(Runtime.getRuntime().availableProcessors(), 3)).int__4(3).do__5(120).do__6(
                new do__2() {
                    @Override
                    public void do__5(String s, Object... objects) {
                        try_.do__6(s, objects);
                    }

                    @Override
                    public void do__6(Throwable throwable, String s, Object... objects) {
                        try_.do__7(throwable, s, objects);
                    }

                    @Override
                    public void if__4(String s, Object... objects) {
                        try_.if__4(s, objects);
                    }

                    @Override
                    public void for__4(String s, Object... objects) {
                        try_.int__4(s, objects);
                    }

                    @Override
                    public boolean do__7() {
                        // Always returns true regardless of input.
                        return true;
                    }
                }
        ).do__7());
    }

    /**
     * Only the context from the first call builds the instance. Contexts passed later are ignored,
     * and the first one is held for the singleton's lifetime.
     */
    public static TaskExecutor getInstance(Context context) {
        if (null == instance) {
            synchronized (TaskExecutor.class) {
                if (null == instance) {
                    instance = new TaskExecutor(context);
                }
            }
        }
        return instance;
    }

}
