/*
 * Base class for one storage step: a subclass implements execute to start its work on the given
 * executor, reading the AttachmentStorable and both callbacks, which must be set through the
 * setters first.
 */
package com.zalvidor.messaging.msgcommon.attachments.storage;

import java.util.concurrent.Executor;

public abstract class StoreTask {
    public interface TaskExecutionCallback {
        void executionFailed();
        void taskExecuted();
    }

    protected TaskExecutionCallback mCallback;
    protected AttachmentStorable mAttachmentStorable;
    protected AttachmentsStorableCallback mAttachmentsStorableCallback;

    public abstract void execute(Executor executor);

    public void setTaskExecutionCallback(TaskExecutionCallback callback) {
        mCallback = callback;
    }

    public void setAttachmentStorable(AttachmentStorable mAttachmentStorable) {
        this.mAttachmentStorable = mAttachmentStorable;
    }

    public void setAttachmentsStorableCallback(AttachmentsStorableCallback mAttachmentsStorableCallback) {
        this.mAttachmentsStorableCallback = mAttachmentsStorableCallback;
    }

    /**
     * Gives only the runtime subclass name, such as SaveFileInDatabaseTask, so two instances of
     * one type print the same.
     */
    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
