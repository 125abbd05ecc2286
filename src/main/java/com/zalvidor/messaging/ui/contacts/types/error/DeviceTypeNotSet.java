package com.zalvidor.messaging.ui.contacts.types.error;

/**
 * This class is a placeholder for missing device.
 */
public class DeviceTypeNotSet extends DeviceTypeError {}
