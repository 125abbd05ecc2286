package com.zalvidor.messaging.ui;

import com.zalvidor.cs.internal.messaging.MessagingServiceManager;

/**
 * Implemented by contexts that are capable of providing a valid {@link MessagingServiceManager}
 * instance via a call to {@link #getMessagingServiceManager()}.
 */
public interface MessagingServiceManagerProvider {
    /**
     * Get the {@link MessagingServiceManager} instance for the application.
     * @return the {@link MessagingServiceManager} instance for the application.
     */
    MessagingServiceManager getMessagingServiceManager();
}
