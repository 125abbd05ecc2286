package com.zalvidor.messaging.ui.contacts.types.error;

/**
 * This class represents an error - device type was provided, but parameters used to construct device type
 * are not sufficient to create valid MSI.
 */
public class ParametersForDeviceTypeNotSufficient extends DeviceTypeError {}
