package com.zalvidor.cs.internal.messaging.exception;

/**
 * The base exception class of Messaging API.
 */
public class MessagingApiException extends Exception
{
  /**
   * Both constructors are package-private, so only classes in this package can extend this
   * exception.
   */
  MessagingApiException()
  {
  }

  MessagingApiException(final Exception e)
  {
    super(e);
  }
}
