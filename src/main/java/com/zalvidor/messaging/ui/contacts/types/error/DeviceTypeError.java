package com.zalvidor.messaging.ui.contacts.types.error;

/**
 * This is a base class for all exception associated with DeviceTypes.
 */
public class DeviceTypeError extends Throwable{}
