package com.zalvidor.cs.internal.messaging.exception;

/**
 * Exception thrown when a client calls methods in incorrect order.
 */
public class MethodAlreadyExecutedException extends Exception
{
}
