package com.zalvidor.messaging.ui.contacts.types.error;

/**
 * Device class does not have enough format specification to build valid MSI code.
 */
public class DeviceClassFormatInsufficient extends DeviceTypeError {}
