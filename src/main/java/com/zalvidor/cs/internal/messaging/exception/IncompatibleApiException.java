/*
 * Signals an API incompatibility with the messaging service, holding the service API version given
 * at construction for getServiceApiVersion to return.
 */
package com.zalvidor.cs.internal.messaging.exception;

public class IncompatibleApiException extends MessagingApiException
{

  protected final int serviceApiVersion;

  /**
   * Implicitly uses the no-argument base constructor, so the exception carries no message or
   * cause.
   */
  public IncompatibleApiException(final int serviceApiVersion)
  {
    this.serviceApiVersion = serviceApiVersion;
  }

  /**
   * @return The Messaging service API version.
   */
  public int getServiceApiVersion()
  {
    return serviceApiVersion;
  }

}
