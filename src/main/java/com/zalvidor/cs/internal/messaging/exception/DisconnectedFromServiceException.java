package com.zalvidor.cs.internal.messaging.exception;

/**
 * Exception thrown to indicate that the messaging SDK is not currently connected to the service.
 *
 */
public class DisconnectedFromServiceException extends MessagingApiException
{

  /**
   * Creates new instance of #DisconnectedFromServiceException
   */
  public DisconnectedFromServiceException()
  {
    super();
  }

  /**
   * Creates new instance of DisconnectedFromServiceException of the given exception type
   * @param e exception which was thrown
   */
  public DisconnectedFromServiceException(final Exception e)
  {
    // Keeps the original exception as the cause, so its type and stack trace stay reachable
    // through getCause().
    super(e);
  }

}
