/*
 * Runs queued StoreTask objects one after another on the AsyncTask thread pool. addTaskToQueue
 * only enqueues a task. execute starts the head task when none is running, wiring in the shared
 * AttachmentStorable, the user callback and an internal completion callback. On success, the
 * completion callback clears the running flag and calls execute again, chaining through the queue.
 * On failure it only clears the flag, so the remaining tasks wait until execute is called again.
 */
package com.zalvidor.messaging.msgcommon.attachments.storage;

import android.os.AsyncTask;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tasks manager responsible for managing attachment storing tasks
 */
public class AttachmentStorableTasksManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(AttachmentStorableTasksManager.class);

    private Queue<StoreTask> mTasksQueue;
    private AttachmentStorable mStorable;
    private AttachmentsStorableCallback mCallback;
    // executor used for the tasks running
    private Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
    // true while a task started by execute() has not reported back yet
    private volatile boolean mTaskRunning;

    private StoreTask.TaskExecutionCallback taskExecutionCallback =
        new StoreTask.TaskExecutionCallback() {
            @Override
            public void taskExecuted() {
                LOGGER.info("Task executed");
                // Clearing the flag before calling execute() lets that call start the next queued
                // task.
                mTaskRunning = false;
                execute();
            }

            @Override
            public void executionFailed() {
                LOGGER.info("Task execution failed");
                mTaskRunning = false;
            }
        };

    public AttachmentStorableTasksManager() {
        mStorable = new AttachmentStorable();
        mTasksQueue = new ConcurrentLinkedQueue<>();
    }

    public void addTaskToQueue(StoreTask storeTask) {
        LOGGER.info("Add task to queue " + storeTask);

        mTasksQueue.add(storeTask);
    }

    public void setCallback(AttachmentsStorableCallback callback) {
        mCallback = callback;
    }

    public AttachmentStorable getAttachmentStorable() {
        return mStorable;
    }

    public synchronized void execute() {
        // The running flag keeps this to one task at a time even though the pool could run
        // several; the completion callback may clear it outside this lock.
        if (!mTaskRunning && !mTasksQueue.isEmpty()) {
            StoreTask currentTask = mTasksQueue.poll();
            mTaskRunning = true;
            currentTask.setTaskExecutionCallback(taskExecutionCallback);
            // The callback is copied into the task when the task starts, so setCallback must come
            // before execute for that task to report to it.
            currentTask.setAttachmentsStorableCallback(mCallback);
            currentTask.setAttachmentStorable(mStorable);
            currentTask.execute(executor);

            LOGGER.info("Current executed task " + currentTask);
        }
    }
}
