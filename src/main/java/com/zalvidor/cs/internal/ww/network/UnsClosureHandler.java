/*
 * Decides from a socket close code whether the close is reported; UnsConnection.onClose emits an
 * event only on true.
 */
package com.zalvidor.cs.internal.ww.network;

public interface UnsClosureHandler {
    boolean shouldTakeAction(int errorCode);
}
