package com.zalvidor.cs.internal.ww.network;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts on 1001, 1002, 1003, 1006, 1008, 1011 and -1. 1000, the code this client sends when
 * closing, and any unlisted code return false; unlisted codes are also logged at debug.
 */
public class UnsNetworkClosureHandler implements UnsClosureHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(UnsNetworkClosureHandler.class);

    @Override
    public boolean shouldTakeAction(int errorCode) {
        boolean shouldTakeAction = false;

        switch (errorCode) {
        case 1000:
            shouldTakeAction = false;
            break;
        case 1001:
            shouldTakeAction = true;
            break;
        case 1002:
            shouldTakeAction = true;
            break;
        case 1003:
            shouldTakeAction = true;
            break;
        case 1006:
            shouldTakeAction = true;
            break;
        case 1008:
            shouldTakeAction = true;
            break;
        case 1011:
            shouldTakeAction = true;
            break;
        case -1:
            shouldTakeAction = true;
            break;
        default:
            LOGGER.debug("Unknown error code " + errorCode);
            break;
        }

        return shouldTakeAction;
    }
}
