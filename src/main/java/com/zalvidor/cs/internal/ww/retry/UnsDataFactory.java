/*
 * Contract for turning a registration into a cancellation data item of type T; implementations may
 * throw InvalidParameterSpecException.
 */
package com.zalvidor.cs.internal.ww.retry;

import com.zalvidor.cs.internal.wirelesswatchers.model.Registration;
import com.zalvidor.cs.internal.wirelesswatchers.model.UnsData;

import java.security.spec.InvalidParameterSpecException;

public interface UnsDataFactory<T extends UnsData> {
    T toCancellationData(Registration registration) throws InvalidParameterSpecException;
}
