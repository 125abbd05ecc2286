/*
 * Converts ISO 8601 timestamps to epoch milliseconds and turns parse failures into a checked
 * exception.
 */
package com.zalvidor.cs.internal.ww.parser;

import java.security.spec.InvalidParameterSpecException;

import org.joda.time.format.ISODateTimeFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParseUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(ParseUtils.class);

    private ParseUtils() {
    }

    public static long getTime(String timestampStr) throws InvalidParameterSpecException {
        try {
            // The strict dateTime format needs fractional seconds and a zone offset; a value
            // lacking either throws and is reported as invalid.
            return ISODateTimeFormat.dateTime().parseDateTime(timestampStr).getMillis();
        } catch (IllegalArgumentException ex) {
            LOGGER.error("Unparsable timestamp: " + timestampStr, ex);
            throw new InvalidParameterSpecException("Received message contains invalid timestamp");
        }
    }
}
