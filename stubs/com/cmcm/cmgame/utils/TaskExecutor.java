// Stand-in for the mini-game SDK: runs background tasks.
package com.cmcm.cmgame.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** Runs tasks one at a time on a background thread, naming the thread after a named task. */
public final class TaskExecutor {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "cmgame-task");
            thread.setDaemon(true);
            return thread;
        }
    });

    private TaskExecutor() {
    }

    public static void execute(final Runnable task) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Thread thread = Thread.currentThread();
                String oldName = thread.getName();
                if (task instanceof NamedTask) {
                    thread.setName(((NamedTask) task).name);
                }
                try {
                    task.run();
                } finally {
                    thread.setName(oldName);
                }
            }
        });
    }

    /** A task with a name, given to the thread while it runs. */
    public abstract static class NamedTask implements Runnable {
        private final String name;

        public NamedTask(String name) {
            this.name = name;
        }
    }
}
