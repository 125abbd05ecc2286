package com.zalvidor.messaging.ui.contacts.types.error;

/**
 * This class defines missing device type or device abbreviation.
 */
public class DeviceTypeNotRecognized extends DeviceTypeError {}
